/*
 * Top-level collection helpers in which each function forwards its arguments unchanged to one of
 * CollectionPredicates, CollectionsBase, EmptyLists, ListBuilders, IntCollections or ListSorting
 * and returns that result as is. None of them adds checks, defaults or conversions of its own, so
 * behaviour on empty input or out-of-range indices is whatever the delegate does. Because these
 * are declared in app.compat, callers in the same package resolve names such as mutableListOf and
 * arrayListOf to these wrappers ahead of the standard library's default imports.
 */
package app.compat

/**
 * The in-projected target lets items of T be added to a collection of any supertype, for example
 * Strings into a MutableCollection of Any.
 */
fun <T> addAllItems(collection: MutableCollection<in T>, iterable: Iterable<T>): Boolean =
    CollectionPredicates.addAllItems(collection, iterable)

fun <T> addAllArray(collection: MutableCollection<in T>, array: Array<out T>): Boolean =
    CollectionPredicates.addAllArray(collection, array)

/**
 * The predicate is a SingleArgFunction, not a Kotlin lambda type, and the delegate receives it
 * unchanged.
 */
fun <T> allMatching(iterable: MutableIterable<T>, f2: SingleArgFunction<T, Boolean>): Boolean =
    CollectionPredicates.allMatching(iterable, f2)

fun <T> anyMatching(list: MutableList<T>, f2: SingleArgFunction<T, Boolean>): Boolean =
    CollectionPredicates.anyMatching(list, f2)

fun <T> removeFirstItem(list: MutableList<T>): T =
    CollectionPredicates.removeFirstItem(list)

fun <T> removeLastItem(list: MutableList<T>): T =
    CollectionPredicates.removeLastItem(list)

fun <T> hasItems(iterable: Iterable<T>): Boolean =
    CollectionsBase.hasItems(iterable)

fun <T> indexRange(iterable: Iterable<T>): ItemSequence<T> =
    CollectionsBase.indexRange(iterable)

fun <T> containsItem(iterable: Iterable<T>, t: T): Boolean =
    CollectionsBase.containsItem(iterable, t)

fun <T> copyToList(iterable: Iterable<T>): MutableList<T> =
    CollectionsBase.copyToList(iterable)

fun <T> dropItems(list: List<T>, n: Int): List<T> =
    CollectionsBase.dropItems(list, n)

fun <T> lastItem(list: List<T>): T =
    CollectionsBase.lastItem(list)

fun <T> lastItemSafe(list: List<T>): T? =
    CollectionsBase.lastItemSafe(list)

fun <T> elementAt(list: List<T>, n: Int): T? =
    CollectionsBase.elementAt(list, n)

fun <T> indexOfItem(list: List<T>, t: T): Int =
    CollectionsBase.indexOfItem(list, t)

/**
 * Every parameter, including mask and marker, must be passed explicitly because this wrapper
 * declares no defaults; all ten go to the delegate in the same order.
 */
fun <T, A : Appendable> appendJoinTo(
    iterable: Iterable<T>,
    a: A,
    charSequence: CharSequence,
    charSequence2: CharSequence,
    charSequence3: CharSequence,
    i: Int,
    charSequence4: CharSequence,
    f2: SingleArgFunction<T, CharSequence>?,
    mask: Int,
    marker: Any?
): A = CollectionsBase.appendJoinTo(iterable, a, charSequence, charSequence2, charSequence3,
    i, charSequence4, f2, mask, marker)

/**
 * Like appendJoinTo, this takes nine arguments with no defaults and passes them in the order
 * received.
 */
fun <T> joinToText(
    iterable: Iterable<T>,
    charSequence: CharSequence,
    charSequence2: CharSequence,
    charSequence3: CharSequence,
    i: Int,
    charSequence4: CharSequence,
    function1: SingleArgFunction<T, CharSequence>?,
    mask: Int,
    marker: Any?
): String = CollectionsBase.joinToText(iterable, charSequence, charSequence2, charSequence3,
    i, charSequence4, function1, mask, marker)

fun <T> firstItemSafe(list: List<T>): T? =
    CollectionsBase.firstItemSafe(list)

fun <T> lastItemOrNull(list: List<T>): T? =
    CollectionsBase.lastItemOrNull(list)

fun <T> immutableCopy(list: List<T>): List<T> =
    EmptyLists.immutableCopy(list)

fun <T : Comparable<T>> maxItem(iterable: Iterable<T>): T? =
    CollectionsBase.maxItem(iterable)

