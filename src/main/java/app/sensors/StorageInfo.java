/*
 * Measures external storage once, at construction, and keeps the free and total sizes as formatted
 * text. findStoragePath picks an app-specific external directory on a non-emulated volume. measure
 * runs StatFs on it, retries on the primary external storage directory if that fails, and formats
 * the byte counts with formatBytes. isGraphable and isAvailable are both false, so the card is not
 * expandable. The card declares READ_EXTERNAL_STORAGE and returns its context, so BaseInfo's
 * permission checks run against that permission.
 */
package app.sensors;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.rennenia.sensors.R;

import java.io.File;
import java.text.DecimalFormat;

public class StorageInfo extends InfoItem {
    private Context context;
    /**
     * Stays null when no path is found or when StatFs fails on both paths.
     */
    private String freeText;
    private String totalText;
    private boolean available;
    private DecimalFormat formatter;

    public StorageInfo(Context c) {
        this.context = c;
        formatter = (DecimalFormat) DecimalFormat.getInstance();
        // " GB" is a literal suffix, with up to two decimals and trailing zeros dropped, so 2.5
        // GiB prints as 2.5 GB.
        formatter.applyPattern("#.## GB");
        measure();
    }

    private String formatFree(StatFs sf) {
        return formatBytes(sf.getFreeBytes());
    }

    private String formatTotal(StatFs sf) {
        return formatBytes(sf.getTotalBytes());
    }

    private String formatBytes(double val) {
        // kB from 1 KiB, MB from 1 MiB, GB from 1000 MiB. Example: 1500 bytes prints "1 kB" and
        // 2,000,000,000 prints "1.86 GB".
        if (val >= 1024) {
            if (val >= 1024*1024) {
                // Every threshold and divisor fits in an int: 1024*1024*1024 is 1,073,741,824,
                // below Integer.MAX_VALUE.
                if (val >= 1024*1024*1000) {
                    return formatter.format(val/(double)(1024*1024*1024));
                }
                // The value is truncated, so 5,500,000 bytes (5.24 MiB) prints as 5 MB.
                return ""+(int) (val/(double)(1024*1024))+ " MB";
            }
            return ""+(int) (val/(double)(1024))+ " kB";
        } else {
            // val is a double, so 512 bytes prints as 512.0 B.
            return ""+val+" B";
        }
    }

    private void measure() {
        String path = findStoragePath();
        // With no non-emulated volume, the fallback is not tried and both texts stay null.
        if (path == null) {
            available = false;
        }
        else {
            StatFs sf = null;
            try {
                // StatFs throws for an unusable path; the exception is swallowed and a null sf
                // signals the failure.
                sf = new StatFs(path);
            } catch (Exception e) {
            }
            if (sf == null) {
                // Fall back to the primary external storage
                String fallbackPath = Environment.getExternalStorageDirectory().getPath();
                try {
                    sf = new StatFs(fallbackPath);
                } catch (Exception e) {
                }
            }
            if (sf == null) {
                available = false;
                return;
            }
            this.totalText = formatTotal(sf);
            this.freeText = formatFree(sf);
        }
    }

    private String findStoragePath() {
        File f = null;
        String ret = null;
        try {
            // One entry per storage volume, with the primary volume first.
            File files[] = ContextCompat.getExternalFilesDirs(context, null);
            //Prefer a volume that is not emulated
            for (File dir : files) {
                // The last non-emulated directory wins. If every volume is emulated, the result is
                // null. An unavailable volume's entry is null and is skipped.
                if (dir != null && !dir.getAbsolutePath().contains("emulated")) {
                    f = dir;
                }
            }
            if (f != null) {
                ret = f.getAbsolutePath();
            }
        } catch (Exception e) {
            // Any failure is logged and null is returned, which measure treats as no storage.
            Log.e("TAG", e.toString());
        }
        return ret;
    }

    public String getTotalText() {
        return totalText;
    }

    public String getFreeText() {
        return freeText;
    }

    @Override
    public boolean isPlottable() {
        return false;
    }

    @Override
    public boolean isLogging() {
        return false;
    }

    @Override
    public String getBody() {
        return null;
    }

    @Override
    public int getOrder() {
        return 12;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.storage_title);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_storage;  }

    @Override
    public String getDescription(Context context) {
        return context.getString(R.string.ext_stor_text)+":\n"+
                context.getString(R.string.ext_stor_free_text)+
                getFreeText()+"\n"+context.getString(R.string.ext_stor_total_text)+getTotalText();
    }

    @Override
    public int getType() {
        return 1012;
    }

    @Override
    public boolean isGraphable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean togglePlottable() {
        return false;
    }

    @Override
    public boolean toggleLogging() {
        return false;
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String[] getRequiredPermissions() {
        // A new array on each call, read by BaseInfo's hasPermissions and requestPermissions.
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
    }
}
