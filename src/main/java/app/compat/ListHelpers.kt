/*
 * Named wrappers, grouped in objects, over kotlin.collections and java.util.Collections. Most
 * forward to one standard call, so behaviour on empty input, bounds and copying is that call's.
 * The exceptions are the throwing removeFirstItem and removeLastItem, the cast-based minItem,
 * toIntArray's manual unboxing, and the mask-driven defaults of appendJoinTo, joinToText and
 * binarySearch, which all decode bits through the private bit helper.
 */
package app.compat

import java.util.Collections

// The helpers that ListUtilsKt's functions forward to, on the standard library's collection functions.
// The mask of appendJoinTo/joinToText/binarySearch marks the arguments left at their defaults
// (bit n: value parameter n).

typealias ItemSequence<T> = Sequence<T>
typealias IntSpan = IntRange

/**
 * Tests bit n of the receiver; `and` binds tighter than `!=`, so 6.bit(1) is (6 and 2) != 0, which
 * is true, while 6.bit(0) is false.
 */
private fun Int.bit(n: Int) = this and (1 shl n) != 0

object CollectionPredicates {
    fun <T> addAllItems(collection: MutableCollection<in T>, iterable: Iterable<T>) = collection.addAll(iterable)
    fun <T> addAllArray(collection: MutableCollection<in T>, array: Array<out T>) = collection.addAll(array)
    fun <T> allMatching(iterable: MutableIterable<T>, f: SingleArgFunction<T, Boolean>) = iterable.all(f)
    fun <T> anyMatching(list: MutableList<T>, f: SingleArgFunction<T, Boolean>) = list.any(f)
    /**
     * An empty list raises NoSuchElementException with a message rather than removeAt's
     * IndexOutOfBoundsException; otherwise the removed element is returned.
     */
    fun <T> removeFirstItem(list: MutableList<T>): T = if (list.isEmpty()) throw NoSuchElementException("List is empty.") else list.removeAt(0)
    fun <T> removeLastItem(list: MutableList<T>): T = if (list.isEmpty()) throw NoSuchElementException("List is empty.") else list.removeAt(list.size - 1)
    /**
     * A Collection comes back as the same object, not a copy; any other Iterable is read once into
     * a new List.
     */
    fun <T> asCollection(iterable: Iterable<T>): Collection<T> = iterable as? Collection<T> ?: iterable.toList()
}

object CollectionsBase {
    fun <T> hasItems(iterable: Iterable<T>) = iterable.any()
    fun <T> indexRange(iterable: Iterable<T>): ItemSequence<T> = iterable.asSequence()
    fun <T> containsItem(iterable: Iterable<T>, t: T) = iterable.contains(t)
    fun <T> copyToList(iterable: Iterable<T>) = iterable.toMutableList()
    fun <T> dropItems(list: List<T>, n: Int) = list.drop(n)
    fun <T> lastItem(list: List<T>) = list.last()
    fun <T> lastItemSafe(list: List<T>) = list.lastOrNull()
    /**
     * Gives null for any n outside 0..lastIndex, negative values included, rather than throwing.
     */
    fun <T> elementAt(list: List<T>, n: Int) = list.getOrNull(n)
    fun <T> indexOfItem(list: List<T>, t: T) = list.indexOf(t)
    fun <T> firstItemSafe(list: List<T>) = list.firstOrNull()
    fun <T> lastItemOrNull(list: List<T>) = list.lastOrNull()
    fun <T : Comparable<T>> maxItem(iterable: Iterable<T>) = iterable.maxOrNull()
    /**
     * Elements are cast to Comparable only when compared, so a non-Comparable one throws
     * ClassCastException at that point; an empty iterable gives null and a lone element is
     * returned uncompared.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> minItem(iterable: Iterable<T>) = iterable.minWithOrNull { a, b -> (a as Comparable<T>).compareTo(b) }
    fun <T> plusItems(collection: Collection<T>, iterable: Iterable<T>) = collection + iterable
    fun <T> plusItem(collection: Collection<T>, t: T) = collection.plusElement(t)
    fun <T : Any> distinctItems(iterable: Iterable<T>) = iterable.distinct()
    fun <T> randomItem(list: List<T>) = list.random()
    fun <T> reversedItems(iterable: Iterable<T>) = iterable.reversed()
    fun <T> sortedItems(iterable: Iterable<T>, comparator: Comparator<in T>) = iterable.sortedWith(comparator)
    fun <T> takeItems(iterable: Iterable<T>, n: Int) = iterable.take(n)
    fun <T> copyCollectionToList(collection: Collection<T>) = collection.toList()
    fun <T> toListFrom(iterable: Iterable<T>) = iterable.toList()
    fun <T> toSetCopy(iterable: Iterable<T>) = iterable.toSet()
    /**
     * Keeps the first occurrence in encounter order: [3, 1, 3, 2] gives {3, 1, 2}.
     */
    fun <T> toLinkedSet(iterable: Iterable<T>): Set<T> = iterable.toCollection(LinkedHashSet())
    fun <T, R> zipItems(iterable: Iterable<T>, iterable2: Iterable<R>) = iterable.zip(iterable2)

