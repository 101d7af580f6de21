/*
 * Declares an abstract class with no members, so subclasses inherit nothing from it.
 */
package app.common;

public abstract class BaseMarker {
}
