/*
 * Declares the targets that small function objects call with their argument. Most are static entry
 * points that forward to an instance or functional method, so a caller holding only the owner and
 * the argument can still reach that method. ItemRecord is an empty marker type, passed along by
 * applyAll, ContentLoader and RecordHandler.
 */
package app.compat

import android.location.Location
import java.util.function.Function

// What the function objects BoundDoubleFunction, CompositeFunction, ContentTransformer,
// SectionTransformer, ResultMapper, ValueMapper and LocationConsumer hand their argument to.

interface ItemRecord

fun interface LocationReceiver {
    fun accept(location: Location)
}

object ValueFunctions {
    /** The bound value, whatever the argument. */
    @JvmStatic
    fun passThroughValueFor(value: Double, argument: Double?): Any = value
}

/**
 * applyAll runs each function once, first to third, so any side effects happen in that order; the
 * returned list keeps null results.
 */
object DynamicColor {
    /** The three functions' results for one record, in order. */
    @JvmStatic
    fun applyAll(first: Function<in ItemRecord, *>, second: Function<in ItemRecord, *>, third: Function<in ItemRecord, *>, record: ItemRecord): Any =
        listOf(first.apply(record), second.apply(record), third.apply(record))
}

abstract class ContentLoader {
    abstract fun transformContent(record: ItemRecord): Any?
    abstract fun transformSection(record: ItemRecord): Any?

    companion object {
        // These companion functions only call the owner's matching abstract method with the same
        // record.
        @JvmStatic
        fun transformContent(owner: ContentLoader, record: ItemRecord) = owner.transformContent(record)

        @JvmStatic
        fun transformSection(owner: ContentLoader, record: ItemRecord) = owner.transformSection(record)
    }
}

abstract class RecordHandler {
    abstract fun mapValue(record: ItemRecord): Any?

    companion object {
        @JvmStatic
        fun mapValue(handler: RecordHandler, record: ItemRecord) = handler.mapValue(record)
    }
}

fun interface MappingContext {
    fun lightToneFor(item: MappedItem): Any?
}

open class MappedItem {
    companion object {
        /**
         * Forwards to the context's lightToneFor with the item unchanged.
         */
        @JvmStatic
        fun lightToneFor(source: MappingContext, item: MappedItem) = source.lightToneFor(item)
    }
}
