/*
 * Empty abstract base type with no members; subclasses inherit only the type.
 */
package app.compat;

public abstract class AbstractSerializer {
}
