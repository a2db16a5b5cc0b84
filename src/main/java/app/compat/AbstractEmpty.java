/*
 * Abstract class with no members; subclasses inherit nothing beyond Object.
 */
package app.compat;

public abstract class AbstractEmpty {
}
