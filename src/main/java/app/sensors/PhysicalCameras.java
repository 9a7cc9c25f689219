/*
 * Static wrapper for getPhysicalCameraIds, which needs API 28; CameraItem checks the API level
 * before calling it.
 */
package app.sensors;

import android.hardware.camera2.CameraCharacteristics;

import java.util.Set;

public abstract class PhysicalCameras {
    public static Set getPhysicalIds(CameraCharacteristics camera) {
        return camera.getPhysicalCameraIds();
    }

}
