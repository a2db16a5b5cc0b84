package app.compat;

/**
 * Combines two inputs into a result.
 */
public interface Combiner<TInput, TResult> {

    /**
     * Both inputs share one type.
     */
    TResult combine(TInput a, TInput b);

}
