/*
 * Adapts ContentLoader.transformSection to java.util.function.Function. Each input is passed to it
 * together with the owning loader.
 */
package app.compat;

import java.util.function.Function;

public final class SectionTransformer implements Function {
    public final ContentLoader owner;

    public SectionTransformer(ContentLoader contentLoader) {
        this.owner = contentLoader;
    }

    public Function andThen(Function function) {
        return Function.super.andThen(function);
    }

    /**
     * The input is cast to ItemRecord, so any other type throws ClassCastException here.
     */
    public final Object apply(Object obj) {
        return ContentLoader.transformSection(this.owner, (ItemRecord) obj);
    }

    public Function compose(Function function) {
        return Function.super.compose(function);
    }
}
