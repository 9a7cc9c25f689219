package location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import androidx.core.content.ContextCompat;

/**
 * Asks every enabled LocationManager provider for updates and hands each fix to the callback on
 * the main thread. Nothing is requested while the location permission is missing.
 */
public class LocationProvider {
    private static final long MIN_TIME_MS = 1000;

    private final Context context;
    private final LocationManager locationManager;
    private LocationCallback callback;

    public interface LocationCallback {
        void onLocation(Location location);
    }

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (callback != null)
                callback.onLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationProvider(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setListener(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Requesting again with the same listener replaces the earlier request, so repeated calls are
     * harmless.
     */
    public void start() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
            return;
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, MIN_TIME_MS, 0f, locationListener, Looper.getMainLooper());
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }
}
