/*
 * Tracks NFC state and the most recent tag. onTagScanned turns a tag into an ID line of
 * colon-separated hex bytes and a tech line of short class names, stores both in details and marks
 * a fresh scan. checkTimeout clears the fresh-scan flag once more than 3 seconds have passed, and
 * getHeader then falls back from the scanned message to the adapter's enabled or disabled message.
 * details outlives the timeout and keeps isAvailable true.
 */
package app.sensors;

import android.Manifest;
import android.content.Context;
import android.nfc.NfcAdapter;
import android.nfc.Tag;

public class NfcItem extends InfoItem {
    private Context context;
    private NfcAdapter adapter;
    private String[] messages;
    private long lastScanTime = 0;
    private String idLabel;
    private String techLabel;
    private String title = "NFC";
    private boolean tagScanned;
    private boolean enabled;
    private String details = null;

    public NfcItem(Context context, NfcAdapter adapter) {
        this.context = context;
        this.adapter = adapter;
        // getHeader picks entry 0 when the adapter is enabled, 1 while a scan is fresh, and 2 when
        // the adapter is missing or disabled.
        messages = context.getApplicationContext().getResources().getStringArray(R.array.tag_status);
        idLabel = context.getApplicationContext().getResources().getString(R.string.info_nfc_id);
        techLabel = context.getApplicationContext().getResources().getString(R.string.info_nfc_tech);
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[] {Manifest.permission.NFC};
    }

    @Override
    public boolean isPlottable() {
        return false;
    }

    @Override
    public boolean isLogging() {
        return enabled;
    }

    @Override
    public String getBody() {
        return details;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_nfc;
    }

    @Override
    public String getDescription(Context context) {
        return getHeader();
    }

    @Override
    public int getType() {
        return 1009;
    }

    @Override
    public String getHeader() {
        if (tagScanned) {
            return messages[1];
        } else {
            if (adapter != null && adapter.isEnabled()) {
                return messages[0];
            } else {
                return messages[2];
            }
        }
    }

    @Override
    public boolean isGraphable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return details != null;
    }

    @Override
    public boolean togglePlottable() {
        return false;
    }

    @Override
    public boolean toggleLogging() {
        enabled = !enabled;
        return true;
    }

    public void onTagScanned(Tag tag) {
        tagScanned = true;
        String id = null;
        String technicalities = null;
        if (tag != null) {
            try {
                byte[] idBytes = tag.getId();
                if (idBytes != null && idBytes.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    // Each byte prints as two uppercase hex digits, negative bytes included, so ID
                    // bytes 0x04 and 0xA3 give "04:A3".
                    builder.append(String.format("%02X", idBytes[0]));
                    for (int i = 1; i < idBytes.length; i++) {
                        builder.append(":");
                        builder.append(String.format("%02X", idBytes[i]));
                    }
                    id = builder.toString();
                }

                String[] techList = tag.getTechList();
                if (techList != null && techList.length > 0) {
                    StringBuilder builder = new StringBuilder();
                    for (String tech : techList) {
                        // Drops the first 17 characters, the "android.nfc.tech." package prefix,
                        // so "android.nfc.tech.NfcA" becomes "NfcA".
                        builder.append(tech.substring(17)).append(", ");
                    }
                    String temp = builder.toString();
                    // Removes the trailing ", " left by the loop.
                    technicalities = temp.substring(0, temp.length() - 2);
                }

                // details is replaced only when both parts were found; otherwise the previous
                // tag's details remain.
                if (id != null && technicalities != null) {
                    details = idLabel + " " + id + "\n" + techLabel + " " + technicalities;
                    enabled = true;
                }

            } catch (Exception ex) {
                // Any exception while reading the tag clears details and the enabled flag.
                enabled = false;
                details = null;
            }

        }
        // Recorded even for a null tag, which still counts as a fresh scan.
        lastScanTime = System.currentTimeMillis();
    }

    public boolean checkTimeout() {
        // Returns true only on the change from scanned to idle, once per scan, so a caller can
        // redraw at that moment.
        if (tagScanned && System.currentTimeMillis() - lastScanTime > 3000) {
            tagScanned = false;
            return true;
        } else
            return false;
    }
}
