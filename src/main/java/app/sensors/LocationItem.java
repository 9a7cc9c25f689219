/*
 * Keeps the last location fix as display strings plus a status code that getDescription turns into
 * text. Status 0 gives a waiting message and 1 gives four labelled lines for latitude, longitude,
 * accuracy and provider. Status 2 gives a disabled-provider message, and any other value an empty
 * string. The item has order 2 and type 1000, needs fine location permission, and never reports
 * itself available, plottable or logging.
 */
package app.sensors;

import android.Manifest;
import android.content.Context;
import android.location.Location;

import app.ads2.UnitConverter;

/**
 * LocationItem represents a single location information. It does not loop
 * any thread to refresh the values; they are set from outside through
 * update(Location).
 */
public class LocationItem extends InfoItem {
    private final Context context;
    /**
     * Starts at 0, the waiting state, until the first update.
     */
    private int status;

    public int getStatus() {
        return status;
    }

    /**
     * Placeholder returned by the getters before any fix arrives.
     */
    private String latitude = " - ";
    private String longitude = " - ";
    private String accuracyText = " - ";

    public String getAccuracy() {
        return accuracyText;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public String getProvider() {
        return provider;
    }

    private String provider = " - ";

    public LocationItem(Context context) {
        this.context = context;
    }

    public void update(Location location) {
        // Any fix moves the item to status 1.
        status = 1;
        latitude = String.valueOf(location.getLatitude());
        longitude = String.valueOf(location.getLongitude());
        // Accuracy, in metres from Location, goes through UnitConverter's height formatter. Fixes
        // without accuracy show "-" rather than the " - " placeholder.
        accuracyText = location.hasAccuracy() ? UnitConverter.getInstance(context)
                .formatHeight(location.getAccuracy()) : "-";
        provider = location.getProvider();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public String[] getRequiredPermissions() {
        return new String[] {Manifest.permission.ACCESS_FINE_LOCATION};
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
        return 2;
    }

    @Override
    public String getTitle() {
        return context.getResources().getString(R.string.Header1);
    }

    @Override
    public int getIconRes() {
        return R.drawable.ic_gps;
    }

    @Override
    public String getDescription(Context context) {
        // Reads strings through the passed context rather than the stored one.
        switch (status) {
            case 0:
                return context.getString(R.string.info_location_waiting);
            case 1:
                return context.getString(R.string.info_coordinate_latitude) + " " + getLatitude() + "\n"
                        + context.getString(R.string.info_coordinate_longitude) + " " + getLongitude() + "\n"
                        + context.getString(R.string.info_coordinate_accuracy) + " " + getAccuracy() + "\n"
                        + context.getString(R.string.info_coordinate_provider) + " " + getProvider();
            case 2:
                return context.getString(R.string.info_disabled_location_provider);
        }
        return "";
    }

    @Override
    public int getType() {
        return 1000;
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
}
