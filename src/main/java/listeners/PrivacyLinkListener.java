package listeners;

import android.view.View;

import com.rennenia.sensors.activity.MainActivity;

/** The privacy dialog's short link: hands the click to MainActivity.onSensorButtonClick. */
public final class PrivacyLinkListener implements View.OnClickListener {
    public final MainActivity activity;

    public PrivacyLinkListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        MainActivity.onSensorButtonClick(this.activity, view);
    }
}
