/*
 * Runs the background sync: a full sync of the current app's record, settings, ads and
 * translations, then a lighter sync of each recommended app, then downloads of pictures whose
 * server time is newer than the local file. The static syncing flag is set in onPreExecute and
 * cleared in onPostExecute, which lets isSyncing report whether a run is in progress. The full
 * sync writes its settings to shared preferences first, so the feature bit and timeouts read later
 * in the same run already hold the server's values. Each picture downloads in its own
 * ImageDownloadTask, so this task can finish before those do.
 */
package app.recommend;

import app.ads.HttpFetcher;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.res.R;
import app.utils.AdUtils;
import app.config.Analytics;

/**
 * Background synchronization task.
 * Fetches updates about list of recommended apps and translations for current app and
 * all recommended apps. If there are newer versions of app icons, this task will download them.
 */
public class AppUpdateTask extends AsyncTask<Context, Object, Void> {
    /**
     * Static, so every instance and isSyncing see the same flag.
     */
    private static boolean syncing;
    /**
     * Filled lazily by getPrefs; every read in this class goes through that method.
     */
    private SharedPreferences prefs;
    /**
     * Passed on to syncApp, where it selects the Platform parameter.
     */
    private byte source;

    public AppUpdateTask(byte source) {
        this.source = source;
    }

    /**
     * Records only the time of this regeneration, which shouldRegenerateRecom later compares
     * against.
     */
    private void markRecomGenerated(Context context) {
        getPrefs(context).edit().putLong("LAST_RECOM_GENERATION", System.currentTimeMillis()).commit();
    }

