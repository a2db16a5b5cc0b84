/*
 * Abstract class declaring no fields or methods; it holds no number itself.
 */
package app.compat;

public abstract class BaseNumberHolder {
}
