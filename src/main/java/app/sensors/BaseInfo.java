/*
 * Default permission handling for info cards. A subclass names the Android permissions it needs
 * through getRequiredPermissions and supplies a Context through getContext. hasPermissions checks
 * those permissions, and requestPermissions asks the user for the missing ones from an Activity.
 * Both defaults return null, which means no permissions are needed and hasPermissions returns
 * true.
 */
package app.sensors;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class BaseInfo {
    public Context getContext() {
        // With null here, hasPermissions skips its checks even when permissions are listed.
        return null;
    }

    public String[] getRequiredPermissions() {
        return null;
    }

    public boolean hasPermissions() {
        String[] permissions = getRequiredPermissions();
        // Stops at the first denied permission. If getContext returns null, nothing is checked and
        // the result is true.
        if (permissions != null && permissions.length > 0) {
            boolean hasAllPermissions = true;
            if (getContext() != null) {
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(getContext(), permission) == PackageManager.PERMISSION_DENIED) {
                        hasAllPermissions = false;
                        break;
                    }
                }
            }
            return hasAllPermissions;
        }
        return true; // true, if there is no permission needed to run
    }

    /**
     * full chooses between asking only for each missing permission and asking for a fixed bundle.
     * A null activity or an empty list makes this a no-op.
     */
    public void requestPermissions(Activity activity, int PERMISSION_REQUEST_CODE, boolean full) {
        String[] permissions = getRequiredPermissions();
        if (permissions != null && permissions.length > 0) {
            if (activity != null) {
                // Runs once per denied permission, so two denied permissions mean two request
                // calls with the same request code.
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_DENIED) {
                        if (full) {
                            // ACTIVITY_RECOGNITION is a runtime permission only from API level Q
                            // onward, so only that branch adds it to the bundle.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_NETWORK_STATE,
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.INTERNET,
                                                Manifest.permission.CAMERA,
                                                Manifest.permission.ACTIVITY_RECOGNITION},
                                        PERMISSION_REQUEST_CODE);
                            } else {
                                ActivityCompat.requestPermissions(activity,
                                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                                                Manifest.permission.ACCESS_FINE_LOCATION,
                                                Manifest.permission.ACCESS_NETWORK_STATE,
                                                Manifest.permission.RECORD_AUDIO,
                                                Manifest.permission.INTERNET,
                                                Manifest.permission.CAMERA},
                                        PERMISSION_REQUEST_CODE);
                            }
                        } else {
                            // Asks only for the permission that was found denied.
                            ActivityCompat.requestPermissions(activity,
                                    new String[]{permission},
                                    PERMISSION_REQUEST_CODE);
                        }
                    }
                }
            }
        }
    }
}
