/*
 * Base for the cards in the sensor list. It keeps the card's list index, which is -1 until
 * setIndex, and a selection flag. describe frames getTitle and getDescription as text, and the
 * default getDescription joins getHeader and getBody. Subclasses override either part or the whole
 * description.
 */
package app.sensors;

import android.content.Context;

public abstract class InfoItem extends BaseInfo {
    public static String SENSOR_TYPE_KEY = "SENSOR_TYPE";
    private int index = -1;
    private boolean selected;

    public abstract boolean isPlottable();

    public abstract boolean isLogging();

    public abstract String getBody();

    public abstract int getOrder();

    public abstract String getTitle();

    public int getIndex() {
        return index;
    }

    public abstract int getIconRes();

    public String describe(Context context) {
        // Separator line, then the title; the description follows a blank line only when it is
        // non-null and non-empty.
        StringBuilder sb = new StringBuilder();
        sb.append("======================").append("\n");
        sb.append(getTitle()).append("\n");
        String s = getDescription(context);
        if (s != null && s.length() > 0) {
            sb.append("\n").append(s).append("\n");
        }
        return sb.toString();
    }

    public String getDescription(Context context) {
        // Header first, then the body after a blank line; BatteryInfo and StorageInfo, whose
        // bodies are null, override this method.
        return getHeader() + "\n\n" + getBody();
    }


    public abstract int getType();

    public String getHeader() {
        return "";
    }

    public abstract boolean isGraphable();

    public abstract boolean isAvailable();

    /**
     * True when the card has something to open: a chart (left toggle) or a body (right toggle).
     */
    public boolean isExpandable() {
        return isGraphable() || isAvailable();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean b) {
        this.selected = b;
    }

    public void setIndex(int i) {
        index = i;
    }

    public abstract boolean togglePlottable();

    public abstract boolean toggleLogging();
}
