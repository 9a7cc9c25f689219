/*
 * Describes the side menu header. The Builder takes a context, an icon resource and a title
 * resource and starts with defaults: a primary-colour background, white text and size -1. The
 * optional setters return the builder so calls can be chained. build hands the builder to the
 * private constructor, which resolves the icon and title at that moment and copies every value
 * into final fields. A built item therefore never changes, even if the builder is set again later.
 */
package app.sidemenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.rennenia.sensors.R;

/**
 * Content of the side menu header: icon, title and colours. A text size of -1 keeps the size the
 * header layout sets.
 */
public class SideMenuHeaderItem {
    private final Drawable icon;
    private final String title;
    private final int backgroundColor;
    private final int textColor;
    private final float textSize;

    private SideMenuHeaderItem(Builder builder) {
        // The drawable and the string are looked up here through the builder's context. A
        // different locale or theme needs a new build to take effect.
        icon = ContextCompat.getDrawable(builder.context, builder.iconRes);
        title = builder.context.getString(builder.titleRes);
        backgroundColor = builder.backgroundColor;
        textColor = builder.textColor;
        textSize = builder.textSize;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public static class Builder {
        private final Context context;
        private final int iconRes;
        private final int titleRes;
        private int backgroundColor;
        private int textColor = Color.WHITE;
        private float textSize = -1;

        public Builder(Context context, int iconRes, int titleRes) {
            this.context = context;
            this.iconRes = iconRes;
            this.titleRes = titleRes;
            // The default background comes from the context's resources when the Builder is
            // created, not when build runs.
            backgroundColor = ContextCompat.getColor(context, R.color.exa_primary_color);
        }

        public Builder setBackgroundColor(int color) {
            backgroundColor = color;
            return this;
        }

        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        /**
         * In pixels.
         */
        public Builder setTextSize(float size) {
            // The size is not checked. Passing -1 again brings back the layout's own size.
            textSize = size;
            return this;
        }

        /**
         * Each call makes a new item, so one builder can produce several headers with the same
         * settings.
         */
        public SideMenuHeaderItem build() {
            return new SideMenuHeaderItem(this);
        }
    }
}
