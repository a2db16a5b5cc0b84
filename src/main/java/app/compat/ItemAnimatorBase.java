/*
 * Base for RecyclerView item animators that queue ItemAnimationInfo entries, run view property
 * animations on their holders, and report to a SwipeAnimationAdapter host. Queued additions are
 * drained by dispatchPendingAdditions into the subclass's dispatchFinish, either at once or after
 * a delay while the batch sits in pendingChanges. scheduleAnimation starts an animation and keeps
 * its holder in pendingRemovals. The holder stays there until AnimationListener's end callback
 * removes it and calls host.tryRemoveItem. The end methods drop queued entries for one holder, or
 * for all when given null.
 */
package app.compat;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.view.View;

import androidx.core.view.ViewCompat;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class ItemAnimatorBase<T extends ItemAnimationInfo> {
    private static TimeInterpolator defaultInterpolator;
    /**
     * Filled by addPendingAddition, emptied by dispatchPendingAdditions and filtered by
     * endAddAnimations.
     */
    protected final List<ItemAnimationInfo> pendingAdditions;
    /**
     * Holds holders whose animation scheduleAnimation has started. Each one leaves this list when
     * its animation ends, through AnimationListener or removePendingRemoval.
     */
    protected final List<RecyclerView.ViewHolder> pendingRemovals;
    /**
     * Each batch is the same list object the delayed Runnable later iterates. Entries removed from
     * a batch here are therefore never passed to finishAnimation.
     */
    protected final List<List<ItemAnimationInfo>> pendingChanges;
    protected final SwipeAnimationAdapter host;

    protected static class AnimationListener implements ViewPropertyAnimatorListener {
        private ViewPropertyAnimatorCompat animator;
        private ItemAnimatorBase owner;
        private ItemAnimationInfo item;
        private RecyclerView.ViewHolder viewHolder;

        public AnimationListener(ItemAnimatorBase owner, ItemAnimationInfo item, RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorCompat animator) {
            this.owner = owner;
            this.item = item;
            this.viewHolder = viewHolder;
            this.animator = animator;
        }

        @Override
        public void onAnimationStart(View view) {
            this.owner.onAddStarted(this.item, this.viewHolder);
        }

        @Override
        public void onAnimationEnd(View view) {
            // The fields are copied to locals first because they are nulled just below, before the
            // callbacks that still need them.
            ItemAnimatorBase itemAnimator = this.owner;
            ItemAnimationInfo item = this.item;
            RecyclerView.ViewHolder holder = this.viewHolder;
            this.animator.setListener(null);
            this.item = null;
            this.viewHolder = null;
            this.animator = null;
            this.owner = null;
            // Order: the subclass end hook, animateAdd, then item.clear. The holder leaves
            // pendingRemovals before the host is called, so hasPendingAnimations no longer counts
            // it at that point.
            itemAnimator.onAnimationEnded(item, holder);
            itemAnimator.animateAdd(item, holder);
            item.clear(holder);
            itemAnimator.pendingRemovals.remove(holder);
            itemAnimator.onDispatchDone();
        }

        @Override
        public void onAnimationCancel(View view) {
            this.owner.animateRemove(this.item, this.viewHolder);
        }
    }

    public ItemAnimatorBase(SwipeAnimationAdapter host) {
        this.host = host;
        this.pendingAdditions = new ArrayList();
        this.pendingRemovals = new ArrayList();
        this.pendingChanges = new ArrayList();
    }

    private void addPendingRemoval(RecyclerView.ViewHolder viewHolder) {
        if (viewHolder == null) {
            throw new IllegalStateException("item is null");
        }
        this.pendingRemovals.add(viewHolder);
    }

    public void cancelRemovals() {
        List<RecyclerView.ViewHolder> holders = this.pendingRemovals;
        // Walks from the end so that, if a cancel callback drops a holder from this list, the
        // indices still to visit stay valid.
        for (int i = holders.size() - 1; i >= 0; i--) {
            ViewCompat.animate(((RecyclerView.ViewHolder) holders.get(i)).itemView).cancel();
        }
    }

    public abstract void animateAdd(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    void finishAnimation(ItemAnimationInfo item) {
        this.dispatchFinish(item);
    }

    public abstract void animateRemove(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    public void endAllChangeAnimations() {
        this.endChangeAnimations(null);
    }

    public void endAllAddAnimations() {
        this.endAddAnimations(null);
    }

    public void endChangeAnimations(RecyclerView.ViewHolder holder) {
        // A null holder empties every batch without calling dispatchFinish. Example: with batches
        // [[a,b],[c]], a holder matching b leaves [[a],[c]]; one matching c empties [c], which is
        // then removed.
        List<List<ItemAnimationInfo>> changeList = this.pendingChanges;
        int i = changeList.size() - 1;
        while (i >= 0) {
            List<ItemAnimationInfo> items = changeList.get(i);
            int j = items.size() - 1;
            while (j >= 0) {
                // matchesHolder is evaluated first, so subclasses receive null here when all
                // batches are being cleared.
                if (this.matchesHolder(items.get(j), holder) && holder != null) {
                    items.remove(j);
                }
                --j;
            }

            if (holder == null) {
                items.clear();
            }

            if (items.isEmpty()) {
                changeList.remove(items);
            }

            --i;
        }
    }

    protected abstract boolean matchesHolder(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    public void endAddAnimations(RecyclerView.ViewHolder holder) {
        List<ItemAnimationInfo> additions = this.pendingAdditions;
        int i = additions.size() - 1;
        while (i >= 0) {
            if (this.matchesHolder((ItemAnimationInfo) additions.get(i), holder) && holder != null) {
                additions.remove(i);
            }
            --i;
        }

        if (holder == null) {
            additions.clear();
        }
    }

    protected void addPendingAddition(ItemAnimationInfo item) {
        this.pendingAdditions.add(item);
    }

    public boolean hasPendingAdditions() {
        return !this.pendingAdditions.isEmpty();
    }

    protected abstract void onAddStarted(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    public boolean hasPendingAnimations() {
        return !this.pendingAdditions.isEmpty() || !this.pendingRemovals.isEmpty() || !this.pendingChanges.isEmpty();
    }

    protected abstract void onRemoveStarted(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    protected abstract void onAnimationEnded(ItemAnimationInfo arg1, RecyclerView.ViewHolder arg2);

    protected abstract void dispatchFinish(ItemAnimationInfo arg1);

    public boolean removePendingRemoval(RecyclerView.ViewHolder holder) {
        return this.pendingRemovals.remove(holder);
    }

    protected final boolean isHostActive() {
        return this.host.isRunning();
    }

    protected void onDispatchDone() {
        this.host.tryRemoveItem();
    }

    protected void dispatchHolder(RecyclerView.ViewHolder viewHolder) {
        this.host.endAnimation(viewHolder);
    }

    protected void prepareAnimation(RecyclerView.ViewHolder holder) {
        if (defaultInterpolator == null) {
            defaultInterpolator = new ValueAnimator().getInterpolator();
        }

        // View.animate() returns the view's one reusable animator, whose interpolator persists
        // between runs. This line resets it to the cached default.
        holder.itemView.animate().setInterpolator(defaultInterpolator);
        this.dispatchHolder(holder);
    }

    public void dispatchPendingAdditions(boolean hasRemovals, long scrollDirection) {
        // Copying and clearing first means additions queued while this batch is finishing go into
        // the next batch.
        List<ItemAnimationInfo> pendingAdditions = new ArrayList<>(this.pendingAdditions);
        this.pendingAdditions.clear();
        if (hasRemovals) {
            this.pendingChanges.add(pendingAdditions);
            // With hasRemovals true the queue must be non-empty, because get(0) on an empty list
            // throws IndexOutOfBoundsException.
            RecyclerView.ViewHolder holder = pendingAdditions.get(0).getHolder();
            // scrollDirection serves as the delay in milliseconds. Example: three queued items and
            // 120 post one Runnable about 120 ms later; if endChangeAnimations drops one item
            // meanwhile, only two reach dispatchFinish.
            ViewCompat.postOnAnimationDelayed(holder.itemView, new Runnable() {
                @Override
                public void run() {
                    Iterator<ItemAnimationInfo> iterator = pendingAdditions.iterator();
                    while (iterator.hasNext()) {
                        ItemAnimatorBase.this.finishAnimation(iterator.next());
                    }

                    pendingAdditions.clear();
                    ItemAnimatorBase.this.pendingChanges.remove(pendingAdditions);
                }
            }, scrollDirection);
        } else {
            for (ItemAnimationInfo item : pendingAdditions) {
                this.finishAnimation(item);
            }

            pendingAdditions.clear();
        }
    }

    protected void scheduleAnimation(ItemAnimationInfo item, RecyclerView.ViewHolder viewHolder, ViewPropertyAnimatorCompat anim) {
        anim.setListener(new AnimationListener(this, item, viewHolder, anim));
        // The listener is set before start so the start callback reaches onAddStarted. A null
        // holder throws here, after the listener is set but before the animation starts.
        this.addPendingRemoval(viewHolder);
        anim.start();
    }
}
