package app.sidemenu;

import android.content.Context;

import com.rennenia.sensors.R;

/**
 * One side menu entry: its icon, its title and whether it is a promo entry. Promo entries are
 * highlighted in the list.
 */
public class SideMenuItem {
    private final int iconRes;
    private final String title;
    private final boolean promo;

    private SideMenuItem(int iconRes, String title, boolean promo) {
        this.iconRes = iconRes;
        this.title = title;
        this.promo = promo;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getTitle() {
        return title;
    }

    public boolean isPromo() {
        return promo;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        private boolean promo;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
        }

        /**
         * The share entry: share icon and share title.
         */
        public static Builder forShare(Context context) {
            return new Builder(context, R.drawable.ic_menu_share, R.string.scoreoid_actions_share);
        }

        public Builder setPromo(boolean promo) {
            this.promo = promo;
            return this;
        }

        public SideMenuItem build() {
            return new SideMenuItem(iconRes, context.getString(titleRes), promo);
        }
    }
}
