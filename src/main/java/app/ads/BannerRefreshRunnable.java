/*
 * Runnable that BannerRotationTask.run posts to the UI thread; each run calls showBanner to
 * refresh or advance the displayed banner.
 */
package app.ads;

public final class BannerRefreshRunnable implements Runnable
{
    public final BannerRotationTask task;

    public BannerRefreshRunnable(BannerRotationTask bannerRotationTask) {
        this.task = bannerRotationTask;
    }

    @Override
    public final void run()
    {
        BannerRotationTask.showBanner(task);
    }
}
