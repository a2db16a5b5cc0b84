/*
 * Final class holding no state, with just an empty public constructor.
 */
package app.compat;

public final class EmptyHolder3 {
    public EmptyHolder3() {}
}
