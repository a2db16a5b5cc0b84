/*
 * Empty abstract class; it cannot be instantiated and adds no behavior.
 */
package app.compat;

public abstract class AbstractHolder2 {

}
