package app.compat

/**
 * Contravariant inputs and a covariant result let a function over wider inputs stand in for one
 * over narrower inputs.
 */
public interface SixArgFunction<in P1, in P2, in P3, in P4, in P5, in P6, out R> : FunctionBase<R> {

    /**
     * Returns the value of the invocation: `R(P1, P2, P3, P4, P5, P6)`.
     */
    public operator fun invoke(a1: P1, a2: P2, a3: P3, a4: P4, a5: P5, a6: P6): R
}
