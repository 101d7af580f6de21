/*
 * Holds one boxed Boolean constant, ENABLED, set to true when the class initializes.
 */
package app.view;

public abstract class Flags {
    public static final Boolean ENABLED = true;
}
