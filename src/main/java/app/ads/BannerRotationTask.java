/*
 * Rotates banner images inside the activity's banner container. run either tears down the
 * manager's timer, when the activity is gone or the task is stopped, or posts a
 * BannerRefreshRunnable so that showBanner changes views on the UI thread. showBanner creates the
 * ImageView once, advances the static ConsentManager.bannerIndex when the display time is up, and
 * attaches a BannerItemClickListener whose clicks reach onBannerClick.
 */
package app.ads;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import res.ViewIds;

class BannerRotationTask extends ConsentManager.RotationTask {
    final ConsentManager manager;

    BannerRotationTask(ConsentManager consentManager) {
        // RotationTask is an inner class of ConsentManager, so the enclosing instance must be
        // supplied through this qualified super call.
        consentManager.super();
        this.manager = consentManager;
    }

    /**
     * Runs the clicked banner's action first, then logs a BannerClick event with its label only
     * when analytics is set; index is the wrapped position chosen in showBanner.
     */
    public static void onBannerClick(BannerRotationTask task, int index, View view) {
        task.manager.banners.get(index).action.run();
        if (task.manager.analytics != null) {
            task.manager.analytics.sendEvent("ExaAds", "BannerClick", task.manager.banners.get(index).label, 1L);
        }
    }

    public static void showBanner(BannerRotationTask task) {
        RelativeLayout container;
        Activity activity = task.manager.activity;
        if (activity != null) {
            container = (RelativeLayout) activity.findViewById(ViewIds.bannerContainer);
        } else {
            container = null;
        }
        if (container != null) {
            // The ImageView is created and added only once; later calls reuse manager.bannerView.
            if (task.manager.bannerView == null) {
                ImageView imageView = new ImageView(task.manager.activity);
                task.manager.bannerView = imageView;
                imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                container.addView(task.manager.bannerView);
                task.manager.bannerView.setVisibility(View.VISIBLE);
            }
            try {
                // move on to the next banner once the current one has been shown for 27 seconds
                if (ConsentManager.bannerIndex < 0 || task.manager.lastBannerSwitchTime < 0) {
                    // With no switch time recorded yet, or a negative index, the index advances at
                    // once (e.g. -1 becomes 0) and timing starts.
                    ConsentManager.bannerIndex++;
                    task.manager.lastBannerSwitchTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - task.manager.lastBannerSwitchTime + task.manager.bannerTimeOffset >= ConsentManager.BANNER_TIME) {
                    ConsentManager.bannerIndex++;
                    task.manager.lastBannerSwitchTime = System.currentTimeMillis();
                }
                // The offset only shifts this one elapsed-time check, so it is cleared after use.
                task.manager.bannerTimeOffset = 0L;
                // Wraps the ever-growing index, e.g. index 4 with 3 banners shows banner 1; an
                // empty list throws here and is caught below.
                int i = ConsentManager.bannerIndex % task.manager.banners.size();
                task.manager.bannerView.setImageResource(task.manager.banners.get(i).imageResId);
                // A fresh listener each time, so a click always refers to the banner now shown.
                task.manager.bannerView.setOnClickListener(new BannerItemClickListener(task, i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void run() {
        if (this.manager.activity == null || isStopped()) {
            if (this.manager.bannerTimer != null) {
                try {
                    this.manager.bannerTimer.cancel();
                    this.manager.bannerTimer.purge();
                    this.manager.bannerTimer = null;
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }
        } else {
            // Views may only be changed on the UI thread, so the refresh is posted there.
            this.manager.activity.runOnUiThread(new BannerRefreshRunnable(this));
        }
    }
}
