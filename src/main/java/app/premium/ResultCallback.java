package app.premium;

/** A general purpose callback */
public interface ResultCallback {
    /**
     * The payload may be null; PremiumActivityHook always passes null.
     */
    void onResult(Payload p);
}
