package app.compat;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Picks the factory call depending on whether an offset is given (-1 means none).
 */
class AnimationDispatcher {
    public static BaseSettings2 buildAnimation(AnimationSource
                                                defaultAnimation, RecyclerView.ViewHolder holder, int containerViewWidth, int offsetX, int duration) {

        // Only -1 selects the default call; any other value, including other negatives, is passed
        // on as the offset. The source must be an AnimationFactory.
        if (offsetX == -1) {
            return (((AnimationFactory) defaultAnimation).createDefault(holder, containerViewWidth, duration));
        } else {
            return (((AnimationFactory) defaultAnimation).createWithOffset(holder, containerViewWidth, offsetX, duration));
        }
    }
}
