/*
 * Adapts a static RecordHandler call to the raw Function interface, keeping the handler in a
 * public final field. andThen and compose only delegate to the interface defaults.
 */
package app.compat;

import java.util.function.Function;

/**
 * Function that hands each ItemRecord, together with the bound handler, to RecordHandler.mapValue.
 */
public final class ValueMapper implements Function {
    public final RecordHandler handler;

    public ValueMapper(RecordHandler handler) {
        this.handler = handler;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    @Override
    public final Object apply(Object record) {
        // An argument that is not an ItemRecord throws ClassCastException before mapValue runs.
        return RecordHandler.mapValue(handler, (ItemRecord) record);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
