/*
 * Declares small interfaces and classes that carry only the members their callers use: animation
 * factories, swipe results, expandable list callbacks, rect fitting, locale list wrappers, SQL and
 * converter hooks, and text validators. DeflaterTrailer holds a fixed byte string decoded once.
 * The two LocaleListDelegate classes put a plain locale array and the platform LocaleList behind
 * one interface. TaskQueue runs blocks one at a time on the main thread, and TransitionMath
 * interpolates over part of a progress range.
 */
package app.compat

import android.content.Context
import android.graphics.RectF
import android.os.LocaleList
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import okio.ByteString.Companion.decodeHex

// Small types that the library copies in app.compat call, with only the members they use.

interface AnimationSource

interface AnimationFactory : AnimationSource {
    fun createDefault(holder: RecyclerView.ViewHolder, containerWidth: Int, duration: Int): BaseSettings2
    fun createWithOffset(holder: RecyclerView.ViewHolder, containerWidth: Int, offsetX: Int, duration: Int): BaseSettings2
}

/** The action a finished swipe performs, by its type code. */
abstract class BaseSettings2(@JvmField val resultAction: Int)

interface ContextListener {
    fun runWithContext(context: Context)
}

/** Receives what a [DelegatingContinuation] resumes with. */
class ContinuationHelper {
    var function: ContinuationBlock? = null
    var continuation: Continuation<Any?>? = null
    var result: Result<Any?>? = null
}

fun interface DateChangeCallback {
    fun onChange()
}

/** The raw-deflate block that ends a flushed deflate stream. */
object DeflaterTrailer {
    /**
     * Decoded once at class load; every call returns the same immutable ByteString.
     */
    private val TRAILER = "000000ffff".decodeHex()
    fun trailer() = TRAILER
}

interface ExpandableCallbacks<GVH : RecyclerView.ViewHolder, CVH : RecyclerView.ViewHolder> {
    fun getGroupChildCount(groupPosition: Int): Int
    fun getChildViewType(groupPosition: Int, childPosition: Int): Int
    fun bindGroup(holder: GVH, groupPosition: Int, flatPosition: Int, payloadType: Int)
    fun bindGroupWithPayloads(holder: RecyclerView.ViewHolder, groupPosition: Int, flatPosition: Int, payloadType: Int, payloads: MutableList<Any>)
    fun canExpandGroupWithPayload(groupPosition: Int, isCurrentlyExpanded: Boolean, payload: Any?): Boolean
    fun bindChild(holder: CVH, groupPosition: Int, childPosition: Int)
    fun bindChildWithPayloads(holder: RecyclerView.ViewHolder, groupPosition: Int, childPosition: Int, payloads: MutableList<Any>)
    fun canExpandChildWithPayload(groupPosition: Int, isCurrentlyExpanded: Boolean, payload: Any?): Boolean
    fun isSwipeable(flatPosition: Int): Boolean
}

/** Start and end scale and size of two rects fitted to each other. */
class FitResult(
    @JvmField val scaleFirst: Float, @JvmField val scaleSecond: Float,
    @JvmField val widthFirst: Float, @JvmField val heightFirst: Float,
    @JvmField val widthSecond: Float, @JvmField val heightSecond: Float,
)

interface FitStrategy {
    fun computeFit(fitValue: Float, min: Float, max: Float, boundsW: Float, boundsH: Float, viewportW: Float, viewportH: Float): FitResult
    fun adjustRect(rect: RectF, fraction: Float, fitResult: FitResult)
    fun isOverflowing(fitResult: FitResult): Boolean
}

abstract class IntRangeBase(private val first: Int, private val last: Int, val step: Int) {
    fun firstValue() = first
    fun lastValue() = last
}

abstract class ItemAnimationInfo {
    abstract fun getHolder(): RecyclerView.ViewHolder?
    abstract fun clear(holder: RecyclerView.ViewHolder?)
}

interface LocaleListDelegate {
    fun get(index: Int): Locale?
    fun isEmpty(): Boolean
    fun size(): Int
    fun toLanguageTags(): String
    fun getLocaleList(): Any?
}