fun <T> plusItems(collection: Collection<T>, iterable2: Iterable<T>): List<T> =
    CollectionsBase.plusItems(collection, iterable2)

fun <T> emptyItems(): List<T> =
    EmptyLists.emptyItems()

fun <T> plusItem(collection: Collection<T>, t: T): List<T> =
    CollectionsBase.plusItem(collection, t)

fun <T> listOfCapacity(i: Int): MutableList<T> =
    EmptyLists.listOfCapacity(i)

fun <T : Any> distinctItems(iterable: Iterable<T>): List<T> =
    CollectionsBase.distinctItems(iterable)

fun <T> singletonItems(t: T): List<T> =
    EmptyLists.singletonItems(t)

fun <T> minItem(iterable: Iterable<T>): T? =
    CollectionsBase.minItem(iterable)

fun <T> randomItem(list: List<T>): T =
    CollectionsBase.randomItem(list)

/**
 * fromIndex, toIndex, mask and marker are passed through unchecked, so range validation depends on
 * ListBuilders.
 */
fun <T : Comparable<T>> binarySearch(list: List<T?>, element: T?, fromIndex: Int, toIndex: Int, mask: Int, marker: Any?): Int =
    ListBuilders.binarySearch(list, element, fromIndex, toIndex, mask, marker)

fun <T> reversedItems(iterable: Iterable<T>): List<T> =
    CollectionsBase.reversedItems(iterable)

fun <T> blankList(): List<T> =
    ListBuilders.blankList()

fun <T> sortedItems(iterable: Iterable<T>, comparator: java.util.Comparator<in T>): List<T> =
    CollectionsBase.sortedItems(iterable, comparator)

fun collectionView(collection: Collection<*>): IntSpan =
    ListBuilders.collectionView(collection)

fun <T> takeItems(iterable: Iterable<T>, n: Int): List<T> =
    CollectionsBase.takeItems(iterable, n)

fun lastIndex(list: List<*>): Int =
    ListBuilders.lastIndex(list)

/**
 * The vararg array is spread with * so the delegate receives the items as separate arguments
 * rather than one nested array.
 */
fun <T> listOfItems(vararg items: T): List<T> =
    ListBuilders.listOfItems(*items)

fun <T> mutableListOf(vararg items: T): MutableList<T> =
    ListBuilders.mutableListOf(*items)

/**
 * Despite its name, the declared result type is the read-only List, so callers cannot mutate it
 * through this signature.
 */
fun <T> arrayListOf(vararg items: T): List<T> =
    ListBuilders.arrayListOf(*items)

fun <T> unmodifiableCopy(list: List<T>): List<T> =
    ListBuilders.unmodifiableCopy(list)

fun <T> copyCollectionToList(collection: Collection<T>): List<T> =
    CollectionsBase.copyCollectionToList(collection)

fun <T> toListFrom(iterable: Iterable<T>): List<T> =
    CollectionsBase.toListFrom(iterable)

/**
 * An extension on Collection<Int> that passes its receiver as the delegate's argument; within this
 * package it takes precedence over the standard toIntArray.
 */
fun Collection<Int>.toIntArray(): IntArray =
    CollectionsBase.toIntArray(this)

fun <T> toSetCopy(iterable: Iterable<T>): Set<T> =
    CollectionsBase.toSetCopy(iterable)

/**
 * Takes no arguments and returns Unit, so its only effect is whatever ListBuilders.reset changes.
 */
fun reset(): Unit =
    ListBuilders.reset()

fun <T> toLinkedSet(iterable: Iterable<T>): Set<T> =
    CollectionsBase.toLinkedSet(iterable)

fun resetIndex(): Unit =
    ListBuilders.resetIndex()

fun <T, R> zipItems(iterable: Iterable<T>, iterable2: Iterable<R>): List<Pair<T, R>> =
    CollectionsBase.zipItems(iterable, iterable2)

fun countItems(iterable: Iterable<*>, int: Int): Int =
    IntCollections.countItems(iterable, int)

fun <T : Comparable<T>> sortItems(list: MutableList<T>): Unit =
    ListSorting.sortItems(list)

fun <T> sortItemsWith(list: MutableList<T>, comparator: java.util.Comparator<in T>): Unit =
    ListSorting.sortItemsWith(list, comparator)

fun <T> asCollection(iterable: Iterable<T>): Collection<T> =
    CollectionPredicates.asCollection(iterable)
