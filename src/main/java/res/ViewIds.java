package res;

/**
 * Ids of base_layout views that classes outside the app package look up.
 */
public final class ViewIds {
    // RelativeLayout that the house banners (BannerRotationTask) are shown in
    public static final int bannerContainer = com.rennenia.sensors.R.id.banner_container;
}
