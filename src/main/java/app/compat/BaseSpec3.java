/*
 * Empty abstract class with no state, methods or explicit constructor.
 */
package app.compat;

public abstract class BaseSpec3 {

}
