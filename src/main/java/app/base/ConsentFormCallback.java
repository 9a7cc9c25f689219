package app.base;

import app.consent.InitCallback;

/**
 * Told when the consent state is known; hands over to BaseActivity.handleCallback, which ends in
 * onInitComplete.
 */
final class ConsentFormCallback implements InitCallback {
    final BaseActivity activity;

    ConsentFormCallback(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onComplete() {
        BaseActivity.handleCallback(activity, this);
    }
}
