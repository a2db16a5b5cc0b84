package app.compat;

import j$.util.function.Function$_CC;

import java.util.function.Function;

/**
 * Captures one double at construction and pairs it with each Double argument through
 * ValueFunctions.
 */
public final class BoundDoubleFunction implements Function {
    public final double mValue;

    public BoundDoubleFunction(double d) {
        this.mValue = d;
    }

    public Function andThen(Function function) {
        return Function$_CC.$default$andThen(this, function);
    }

    @Override
    public final Object apply(Object defendant) {
        // The argument must be a Double or null; any other type throws ClassCastException.
        return ValueFunctions.passThroughValueFor(this.mValue, (Double) defendant);
    }

    public Function compose(Function function) {
        return Function$_CC.$default$compose(this, function);
    }
}
