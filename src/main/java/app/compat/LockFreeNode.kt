/*
 * Provides a node of a doubly linked, lock-free list whose links are read and swapped through
 * atomic field updaters. A null next marks the tail, and the CLOSED marker set by markRemoved also
 * reads as a null next. remove unlinks a node by bridging its nearest neighbours that are not
 * removed, retrying until neither of them is removed. Subclasses decide isRemoved.
 */
package app.compat

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

abstract class LockFreeNode<N : LockFreeNode<N>>(prev: LockFreeNode<N>?) {

    /**
     * next is typed Any? so it can hold CLOSED as well as a node.
     */
    @Volatile
    private var _next: Any? = null

    @Volatile
    private var _prev: Any? = prev

    companion object {
        /**
         * The updaters look the fields up by name, so renaming _next or _prev makes class
         * initialization fail.
         */
        private val nextUpdater: AtomicReferenceFieldUpdater<LockFreeNode<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                LockFreeNode::class.java,
                Any::class.java,
                "_next",
            )

        private val prevUpdater: AtomicReferenceFieldUpdater<LockFreeNode<*>, Any?> =
            AtomicReferenceFieldUpdater.newUpdater(
                LockFreeNode::class.java,
                Any::class.java,
                "_prev",
            )
    }

    /** `true` if this node is logically removed from the list. */
    abstract val isRemoved: Boolean

    /**
     * A closed node also counts as tail, because next maps CLOSED to null.
     */
    val isTail: Boolean
        get() = next == null

    val next: LockFreeNode<N>?
        get() {
            val o = nextRaw
            if (o === CLOSED) return null
            return o as LockFreeNode<N>?
        }

    /** Returns next node that is not marked as removed. */
    private fun findNextNotRemoved(): LockFreeNode<N> {
        // Throws on a tail; a removed node with no next is returned even though it is removed.
        var cur = next!!
        while (cur.isRemoved) {
            cur = cur.next ?: return cur
        }
        return cur
    }

    val prev: LockFreeNode<N>?
        get() = prevUpdater.get(this) as LockFreeNode<N>?

    /** Returns the previous node that is not marked as removed.  */
    private fun findPrevNotRemoved(): LockFreeNode<N>? {
        var cur = prev
        while (cur != null && cur.isRemoved) {
            cur = prevUpdater.get(cur) as LockFreeNode<N>?
        }
        return cur
    }

    private val nextRaw: Any? get() = nextUpdater.get(this)

    /**
     * The CAS fails if next already holds a node or CLOSED, so a node can only be appended to an
     * open tail.
     */
    fun setNextIfNull(next: LockFreeNode<N>): Boolean =
        nextUpdater.compareAndSet(this, null, next)

    /** Clears the prev pointer. */
    fun clearPrev() {
        prevUpdater.lazySet(this, null)
    }

    /**
     * Fails when a successor exists, so only a tail can be closed.
     */
    fun markRemoved(): Boolean = nextUpdater.compareAndSet(this, null, CLOSED)

    fun remove() {
        // Once next holds a node it is only ever replaced by another node, so the non-null
        // assertion in findNextNotRemoved holds past this check.
        if (isTail) return
        while (true) {
            val prev = findPrevNotRemoved()
            val next = findNextNotRemoved()
            // cleanup previous pointer
            while (true) {
                val p = prevUpdater.get(next)
                // A null prev stays null, so a node whose prev was cleared does not get relinked
                // backwards.
                if (prevUpdater.compareAndSet(next, p, if (p == null) null else prev)) break
            }
            if (prev != null) nextUpdater.set(prev, next)
            // If a neighbour was removed meanwhile, the bridge is rebuilt around it; a removed
            // tail as next is accepted.
            if ((next.isRemoved && !next.isTail) || (prev != null && prev.isRemoved)) continue
            break
        }
    }
}