    fun toIntArray(collection: Collection<Int>): IntArray {
        val result = IntArray(collection.size)
        var i = 0
        for (v in collection) result[i++] = v
        return result
    }

    /**
     * A set bit replaces an argument with joinTo's default: 1 separator ", ", 2 prefix "", 3
     * postfix "", 4 limit -1, 5 truncated "...", 6 transform null. Example: mask 0b10010 uses ", "
     * and no limit but keeps the other arguments as given.
     */
    fun <T, A : Appendable> appendJoinTo(
        iterable: Iterable<T>, a: A, separator: CharSequence, prefix: CharSequence, postfix: CharSequence,
        limit: Int, truncated: CharSequence, transform: SingleArgFunction<T, CharSequence>?, mask: Int, marker: Any?,
    ): A = iterable.joinTo(
        a, if (mask.bit(1)) ", " else separator, if (mask.bit(2)) "" else prefix, if (mask.bit(3)) "" else postfix,
        if (mask.bit(4)) -1 else limit, if (mask.bit(5)) "..." else truncated, if (mask.bit(6)) null else transform,
    )

    /**
     * joinToString's parameters begin one place earlier than joinTo's, which has the buffer first,
     * so shifting left by one lines the bits up. A joinToText mask of 1, with the separator
     * defaulted, becomes 2, which is bit 1 in appendJoinTo.
     */
    fun <T> joinToText(
        iterable: Iterable<T>, separator: CharSequence, prefix: CharSequence, postfix: CharSequence,
        limit: Int, truncated: CharSequence, transform: SingleArgFunction<T, CharSequence>?, mask: Int, marker: Any?,
    ): String = appendJoinTo(iterable, StringBuilder(), separator, prefix, postfix, limit, truncated, transform, mask shl 1, marker).toString()
}

object EmptyLists {
    fun <T> immutableCopy(list: List<T>) = list.toList()
    fun <T> emptyItems() = emptyList<T>()
    fun <T> listOfCapacity(i: Int): MutableList<T> = ArrayList(i)
    fun <T> singletonItems(t: T): List<T> = Collections.singletonList(t)
}

object ListBuilders {
    /**
     * Bit 1 searches from 0 and bit 2 up to list.size, so mask 6 searches the whole list. The
     * range must be sorted; a miss returns -(insertion point) - 1.
     */
    fun <T : Comparable<T>> binarySearch(list: List<T?>, element: T?, fromIndex: Int, toIndex: Int, mask: Int, marker: Any?) =
        list.binarySearch(element, if (mask.bit(1)) 0 else fromIndex, if (mask.bit(2)) list.size else toIndex)
    fun <T> blankList() = emptyList<T>()
    fun collectionView(collection: Collection<*>): IntSpan = collection.indices
    fun lastIndex(list: List<*>) = list.lastIndex
    fun <T> listOfItems(vararg items: T) = listOf(*items)
    fun <T> mutableListOf(vararg items: T): MutableList<T> = ArrayList(items.asList())
    fun <T> arrayListOf(vararg items: T): List<T> = ArrayList(items.asList())
    /**
     * Copying before wrapping means later changes to list do not show through the returned view.
     */
    fun <T> unmodifiableCopy(list: List<T>): List<T> = Collections.unmodifiableList(ArrayList(list))

    /** A count past Int.MAX_VALUE. */
    fun reset(): Unit = throw ArithmeticException("Count overflow has happened.")

    /** An index past Int.MAX_VALUE. */
    fun resetIndex(): Unit = throw ArithmeticException("Index overflow has happened.")
}

object IntCollections {
    /** The size of a collection; [default] for other iterables. */
    fun countItems(iterable: Iterable<*>, default: Int) = if (iterable is Collection<*>) iterable.size else default
}

object ListSorting {
    fun <T : Comparable<T>> sortItems(list: MutableList<T>) = list.sort()
    fun <T> sortItemsWith(list: MutableList<T>, comparator: Comparator<in T>) = list.sortWith(comparator)
}
