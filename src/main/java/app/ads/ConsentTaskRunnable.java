/*
 * Implements ConsentManager.ConsentTask so that running it calls ConsentManager.runConsentTask on
 * the captured manager.
 */
package app.ads;

public final class ConsentTaskRunnable implements ConsentManager.ConsentTask {
    public final ConsentManager manager;

    public ConsentTaskRunnable(ConsentManager consentManager) {
        this.manager = consentManager;
    }

    @Override
    public final void run() {
        ConsentManager.runConsentTask(this.manager);
    }
}
