/*
 * Abstract type without members, usable only as a supertype or reference.
 */
package app.compat;

public abstract class AbstractHolder22 {
}
