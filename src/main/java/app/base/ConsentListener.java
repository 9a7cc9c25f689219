/*
 * Forwards ConsentManager events to a BaseActivity and reads or sets its package-private consent
 * flags. Loader show and hide are posted to the UI thread, and a banner-ready event rebuilds the
 * banner. When the dialog finishes with isReady, onAdsReady runs now only if the first onStart has
 * already passed; otherwise onStart runs it. A check 3000 ms later calls onAdsReady if
 * consentDialogDone is still false.
 */
package app.base;

import app.ads.ConsentManager;

import android.os.Handler;
import android.util.Log;
import android.view.View;

    class ConsentListener implements ConsentManager.Listener {
        final BaseActivity activity;

        ConsentListener(BaseActivity activity) {
            this.activity = activity;
        }

        // fallback in case the delayed consent finish was never handled
        public static void onConsentFinishSafety(ConsentListener listener) {
            BaseActivity activity = listener.activity;
            if (!activity.consentDialogDone) {
                activity.consentManager.setConsentDone(true);
                listener.activity.onAdsReady();
            }
            Log.d("Applib 268", "onConsentDialogFinish: safety circuit: onConsentDialogFinishCalled = " + listener.activity.consentDialogDone);
        }

        public static void dismissLoader(ConsentListener listener) {
            listener.activity.dismissLoader();
        }

        public static void showLoader(ConsentListener listener) {
            listener.activity.showLoader();
        }

        @Override
        public void onSplashShown() {
            activity.onSplashShown();
        }

        @Override
        public void onShowLoader() {
            activity.runOnUiThread(new ShowLoaderRunnable(ConsentListener.this));
        }

        @Override
        public void onBannerReady() {
            activity.initAdBanner();
            activity.onAdsLoaded();
        }

        @Override
        public void onHideLoader() {
            activity.runOnUiThread(new DismissLoaderRunnable(ConsentListener.this));
        }

        /**
         * A refusal sets consentPending, so the next onResume reopens the dialog; granting marks
         * consent done when a manager exists.
         */
        @Override
        public void onConsentResult(boolean granted) {
            activity.onConsentDone();
            if (!granted) {
                activity.consentPending = true;
                return;
            }
            if(activity.consentManager != null) {
                activity.consentManager.setConsentDone(true);
            }

        }

        @Override
        public void onConsentCancelled() {
            activity.consentPending = false;
            activity.onConsentDismissed();
        }

        @Override
        public void onConsentDialogFinish(boolean isReady) {
            // With isReady false everything completes at once, and consentDelayed is cleared so
            // onStart does not repeat it.
            if (isReady) {
                activity.consentDelayed = true;
                if (activity.onCreateFinished) {
                    activity.onAdsReady();
                    activity.consentDialogDone = true;
                }
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable(){
                    @Override
                    public void run() {
                        onConsentFinishSafety(ConsentListener.this);
                    }
                }, 3000);
            } else {
                activity.consentDelayed = false;
                activity.consentManager.setConsentDone(true);
                activity.onAdsReady();
                activity.consentDialogDone = true;

            }
            Log.d("Applib 268", "onConsentDialogFinish: isConsentDialogFinishedDelayed = " + activity.consentDelayed);

            // Re-applies the ads switched in by a banner load failure and makes them visible now
            // that the dialog is finished.
            if (activity.exaAdsActive) {
                activity.consentManager.setupExaAds(activity, activity.getConsentAdType());
                activity.consentManager.setBannerVisibility(View.VISIBLE);
            }

            if (activity.consentManager.needsRefresh())
                activity.initAdBanner();
        }
    }
