/*
 * A concrete class with only a public no-argument constructor and no state.
 */
package app.compat;

public class EmptyBase {
    public EmptyBase() {
    }
}
