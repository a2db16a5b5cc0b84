/*
 * Declares an empty abstract class that defines no state or methods.
 */
package app.compat;

public abstract class AbstractPresenter {
}
