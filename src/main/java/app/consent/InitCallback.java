package app.consent;

/**
 * Told by ConsentManager when a step of the consent flow has finished.
 */
public interface InitCallback {
    void onComplete();
}
