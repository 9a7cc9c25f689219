/*
 * Checked exception with no fields or constructors of its own.
 */
package app.ads2;

public class AdsException extends Exception {
}
