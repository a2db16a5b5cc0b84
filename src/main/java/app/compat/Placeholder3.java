/*
 * Final class with no fields and only an empty public constructor.
 */
package app.compat;

public final class Placeholder3 {
    public Placeholder3() {
    }
}
