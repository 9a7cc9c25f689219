package config;

/**
 * The error that stopped the privacy options form, as ConsentManager.OnConsentFormDismissedListener
 * reports it (null when the form closed normally); PrivacyOptionsDismissedListener hands it to
 * MainActivity.onPrivacyOptionsDismissed, which reads nothing from it.
 */
public class FormError {
}
