/*
 * Holds one integer constant, value, in an abstract holder class.
 */
package app.res;

public abstract class DrawableIds {
    public static final int
        value = 2131165288;
}
