/*
 * Groups ViewPropertyAnimatorCompat animations so that they start, cancel and report to one
 * listener as a unit. Configuration is accepted only while the set is not started. start pushes
 * the shared duration, interpolator and internal listener into every animator, then marks the set
 * started. The internal adapter reports the first start once and reports the end only after every
 * animator has ended; it then resets so the set can be configured and started again. cancel stops
 * all the animators and clears started without reporting an end.
 */
package app.compat;

import android.view.View;
import android.view.animation.Interpolator;

import androidx.annotation.RestrictTo;
import androidx.core.view.ViewPropertyAnimatorCompat;
import androidx.core.view.ViewPropertyAnimatorListener;
import androidx.core.view.ViewPropertyAnimatorListenerAdapter;

import java.util.ArrayList;
import java.util.Iterator;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AnimatorSet {
    /**
     * A value of -1 means there is no shared duration: start overrides an animator's own duration
     * only when this is zero or more.
     */
    private long duration = -1L;
    private Interpolator interpolator;
    /**
     * Package-private so that the anonymous adapter reads whatever listener is current when an
     * event arrives.
     */
    ViewPropertyAnimatorListener listener;
    private boolean started;

    public void cancel() {
        if (this.started) {
            Iterator it = this.animators.iterator();

            while(it.hasNext()) {
                ViewPropertyAnimatorCompat animator = (ViewPropertyAnimatorCompat)it.next();
                animator.cancel();
            }

            this.started = false;
        }

    }

    void reset() {
        this.started = false;
    }

    private final ViewPropertyAnimatorListenerAdapter mListener = new ViewPropertyAnimatorListenerAdapter() {
        // Used as a flag that the start has already been forwarded, so several animators starting
        // together report one start.
        private boolean mCanceled = false;
        private int mListenerCount = 0;

        @Override
        public void onAnimationEnd(View view) {
            ++this.mListenerCount;
            // Example: with three animators, the third onAnimationEnd brings the count to 3 and
            // fires the set's single end event.
            if (this.mListenerCount == AnimatorSet.this.animators.size()) {
                ViewPropertyAnimatorListener animatorListener = AnimatorSet.this.listener;
                if (animatorListener != null) {
                    animatorListener.onAnimationEnd(null);
                }

                // Resetting clears started, so add and the setters take effect again.
                this.resetState();
            }

        }

        @Override
        public void onAnimationStart(View view) {
            if (!this.mCanceled) {
                this.mCanceled = true;
                ViewPropertyAnimatorListener animatorListener = AnimatorSet.this.listener;
                if (animatorListener != null) {
                    animatorListener.onAnimationStart(null);
                }
            }

        }

        void resetState() {
            this.mListenerCount = 0;
            this.mCanceled = false;
            AnimatorSet.this.reset();
        }
    };
    final ArrayList animators = new ArrayList();

    public AnimatorSet add(ViewPropertyAnimatorCompat mAnimator) {
        if (!this.started) {
            this.animators.add(mAnimator);
        }

        return this;
    }

    /**
     * Unlike add, this does not check started; the second animator's start delay is fixed from the
     * first's duration at the moment of the call.
     */
    public AnimatorSet playSequentially(ViewPropertyAnimatorCompat animator1, ViewPropertyAnimatorCompat animator2) {
        this.animators.add(animator1);
        animator2.setStartDelay(animator1.getDuration());
        this.animators.add(animator2);
        return this;
    }

    public AnimatorSet setDuration(long duration) {
        if (!this.started) {
            this.duration = duration;
        }

        return this;
    }

    public AnimatorSet setInterpolator(Interpolator interpolator) {
        if (!this.started) {
            this.interpolator = interpolator;
        }

        return this;
    }

    public AnimatorSet setListener(ViewPropertyAnimatorListener listener) {
        if (!this.started) {
            this.listener = listener;
        }

        return this;
    }

    public void start() {
        if (!this.started) {
            Iterator it = this.animators.iterator();

            while(it.hasNext()) {
                ViewPropertyAnimatorCompat animator = (ViewPropertyAnimatorCompat)it.next();
                if (this.duration >= 0L) {
                    animator.setDuration(this.duration);
                }

                if (this.interpolator != null) {
                    animator.setInterpolator(this.interpolator);
                }

                // The adapter is attached only when a listener exists, so without one no start or
                // end events are counted.
                if (this.listener != null) {
                    animator.setListener(this.mListener);
                }

                animator.start();
            }

            this.started = true;
        }

    }
}
