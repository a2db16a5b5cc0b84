/*
 * An interface with no methods, giving implementers no behaviour.
 */
package app.compat;

public interface MarkerInterface {
}
