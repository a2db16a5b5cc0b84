/*
 * Abstract class with no members, serving only as a type to extend.
 */
package app.compat;

public abstract class AbstractSpec {
}
