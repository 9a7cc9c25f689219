/*
 * Click handler for a rotating banner image; it keeps the banner index that was showing when it
 * was attached and passes it to BannerRotationTask.onBannerClick.
 */
package app.ads;

import android.view.View;

public final class BannerItemClickListener implements View.OnClickListener
{
    public final BannerRotationTask task;
    public final int index;

    public BannerItemClickListener(BannerRotationTask bannerRotationTask, int clickIndex) {
        this.task = bannerRotationTask;
        this.index = clickIndex;
    }

    @Override
    public final void onClick(View view)
    {
        BannerRotationTask.onBannerClick(task, index, view);
    }
}
