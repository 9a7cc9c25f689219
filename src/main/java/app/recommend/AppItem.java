/*
 * Describes one recommended app for display: either a placeholder with no data, or a real entry
 * with a title, package, icon URL and either a count or an already loaded icon bitmap.
 */
package app.recommend;

import android.graphics.Bitmap;

public class AppItem {
    public AppItem() {
        // Only this constructor marks an item as a placeholder; the other two leave either icon or
        // count unset.
        this.placeholder = true;
    }

    public AppItem(String title, String packageName, String iconUrl, int count) {
        this.placeholder = false;
        this.title = title;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.count = count;
    }

    public AppItem(String title, String packageName, String iconUrl, Bitmap icon) {
        this.placeholder = false;
        this.title = title;
        this.packageName = packageName;
        this.iconUrl = iconUrl;
        this.icon = icon;
    }

    public boolean placeholder;
    public String title;
    public String packageName;
    public String iconUrl;
    public Bitmap icon;
    public int count;

    public String getId() {
        try {
            int pos = iconUrl.indexOf("?id=");
            if (pos > 0)
                return iconUrl.substring(pos + 4);
            else
                return title;
        } catch (Exception ex) {
            return title;
        }
    }
}
