/*
 * Connects the premium feature to an Activity. attach stores the Activity, onResume asks it to
 * refresh its premium state when it is a PremiumActivity, and handleCallback answers at once with
 * a null payload. The event and activity-result hooks do nothing.
 */
package app.premium;

import android.app.Activity;
import android.content.Intent;

import com.rennenia.sensors.activity.PremiumActivity;

    /** Premium hooks */
    public class PremiumActivityHook extends ActivityHook {
        Activity activity;

        @Override
        public void handleEvent(Payload p, Event event) {

        }

        @Override
        public void handleCallback(Payload p, ResultCallback callback) {
            if (callback != null) {
                // The callback receives null rather than a Payload.
                callback.onResult(null);
            }
        }

        @Override
        public void attach(Activity activity) {
            // Must run before onResume; until then activity is null, the instanceof check fails
            // and onResume does nothing.
            this.activity = activity;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onResume() {
            if (activity instanceof PremiumActivity) {
                ((PremiumActivity) activity).refreshPremiumState();
            }
        }
    }
