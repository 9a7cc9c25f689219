package app.consent;

/**
 * Title and colour of the bar heading the consent dialog, so it matches the screen's toolbar.
 */
public class ToolbarConfig {
    public final String title;
    public final int color;

    public ToolbarConfig(String title, int color) {
        this.title = title;
        this.color = color;
    }
}
