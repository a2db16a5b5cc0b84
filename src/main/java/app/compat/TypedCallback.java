/*
 * Generic interface with type parameter T and no methods.
 */
package app.compat;

public interface TypedCallback<T> {
}