/** Locale list for devices without [LocaleList]: the given locales without repeats. */
class LocaleListBackport(locales: Array<out Locale>) : LocaleListDelegate {
    /**
     * distinct keeps the first occurrence of each locale, in order: [en, fr, en] becomes [en, fr].
     */
    private val list = locales.distinct()
    /**
     * An index out of range gives null rather than an exception.
     */
    override fun get(index: Int) = list.getOrNull(index)
    override fun isEmpty() = list.isEmpty()
    override fun size() = list.size
    /**
     * Example: the locales en-US and fr give "en-US,fr".
     */
    override fun toLanguageTags() = list.joinToString(",") { it.toLanguageTag() }
    /**
     * No platform LocaleList backs this list, so there is none to return.
     */
    override fun getLocaleList(): Any? = null
    /**
     * Equality compares the deduplicated lists, so inputs that differ only in repeats are equal.
     */
    override fun equals(other: Any?) = other is LocaleListBackport && list == other.list
    override fun hashCode() = list.hashCode()
    override fun toString() = list.toString()
}

class PlatformLocaleList(private val list: LocaleList) : LocaleListDelegate {
    override fun get(index: Int): Locale? = list.get(index)
    override fun isEmpty() = list.isEmpty
    override fun size() = list.size()
    override fun toLanguageTags(): String = list.toLanguageTags()
    /**
     * Returns the wrapped platform list, where the backport returns null.
     */
    override fun getLocaleList(): Any = list
    override fun equals(other: Any?) = other is PlatformLocaleList && list == other.list
    override fun hashCode() = list.hashCode()
    override fun toString() = list.toString()
}

interface LongConverter {
    fun toMillis(value: Any?, context: ConverterContext?): Long
}

interface SqlQuery {
    fun getSql(): String
    fun bind(statement: SqlProgram)
}

/** Runs the blocks given to it in order, switching to the main thread where the context needs it. */
class TaskQueue {
    private val queue = ArrayDeque<Runnable>()
    /**
     * True while run's loop is emptying the queue. A block that enqueues another block while it
     * runs gets that block appended rather than run nested inside itself.
     */
    private var draining = false

    fun canRun() = true

    fun enqueue(context: CoroutineContext, block: Runnable) {
        // Main.immediate needs no dispatch on the main thread, so the block runs at once there;
        // from any other thread it is posted to the main thread first.
        val main = Dispatchers.Main.immediate
        if (main.isDispatchNeeded(context)) main.dispatch(context) { run(block) } else run(block)
    }

    private fun run(block: Runnable) {
        queue.addLast(block)
        if (draining) return
        draining = true
        try {
            // Blocks run in the order they were added; a block added during the loop runs in this
            // same loop, after the current block.
            while (true) (queue.removeFirstOrNull() ?: break).run()
        } finally {
            draining = false
        }
    }
}

object TransitionMath {
    /** Interpolates from [start] to [end] as [fraction] runs from [startFraction] to [endFraction]. */
    @JvmStatic
    fun lerp(start: Float, end: Float, startFraction: Float, endFraction: Float, fraction: Float, allowOvershoot: Boolean): Float {
        // With overshoot allowed and fraction outside 0..1, the sub-range is ignored and the line
        // is extended over the whole 0..1 span: from 0 to 10, fraction 1.5 gives 15.
        if (allowOvershoot && (fraction < 0f || fraction > 1f)) return start + fraction * (end - start)
        if (fraction < startFraction) return start
        if (fraction > endFraction) return end
        // Example: start 0, end 10, range 0.2 to 0.6 and fraction 0.4 give 0 + (0.2 / 0.4) × 10 =
        // 5.
        return start + (fraction - startFraction) / (endFraction - startFraction) * (end - start)
    }
}

interface TypeConverter {
    fun getSupportedType(): Class<*>
}

class UrlHolder(@JvmField val context: Context, @JvmField val url: CharSequence)

/**
 * Each nested type has a single method, so callers can pass either one as a lambda.
 */
object ValidatorCompat {
    fun interface TextFixer {
        fun fixText(invalidText: CharSequence?): CharSequence?
    }

    fun interface TextChecker {
        fun isValid(text: CharSequence?): Boolean
    }
}
