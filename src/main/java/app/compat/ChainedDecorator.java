package app.compat;

import androidx.transition.ChangeBounds;
import androidx.transition.Fade;
import androidx.transition.TransitionSet;

public class ChainedDecorator extends TransitionSet {

    public ChainedDecorator() {
        init();
    }

    private void init() {
// The ordering is set first, then appended in order: fade out, bounds, fade in.
setOrdering(1);
addTransition(new Fade(2))
        .addTransition(new ChangeBounds()).addTransition(new Fade(1));
    }
}
