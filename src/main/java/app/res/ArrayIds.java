/*
 * Holds one integer constant, value, in an abstract holder class.
 */
package app.res;

public abstract class ArrayIds {
    public static final int
        value = 2130968940;
}
