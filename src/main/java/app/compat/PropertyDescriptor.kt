package app.compat

import kotlin.reflect.KCallable as CallableDescriptor
import kotlin.reflect.KFunction as FunctionDescriptor

/**
 * Represents a property (val or var).
 */
interface PropertyDescriptor<out V> : CallableDescriptor<V> {
    /**
     * `true` if this property is a `const val`.
     */
    val isConst: Boolean

    /**
     * `true` if this property is a `lateinit var`.
     */
    val isLateinit: Boolean

    /**
     * Base type of the accessors of this property.
     */
    interface BaseAccessor<out V>

    /**
     * A getter is both an accessor of the property and a function descriptor with the same value
     * type.
     */
    interface PropertyGetter<out V> : BaseAccessor<V>, FunctionDescriptor<V>
}
