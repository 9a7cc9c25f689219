/*
 * Sensor history item that keeps its own Context and asks for different permissions depending on
 * the platform level.
 */
package app.sensors;

import android.Manifest;
import android.content.Context;
import android.hardware.Sensor;
import android.os.Build;

public class ActivitySensorInfo extends SensorHistoryItem
{
    private final Context context;

    public ActivitySensorInfo(Context context, String title, Sensor sensor, String format, boolean graphable)
    {
        super(context, title, sensor, format, graphable);
        this.context = context;
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    @Override
    public String[] getRequiredPermissions()
    {
        // Before Android 10 (API 29) the inherited permissions apply; from then on only activity
        // recognition is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            return super.getRequiredPermissions();
        }

        return new String[] {
                Manifest.permission.ACTIVITY_RECOGNITION
        };
    }
}
