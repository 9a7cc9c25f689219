/*
 * Wraps an AppMeasurementSdk as a process-wide AnalyticsService singleton. getInstance checks its
 * arguments, then builds the single instance lazily with double-checked locking, passing a Bundle
 * of options to the SDK factory; later calls return the same instance and ignore their config and
 * context.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.internal.measurement.zzef;
import com.google.android.gms.measurement.api.AppMeasurementSdk;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import z1.d_2;

public class AppMeasurementWrapper implements AnalyticsService {

    /**
     * volatile so a thread reading it outside the lock sees a fully constructed instance.
     */
    private static volatile AnalyticsService instance;

    final AppMeasurementSdk sdk;

    /**
     * Concurrent map created empty, so it can be read and changed from several threads.
     */
    final Map listeners;

    AppMeasurementWrapper(AppMeasurementSdk appMeasurementSdk) {
        Preconditions.checkNotNull(appMeasurementSdk);
        this.sdk = appMeasurementSdk;
        this.listeners = new ConcurrentHashMap<>();
    }

    public static AnalyticsService getInstance(d_2 config, Context context, H1.d_2 subscriberRegistrar) {
        Preconditions.checkNotNull(config);
        Preconditions.checkNotNull(context);
        Preconditions.checkNotNull(subscriberRegistrar);
        // All four checks run on every call, even when the instance already exists, and throw
        // NullPointerException on a null.
        Preconditions.checkNotNull(context.getApplicationContext());
        if (instance == null) {
            synchronized (AppMeasurementWrapper.class) {
                // Checked again under the lock so two racing callers create only one instance.
                if (instance == null) {
                    Bundle bundle = new Bundle(1);
                    // Only when config.t() is true is a subscriber registered, with a direct
                    // executor (Runnable::run), and the config.s() value stored under
                    // dataCollectionDefaultEnabled; otherwise the bundle stays empty.
                    if (config.t()) {
                        subscriberRegistrar.a(z1.a_2.class, Runnable::run, event -> {
                            throw null;
                        });
                        bundle.putBoolean("dataCollectionDefaultEnabled", config.s());
                    }
                    instance = new AppMeasurementWrapper(zzef.zzg(context, null, null, null, bundle).zzd());
                }
            }
        }
        return instance;
    }
}
