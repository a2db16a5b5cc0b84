/*
 * Callback contract for one RecyclerView holder's animation: a start notice, a duration from
 * direction, pixels and frame time, a BaseSettings2 animator, and a finish notice.
 */
package app.compat;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemAnimationListener<T extends RecyclerView.ViewHolder> {
    void onAnimationStarted(RecyclerView.ViewHolder holder, int direction, int pixels);

    int computeDuration(RecyclerView.ViewHolder holder, int direction, int pixels, int frameTime);

    BaseSettings2 createAnimator(RecyclerView.ViewHolder holder, int direction, int distance);

    void onAnimationFinished(RecyclerView.ViewHolder holder, int animationType);
}
