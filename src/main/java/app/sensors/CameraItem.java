/*
 * Describes one camera2 device as a list item whose texts are all built once in the constructor
 * from its CameraCharacteristics. The constructor settles facing, a type id and multi-camera
 * status, collects per-physical-camera megapixels for logical multi-cameras on API 28 and later,
 * then fills the photo, video and feature strings. The getters only read these strings.
 * toggleLogging flips the flag isLogging reports, and isAvailable holds only when some feature was
 * found.
 */
package app.sensors;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.MediaRecorder;
import android.util.Size;

import com.google.android.gms.common.util.ArrayUtils;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Iterator;
import java.util.Set;

public class CameraItem extends InfoItem {
    private boolean isCompact;
    private Context context;
    private CameraCharacteristics camera;
    private int id;
    /**
     * Index 0 prefixes the photo size and 1 the video size; 2 to 5 name the minimum-focus, flash,
     * stabilisation and face-detection features.
     */
    private String[] labels;
    private String photoSizeText = "", videoSizeText = "", megapixelText, cameraIdsText, featureSummary;
    private DecimalFormat formatter;
    private boolean expanded, isMultiCamera,isRear;

/**
 * A cameraFacing of LENS_FACING_FRONT (0) is labelled front here, and any other value rear.
 * cameraCount keeps type ids distinct between cameras.
 */
public CameraItem(Context context, CameraCharacteristics cameraCharacteristics, int cameraCount, int cameraFacing, boolean compact) {
        camera = cameraCharacteristics;
        isCompact = compact;
        this.context = context;
        labels = context.getResources().getStringArray(R.array.camera_sizes);
        // One decimal with half-up rounding in the default locale, so 12.25 megapixels shows as
        // 12.3.
        formatter = (DecimalFormat) NumberFormat.getInstance();
        formatter.applyPattern("0.0");
        formatter.setRoundingMode(RoundingMode.HALF_UP);
        int[] capabilities = cameraCharacteristics.get(CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES);
        int APILevel = android.os.Build.VERSION.SDK_INT;
        // The logical multi-camera capability constant and getPhysicalCameraIds exist only from
        // API 28, so older devices are treated as single cameras.
        if (APILevel >= android.os.Build.VERSION_CODES.P)
            this.isMultiCamera = ArrayUtils.contains(capabilities, CameraCharacteristics.REQUEST_AVAILABLE_CAPABILITIES_LOGICAL_MULTI_CAMERA);
        else
            isMultiCamera = false;
        // Front cameras get ids from 1050 upward and all others from 1100 upward, offset by
        // cameraCount; a front camera with cameraCount 2 gets 1052.
        if (cameraFacing == CameraCharacteristics.LENS_FACING_FRONT) {
            id = cameraCount + 1050;
            isRear = false;
        } else {
            id = cameraCount + 1100;
            isRear = true;
        }
        if (isMultiCamera && APILevel >= android.os.Build.VERSION_CODES.P) {
            Set cameras = PhysicalCameras.getPhysicalIds(cameraCharacteristics);
            cameraIdsText = "";
            CameraManager cManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            Iterator itr = cameras.iterator();
            while (itr.hasNext()) {
                try {
                    // Each physical id is looked up through CameraManager and reduced to its
                    // largest JPEG size in megapixels, followed by "; ". An id whose lookup throws
                    // CameraAccessException is skipped and the loop goes on.
                    cameraIdsText += formatPhotoSize(cManager.getCameraCharacteristics(itr.next().toString())) + "; ";
                } catch (CameraAccessException e) {
                    e.printStackTrace();
                }
            }
            // Strips the trailing "; ", so "12.0MP; 48.0MP; " becomes "12.0MP; 48.0MP"; an empty
            // list stays empty.
            if (cameraIdsText.length() > 3)
                cameraIdsText = cameraIdsText.subSequence(0, cameraIdsText.length() - 2).toString();
        }
        // Must run before any getter, since getTitle, getHeader, getBody and isAvailable read only
        // the strings these two calls fill.
        updateSizes();
        updateFeatures();
    }



    /**
     * Picks the MediaRecorder output size with the most pixels and labels it; 3840x2160 is
     * 8,294,400 pixels, shown as 8.3MP (3840x2160). If the array is empty no size wins, and
     * videoSizeText keeps its current value.
     */
    private void updateVideoSize() {
        StreamConfigurationMap map = camera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size[] videoSizes = map.getOutputSizes(MediaRecorder.class);
        if (videoSizes == null) {
            videoSizeText = "";
            return;
        }
        double max = 0;
        Size maxSize = null;
        for (Size size : videoSizes) {
            double mpixels = size.getWidth() * size.getHeight();
            if (mpixels > max) {
                max = mpixels;
                maxSize = size;
            }
        }
        if (maxSize != null) {
            max /= 1000000d;
            videoSizeText = labels[1] + ": " + formatter.format(max) + "MP" + " (" + maxSize.getWidth() + "x" + maxSize.getHeight() + ")";
        }
    }

