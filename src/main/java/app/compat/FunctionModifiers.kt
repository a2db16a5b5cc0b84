package app.compat

import kotlin.Function as ReturningFunction
import kotlin.reflect.KCallable as CallableMember

/**
 * Defines the modifiers of a function.
 */
interface FunctionModifiers<out T> : CallableMember<T>, ReturningFunction<T> {
    /**
     * Returns `true` if this function has the 'suspend' modifier.
     */
    override val isSuspend: Boolean

    /**
     * Returns `true` if this function has the 'inline' modifier.
     */
    fun isInline(): Boolean

    /**
     * Returns `true` if this function has the 'infix' modifier.
     */
    fun isInfix(): Boolean

    /**
     * Returns `true` if this function has the 'operator' modifier.
     */
    fun isOperator(): Boolean

    /**
     * Returns `true` if this function has the 'external' modifier.
     */
    fun isExternal(): Boolean
}
