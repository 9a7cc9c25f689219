package app.interstitial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import app.R;

/**
 * The house interstitial: a full-screen picture of a recommended app. A tap on the picture opens
 * the app's store page; the picture, the close button or back dismisses it.
 */
public class Interstitial extends Dialog {

    public Interstitial(final Activity activity, Bitmap picture, final String packageName) {
        super(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setContentView(R.layout.interstitial);
        ImageView image = (ImageView) findViewById(R.id.interstitial_image);
        image.setImageBitmap(picture);
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.config_app_store_url, packageName))));
                dismiss();
            }
        });
        findViewById(R.id.interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
