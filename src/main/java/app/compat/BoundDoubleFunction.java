/*
 * Binds one double into a java.util.function.Function. Its apply method casts its argument to
 * Double and passes it, with the stored mValue, to ValueFunctions.passThroughValueFor.
 */
package app.compat;

import java.util.function.Function;

public final class BoundDoubleFunction implements Function {
    public final double mValue;

    public BoundDoubleFunction(double d) {
        this.mValue = d;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object defendant) {
        // Any argument that is not a Double fails the cast with ClassCastException.
        return ValueFunctions.passThroughValueFor(this.mValue, (Double) defendant);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
