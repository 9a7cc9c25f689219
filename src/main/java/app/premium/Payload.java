package app.premium;

/** A container for a text and an optional detail. */
public class Payload {
    public String text;
    /**
     * Stays null unless a caller assigns it; the constructor sets only text.
     */
    public String detail;

    public Payload(String text) {
        this.text = text;
    }
}
