/*
 * Measures free and total space of the internal data partition and, when external storage is
 * mounted, of a removable SD card, all once in the constructor. The byte counts become strings
 * through formatSize and are stored in fields that getDescription assembles into one text block.
 * If no SD card folder is found or it cannot be measured, sdCardAvailable is cleared and the SD
 * fields stay unset.
 */
package app.sensors;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;

public class InternalStorageInfo extends InfoItem
{
    private final Context context;

    private String freeSpace;
    private String totalSpace;
    private String sdFreeSpace;
    private String sdTotalSpace;
    private DecimalFormat sizeFormat;
    private boolean sdCardAvailable;

    public InternalStorageInfo(Context context)
    {
        this.context = context;

        // The default-locale number format decides the decimal separator; the pattern itself
        // appends the " GB" suffix.
        sizeFormat = (DecimalFormat) NumberFormat.getInstance();
        sizeFormat.applyPattern("#.## GB");

        loadInternalStorage();

        sdCardAvailable = isSdCardMounted();
        if (sdCardAvailable)
        {
            // Any exception while locating or measuring the card only clears the flag; the
            // internal figures are already stored.
            try
            {
                loadSdCardStorage();
            }
            catch (Exception e)
            {
                sdCardAvailable = false;
            }
        }
    }

    private String findSdCard()
    {
        // Searches the direct children of the external storage directory and returns the first one
        // that is removable and whose lower-cased path contains "sdcard"; a child that throws is
        // logged and skipped.
        File baseFolder = Environment.getExternalStorageDirectory();
        if (!baseFolder.exists())
        {
            return null;
        }
        for (File file : baseFolder.listFiles())
        {
            if (!file.exists())
            {
                continue;
            }
            try
            {
                if (Environment.isExternalStorageRemovable(file)
                        && file.getAbsolutePath().toLowerCase().contains("sdcard"))
                {
                    return file.getAbsolutePath();
                }
            }
            catch (Exception e)
            {
                Log.e("TAG", e.toString());
            }
        }
        return null;
    }

    private String formatFreeBytes(StatFs stat)
    {
        return formatSize(stat.getFreeBytes());
    }

    private void loadInternalStorage()
    {
        // Sizes come from the partition holding the data directory.
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        totalSpace = formatTotalBytes(stat);
        freeSpace = formatFreeBytes(stat);
    }

    private String formatTotalBytes(StatFs stat)
    {
        return formatSize(stat.getTotalBytes());
    }

    private boolean isSdCardMounted()
    {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    private String formatSize(double size)
    {
        // Thresholds are binary: 2,048 bytes give "2 kB", 5,000,000 give "4 MB" (truncated from
        // 4.77), 1,610,612,736 give "1.5 GB", and 512 gives "512.0 B" because the double is
        // printed as is.
        if (size >= 1024)
        {
            if (size >= 1048576)
            {
                if (size >= 1073741824)
                {
                    return sizeFormat.format(size / 1073741824) + "";
                }
                else
                {
                    return ((int) (size / 1048576)) + " MB";
                }
            }
            else
            {
                return ((int) (size / 1024)) + " kB";
            }
        }
        else
        {
            return size + " B";
        }
    }

    private void loadSdCardStorage()
    {
        String sdPath = findSdCard();
        if (sdPath == null)
        {
            sdCardAvailable = false;
            return;
        }
        StatFs stat = null;
        try
        {
            stat = new StatFs(sdPath);
        }
        catch (Exception e)
        {

        }
        // When the found folder cannot be measured, the external storage root is measured instead.
        if (stat == null)
        {
            sdPath = Environment.getExternalStorageDirectory().getPath();
            try
            {
                stat = new StatFs(sdPath);
            }
            catch (Exception e)
            {

            }
        }
        // Both attempts failed: the flag is cleared and the SD strings stay null.
        if (stat == null)
        {
            sdCardAvailable = false;
            return;
        }
        sdTotalSpace = formatTotalBytes(stat);
        sdFreeSpace = formatFreeBytes(stat);
    }


    public String getFreeSpace()
    {
        return freeSpace;
    }

    public String getTotalSpace()
    {
        return totalSpace;
    }

    public String getSdFreeSpace()
    {
        return sdFreeSpace;
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public String[] getRequiredPermissions()
    {
        return null;
    }

    @Override
    public boolean isPlottable()
    {
        return false;
    }

    @Override
    public boolean isLogging()
    {
        return false;
    }

    @Override
    public String getBody()
    {
        return null;
    }

    @Override
    public boolean isAvailable()
    {
        return false;
    }

    @Override
    public int getOrder()
    {
        return 6;
    }

    @Override
    public String getTitle()
    {
        return context.getResources().getString(R.string.activity_storage_info_title);
    }

    @Override
    public int getIconRes()
    {
        return R.drawable.icons8_hard_disk;
    }

    @Override
    public String getDescription(Context context)
    {
        // The SD section depends on the mount state at call time rather than on sdCardAvailable.
        return context.getString(R.string.storage_internal_storage) + ":\n" +
                context.getString(R.string.storage_free_space) + getFreeSpace() + "\n" +
                context.getString(R.string.storage_total_space) + getTotalSpace() +
                (!isSdCardMounted() ? "" : "\n\n" +
                        context.getString(R.string.storage_sd_card) + ":\n" +
                        context.getString(R.string.storage_free_space) + getSdFreeSpace() + "\n" +
                        context.getString(R.string.storage_total_space) + sdTotalSpace);
    }

    @Override
    public int getType()
    {
        return 1005;
    }

    @Override
    public boolean togglePlottable()
    {
        return false;
    }

    @Override
    public boolean isGraphable()
    {
        return false;
    }

    @Override
    public boolean toggleLogging()
    {
        return false;
    }
}
