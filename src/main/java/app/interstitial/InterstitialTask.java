package app.interstitial;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;

import app.recommend.AppDatabase;
import app.recommend.AppRecord;

/**
 * Picks the first app of this app's full-screen recommendation list (the Translations entry under
 * its id + 4096) whose picture AppUpdateTask has stored as pic<id + 4096>, and builds its
 * Interstitial. onLoaded gets null when no such app is stored.
 */
public abstract class InterstitialTask extends AsyncTask<Void, Void, Bitmap> {
    private final Activity activity;
    private final boolean align;
    private String packageName;

    public InterstitialTask(Activity activity, boolean align) {
        this.activity = activity;
        this.align = align;
    }

    @Override
    protected Bitmap doInBackground(Void... params) {
        // Same language key as AppUpdateTask: en_US gives EN.
        String lang = activity.getResources().getConfiguration().locale.toString().substring(0, 2).toUpperCase();
        int[] appIds = AppDatabase.getRecommendedAppIds(activity, AppRecord.getAppId(activity) + 4096, lang);
        if (appIds == null)
            return null;
        File dir = activity.getDir("apps4u", Context.MODE_PRIVATE);
        for (int id : appIds) {
            File file = new File(dir, "pic" + (id + 4096));
            packageName = AppDatabase.getPackage(activity, id);
            if (file.exists() && packageName != null) {
                Bitmap picture = BitmapFactory.decodeFile(file.getPath());
                if (picture != null)
                    return picture;
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap picture) {
        onLoaded(picture == null ? null : new Interstitial(activity, picture, packageName), align);
    }

    public abstract void onLoaded(Interstitial interstitial, boolean align);
}
