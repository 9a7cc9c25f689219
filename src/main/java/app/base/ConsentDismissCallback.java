package app.base;

import app.consent.InitCallback;

/**
 * Told when the consent dialog or form has closed, so the activity can create its ads.
 */
final class ConsentDismissCallback implements InitCallback {
    final BaseActivity activity;

    ConsentDismissCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        activity.onCreateAds();
    }
}