    /**
     * Joins up to four feature labels with ", ". A minimum focus distance above zero and a flash
     * unit each add a label, as does having more than one optical-stabilisation mode or more than
     * one face-detection mode.
     */
    private void updateFeatures() {
        boolean hasFlash = camera.get(CameraCharacteristics.FLASH_INFO_AVAILABLE);
        Float minFocus = camera.get(CameraCharacteristics.LENS_INFO_MINIMUM_FOCUS_DISTANCE);
        int[] oisModes = camera.get(CameraCharacteristics.LENS_INFO_AVAILABLE_OPTICAL_STABILIZATION);
        int[] faceDetect = camera.get(CameraCharacteristics.STATISTICS_INFO_AVAILABLE_FACE_DETECT_MODES);
        String features = "";

        if (minFocus != null && minFocus > 0f) features += labels[2];

        if (hasFlash) {
            if (features.length() > 1) features += ", ";
            features += labels[3];
        }

        if (oisModes != null && oisModes.length > 1) {
            if (features.length() > 1) features += ", ";
            features += labels[4];
        }

        if (faceDetect != null && faceDetect.length > 1) {
            if (features.length() > 1) features += ", ";
            features += labels[5];
        }

        // With no feature found featureSummary stays null, so getBody returns null and isAvailable
        // is false.
        if (features.length() > 1) featureSummary = features;
    }

    /**
     * Returns only the largest JPEG size of the given characteristics, as text such as 12.0MP, or
     * an empty string when none is listed; the constructor uses it for physical cameras.
     */
    private String formatPhotoSize(CameraCharacteristics cameraCharacteristics) {
        StreamConfigurationMap map = cameraCharacteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size sizes[] = map.getOutputSizes(ImageFormat.JPEG);
        if (sizes == null) {
            photoSizeText = "";
            return "";
        }
        double max = 0;
        Size maxSize = null;
        for (Size size : sizes) {
            double mpixels = size.getWidth() * size.getHeight();
            if (mpixels > max) {
                max = mpixels;
                maxSize = size;
            }
        }
        if (maxSize != null) {
            max /= 1000000d;
            return formatter.format(max) + "MP";
        }
        return "";
    }

    /**
     * Runs the same largest-area search for this camera but keeps two results: the labelled line
     * with dimensions for getHeader and the bare megapixel text that getTitle appends. 4000x3000
     * gives 12.0MP (4000x3000).
     */
    private void updatePhotoSize() {
        StreamConfigurationMap map = camera.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        Size sizes[] = map.getOutputSizes(ImageFormat.JPEG);

        if (sizes == null) {
            photoSizeText = "";
            return;
        }

        double max = 0;
        Size maxSize = null;
        for (Size size : sizes) {
            double mpixels = size.getWidth() * size.getHeight();
            if (mpixels > max) {
                max = mpixels;
                maxSize = size;
            }
        }
        if (maxSize != null) {
            max /= 1000000d;
            photoSizeText = labels[0] + ": " + formatter.format(max) + "MP" + " (" + maxSize.getWidth() + "x" + maxSize.getHeight() + ")";
            megapixelText = formatter.format(max) + "MP";
        }
    }

    private void updateSizes() {
        updatePhotoSize();
        updateVideoSize();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[0];
    }

    @Override
    public boolean isPlottable() {
        return false;
    }

    @Override
    public boolean isLogging() {
        return expanded;
    }

    @Override
    public String getBody() {
        return featureSummary;
    }

    @Override
    public int getOrder() {
        return 0;
    }

    @Override
    public String getTitle() {
        // Compact items show only the front or back label. Otherwise multi-cameras get their multi
        // label, and single cameras get a facing label followed by their megapixel text; each of
        // these starts with a space.
        String title = !isRear ? context.getResources().getString(R.string.Cam_Label_Front) :
                context.getResources().getString(R.string.Cam_Label_Back);
        if (!isCompact) {
            if (isMultiCamera) {
                if (isRear) {
                    title = " " + context.getResources().getString(R.string.Cam_Label_MultiBack);
                } else
                    title = " " + context.getResources().getString(R.string.Cam_Label_MultiFront);
            } else {
                title = isRear ? " " + context.getResources().getString(R.string.Cam_Label_RearFacing) :
                        " " + context.getResources().getString(R.string.Cam_Label_FrontFacing);
                title += " " + megapixelText;
            }
        }
        return title;
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_camera;
    }

    @Override
    public int getType() {
        return this.id;
    }


    @Override
    public String getHeader() {
        // Multi-cameras get a first line listing the physical cameras' megapixels, followed by the
        // photo line and then the video line.
        if (camera != null)
            return  (isMultiCamera ? context.getResources().getString(R.string.Cam_Label_Cameras) + ": " + cameraIdsText + "\n" : "") +
                    photoSizeText + "\n" + videoSizeText;
        else
            return "";
    }

    @Override
    public boolean isGraphable() {
        return false;
    }

    @Override
    public boolean isAvailable() {
        return featureSummary != null;
    }

    @Override
    public boolean togglePlottable() {
        return false;
    }

    @Override
    public boolean toggleLogging() {
        // Returns availability rather than the new flag, so the toggle reports success only when
        // features exist.
        expanded = !expanded;
        return isAvailable();
    }
}
