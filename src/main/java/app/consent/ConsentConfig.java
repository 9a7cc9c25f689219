package app.consent;

/**
 * What the consent dialog says above its choices.
 */
public class ConsentConfig {
    public final String message;

    public ConsentConfig(String message) {
        this.message = message;
    }
}
