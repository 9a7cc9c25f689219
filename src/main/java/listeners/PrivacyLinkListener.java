package listeners;

import android.view.View;

import com.rennenia.sensors.activity.MainActivity;

/** The privacy dialog's short link: hands the click to MainActivity.onPrivacyLinkClick. */
public final class PrivacyLinkListener implements View.OnClickListener {
    public final MainActivity activity;

    public PrivacyLinkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onPrivacyLinkClick(this.activity, view);
    }
}