    /**
     * Falls back to 0 when the package lookup throws, so the request can still be sent.
     */
    private int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "0";
        }
    }

    /**
     * In milliseconds; the default 86400000 is 24 hours and holds until a full sync stores a
     * server value.
     */
    private long getAutoRecomTimeout(Context context) {
        return getPrefs(context).getLong("AutoRecomTimeout", 86400000);
    }

    private SharedPreferences getPrefs(Context context) {
        if (prefs == null) {
            prefs = AdUtils.getPrefs(context);
        }
        return prefs;
    }

    /**
     * Tests bit 0 of the stored flags. The default 14 has that bit clear (14 & 1 = 0), so the
     * feature stays off until a sync stores an odd value.
     */
    private boolean isFeatureEnabled(Context context) {
        return (getPrefs(context).getInt("Feat", 14) & 1) == 1;
    }

    public static boolean isSyncing() {
        return syncing;
    }

    /**
     * With no stored generation time, the elapsed time equals the current epoch time, so an
     * enabled feature regenerates on the first check.
     */
    private boolean shouldRegenerateRecom(Context context) {
        return isFeatureEnabled(context) && System.currentTimeMillis() - getPrefs(context).getLong("LAST_RECOM_GENERATION", 0) > getAutoRecomTimeout(context);
    }

    /**
     * Returns true only when the server answers with result type 1 and the record is stored. A
     * null response, a missing key or a database error ends in the catch and gives false.
     */
    private boolean syncApp(Context context, int appId, byte source, boolean full) {
        int currentVersion = AppDatabase.getVersion(context, appId);
        JSONObject response;
        String platform = "GP";
        // Sources 1 and 2 pick their own platform codes; any other value keeps the default.
        switch (source) {
            case 1:
                platform = "SA";
                break;
            case 2:
                platform = "AM";
                break;
        }
        // A full sync identifies the app by package name and also sends library build and version
        // details. Otherwise only the numeric id is sent, with myself set to 0.
        if (full) {
            response = new JsonHttpClient().fetch("https://api.example/mobile/sync.php", new String[]{"Package", "ver", "myself", "Platform", "ApplibVersion", "versionCode", "versionName"}, new String[]{context.getPackageName() + "", currentVersion + "", 1 + "", platform, context.getResources().getInteger(R.integer.a4u_library_build) + "", getVersionCode(context) + "", getVersionName(context)});
        } else {
            response = new JsonHttpClient().fetch("https://api.example/mobile/sync.php", new String[]{"appid", "ver", "myself", "Platform"}, new String[]{appId + "", currentVersion + "", "0", platform});
        }

        try {
            if (response.getJSONObject("result").getInt("type") == 1) {
                JSONObject jsonApp = response.getJSONObject("app");
                AppRecord appRecord;
                if (full) {
                    appRecord = AppRecord.fromSyncJson(jsonApp);
                } else {
                    appRecord = AppRecord.fromListJson(jsonApp);
                }
                // The old Apps row is deleted before the insert, so the table keeps one row for
                // this id and package.
                AppDatabase.execSql(context, appRecord.getDeleteAppsSql());
                AppDatabase.insert(context, "Apps", appRecord.toContentValues());
                if (full) {
                    if (jsonApp != null) {
                        // Timeouts arrive in seconds and are stored in milliseconds, e.g. 3600
                        // becomes 3600000. When Feat comes without AutoRecomTimeout, the timeout
                        // resets to the 24-hour default.
                        if (jsonApp.has("Feat")) {
                            int feat = jsonApp.getInt("Feat");
                            getPrefs(context).edit().putInt("Feat", feat).commit();
                            if (jsonApp.has("AutoRecomTimeout")) {
                                getPrefs(context).edit().putLong("AutoRecomTimeout", jsonApp.getLong("AutoRecomTimeout") * 1000).commit();
                            } else {
                                getPrefs(context).edit().putLong("AutoRecomTimeout", 86400000).commit();
                            }
                        }
                        if (jsonApp.has("UpdateDelay")) {
                            getPrefs(context).edit().putLong("UpdateDelay", jsonApp.getLong("UpdateDelay") * 1000).commit();
                        }
                    }
                    // The whole table is cleared whenever the key is present, even if the array is
                    // empty. A malformed entry is logged and skipped, and the rest are still
                    // inserted.
                    if (response.has("ads")) {
                        AppDatabase.execSql(context, "DELETE FROM Advertisments");
                        JSONArray jsonAds = response.getJSONArray("ads");
                        for (int i = 0; i < jsonAds.length(); i++) {
                            try {
                                AdEntry adEntry = new AdEntry(jsonAds.getJSONObject(i));
                                AppDatabase.insert(context, "Advertisments", adEntry.toContentValues());
                            } catch (JSONException e) {
                                Log.e("Ads", "Error encoding ads: " + e.getLocalizedMessage());
                            }
                        }
                    }
                }
                // All entries are parsed into the record before the old rows are deleted, so a
                // JSONException on any entry aborts before the existing translations are removed.
                // An empty array still clears them.
                if (response.has("trans")) {
                    JSONArray jsonTranslations = response.getJSONArray("trans");
                    for (int i = 0; i < jsonTranslations.length(); i++) {
                        appRecord.addTranslation(jsonTranslations.getJSONObject(i));
                    }
                    AppDatabase.execSql(context, appRecord.getDeleteTranslationsSql());
                    ContentValues[] translationValues = appRecord.toTranslationValues();
                    if (translationValues != null)
                        AppDatabase.insertAll(context, "Translations", translationValues);
                }
                return true;
            } else {
                Log.d("Downloader ", "Nothing to update");
            }
        } catch (Exception e) {
            Log.w("Downloader err", "Error durning download: " + e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * The appId passed in is already offset by 4096 in update. Each recommended id is synced
     * unchanged, then offset again by 4096 for the time query, file name and download URL; e.g. id
     * 7 is synced as 7 but its picture is pic4103.
     */
    private void downloadFa4uImages(Context context, int appId, byte source) {
        int[] appIds = AppDatabase.getRecommendedAppIds(context, appId, context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase());
        if (appIds != null) {
            for (int id : appIds) {
                syncApp(context, id, source, false);
                id += 4096;
                JSONObject info = new JsonHttpClient().fetch("https://api.example/fa4u/mtime.php", new String[]{"AppId"}, new String[]{id + ""});
                Long mtime = 0L;
                Long lmtime = Long.MAX_VALUE;
                // Without a server time, lmtime stays Long.MAX_VALUE and mtime stays 0, so the
                // picture downloads. With a server time, a local file at least that new skips the
                // download, and a missing file keeps mtime at 0.
                if (info != null && info.has("mtime")) {
                    try {
                        lmtime = info.getLong("mtime");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File file = new File(dir, "pic" + id);
                    if (file.exists())
                        mtime = file.lastModified();
                }
                if (mtime < lmtime) {
                    Log.d("DownImg", "FA4U Downloadin");
                    // Saved as JPEG and resized to the screen height, unlike the PNG pictures from
                    // downloadImages.
                    new ImageDownloadTask(context, "https://api.example/fa4u/pic", Bitmap.CompressFormat.JPEG, id, true).execute();
                } else {
                    Log.d("DownImg", "NOT");
                }
            }
        }
    }

    /**
     * Uses the cached APPSFORYOULIST when the feature bit is set and the cache holds at least one
     * three-character id. Otherwise it falls back to the database list for the current language,
     * where locale "en_US" gives "EN".
     */
    private void downloadImages(Context context, int appId, byte source) {
        int[] appIds = null;
        String lang = context.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        if (isFeatureEnabled(context)) {
            String appsForYouCache = getPrefs(context).getString("APPSFORYOULIST", "");

            if (appsForYouCache.length() > 2) {
                appIds = AppRecord.parseAppIds(appsForYouCache, appId);
            }
        }
        if (appIds == null || appIds.length == 0) {
            appIds = AppDatabase.getRecommendedAppIds(context, appId, lang);
        }
        if (appIds != null) {
            for (int id : appIds) {
                // The result of syncApp is ignored, so the picture check runs even when the record
                // sync fails.
                syncApp(context, id, source, false);
                JSONObject info = new JsonHttpClient().fetch("https://api.example/imgs/mtime.php", new String[]{"AppId"}, new String[]{id + ""});
                Long mtime = 0L;
                Long lmtime = Long.MAX_VALUE;
                if (info != null && info.has("mtime")) {
                    try {
                        lmtime = info.getLong("mtime");
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File file = new File(dir, "pic" + id);
                    if (file.exists())
                        mtime = file.lastModified();
                }
                if (mtime < lmtime) {
                    Log.d("DownImg", "Downloadin");
                    new ImageDownloadTask(context, "https://api.example/imgs/pic", Bitmap.CompressFormat.PNG, id).execute();
                } else {
                    Log.d("DownImg", "NOT");
                }
            }
        }
    }

    /**
     * Uses only the first context; the source comes from the constructor.
     */
    @Override
    protected Void doInBackground(Context... params) {
        if (params != null && params.length > 0)
            update(params[0], source);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        syncing = false;
    }

    /**
     * An exception thrown by one step skips the steps after it and is reported as an analytics
     * event instead of propagating.
     */
    public void update(Context context, byte source) {
        try {
            boolean isUpdated = syncApp(context, AppRecord.getAppId(context), source, true);
            int myAppId = AppRecord.getAppId(context);
            downloadImages(context, myAppId, source);
            downloadFa4uImages(context, myAppId + 4096, source);
            // Only stamps the generation time, and only when all three checks pass.
            if (isFeatureEnabled(context) && AdUtils.canGenerateRecom(context) && shouldRegenerateRecom(context))
                markRecomGenerated(context);
            // The broadcast goes out only when the full sync of the current app stored a new
            // record.
            if (isUpdated)
                context.sendBroadcast(new Intent("a4u_config_updated"));
        } catch (Exception e) {
            Analytics.getInstance(context).sendEvent("Exception", "A4UD_update", e.getMessage(), 1);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        syncing = true;
    }

    /**
     * Downloads one picture from url + appId and writes it to the private apps4u directory as
     * "pic" plus the id, the same file whose lastModified the sync methods compare. Network and
     * decode errors are swallowed, and a failed fetch leaves any existing file untouched.
     */
    private static class ImageDownloadTask extends AsyncTask<Void, Bitmap, Bitmap> {
        private Context context;
        private String url;
        private int appId;
        private Bitmap.CompressFormat format;
        /**
         * Non-null only when the five-argument constructor asked for a resize to the screen.
         */
        DisplayMetrics displayMetrics = null;

        ImageDownloadTask(Context context, String url, Bitmap.CompressFormat format, int appId) {
            super();
            this.context = context;
            this.appId = appId;
            this.url = url;
            this.format = format;
        }

        ImageDownloadTask(Context context, String url, Bitmap.CompressFormat format, int appId, boolean resizeToScreen) {
            super();
            this.context = context;
            this.appId = appId;
            this.url = url;
            this.format = format;
            if (resizeToScreen)
                displayMetrics = context.getResources().getDisplayMetrics();
        }

        protected Bitmap doInBackground(Void... params) {

            Bitmap bitmap = null;
            try {
                InputStream in = HttpFetcher.openStream(this.url + this.appId);
                if (in != null) {
                    bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    // Shrinks a picture taller than the screen to the screen height and keeps its
                    // aspect ratio, e.g. 1000x3000 on a 1920-pixel screen becomes 640x1920. Width
                    // alone is never checked.
                    if (displayMetrics != null && bitmap != null && bitmap.getHeight() > displayMetrics.heightPixels) {
                        float scale = (float) bitmap.getWidth() / bitmap.getHeight();
                        bitmap = Bitmap.createScaledBitmap(bitmap, (int) (displayMetrics.heightPixels * scale), displayMetrics.heightPixels, false);
                    }
                }
            } catch (Exception e) {
            }
            if (bitmap != null) {
                try {
                    File dir = context.getDir("apps4u", Context.MODE_PRIVATE);
                    File file = new File(dir, "pic" + this.appId);
                    file.delete();
                    file = new File(dir, "pic" + this.appId);
                    FileOutputStream out = new FileOutputStream(file);
                    // Quality is 100. PNG ignores the quality setting. A failed write leaves no
                    // file, so the next sync fetches the picture again.
                    if (!bitmap.compress(this.format, 100, out))
                        file.delete();
                    out.close();
                } catch (Exception e) {
                }
            }
            // Always returns null, so onPostExecute receives nothing; the result lives only in the
            // file on disk.
            return null;
        }

        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
        }
    }
}
