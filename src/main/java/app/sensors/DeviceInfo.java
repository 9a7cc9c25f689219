/*
 * Describes the device from Build fields, formatting the model and build strings once in the
 * constructor and serving them as header and body. It is never plottable or graphable;
 * toggleLogging instead flips an expanded flag that isLogging reports.
 */
package app.sensors;

import android.content.Context;
import android.os.Build;

public class DeviceInfo extends InfoItem
{
    private final Context context;

    private String deviceSummary;
    private String buildSummary;
    private String fingerprint;

    private boolean expanded;

    public DeviceInfo(Context context)
    {
        this.context = context;

        // RELEASE is the version name, so this reads e.g. "Android 13".
        String deviceVersion = "Android " + Build.VERSION.RELEASE;

        deviceSummary = context.getResources().getString(R.string.device_model_subtitle, Build.MODEL, Build.MANUFACTURER, deviceVersion);
        // SDK_INT is joined with an empty string so the format resource receives it as text.
        buildSummary = context.getResources().getString(R.string.device_id_subtitle, Build.DEVICE, Build.PRODUCT, Build.VERSION.SDK_INT + "", Build.ID);
        fingerprint = Build.FINGERPRINT;
    }

    public String getModelInfo()
    {
        return deviceSummary;
    }

    @Override
    public boolean togglePlottable()
    {
        return false;
    }

    @Override
    public boolean isPlottable()
    {
        return false;
    }

    @Override
    public boolean isLogging()
    {
        return expanded;
    }

    @Override
    public boolean toggleLogging()
    {
        // Always returns true, since flipping the flag cannot fail.
        expanded = !expanded;
        return true;
    }

    @Override
    public String getBody()
    {
        return buildSummary;
    }

    @Override
    public boolean isGraphable()
    {
        return false;
    }

    @Override
    public boolean isAvailable()
    {
        return true;
    }

    @Override
    public int getOrder()
    {
        return 4;
    }

    @Override
    public String getTitle()
    {
        return context.getResources().getString(R.string.activity_device_info_title);
    }

    @Override
    public int getIconRes()
    {
        return R.drawable.icons8_iphone;
    }

    @Override
    public int getType()
    {
        return 1003;
    }

    @Override
    public String getHeader()
    {
        return deviceSummary;
    }
}
