package app.update;

import android.content.Context;
import android.content.SharedPreferences;

import app.config.AppConfig;
import app.recommend.AppUpdateTask;
import app.utils.AdUtils;

/**
 * Checks whether the recommendation data is due for a refresh: once more than AutoRecomTimeout
 * ms (default 24 hours) have passed since "LAST_RECOM_GENERATION", a sync is started unless one
 * is already running.
 */
public class UpdateChecker {
    private final Context context;

    public UpdateChecker(Context context) {
        this.context = context;
    }

    public void check() {
        SharedPreferences prefs = AdUtils.getPrefs(context);
        if (System.currentTimeMillis() - prefs.getLong("LAST_RECOM_GENERATION", 0) > prefs.getLong("AutoRecomTimeout", 86400000L)
                && !AppUpdateTask.isSyncing()) {
            new AppUpdateTask(AppConfig.getInstance(context).getAdState()).execute(context);
        }
    }
}
