/*
 * Declares an empty abstract class; only its subclasses can be instantiated.
 */
package app.compat;

public abstract class BaseComponent {
}
