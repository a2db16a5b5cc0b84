/*
 * Declares BaseMapper, an abstract class with no fields or methods.
 */
package app.compat;

public abstract class BaseMapper {
}
