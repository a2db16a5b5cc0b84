package app.compat;

import android.view.View;

/** Click listener of a binding: passes the click on with the id of the view that was bound to it. */
public final class ClickHandler implements View.OnClickListener {
    public interface OnClickListener {
        void onClick(int sourceId, View view);
    }

    private final OnClickListener listener;
    /**
     * Lets one listener serve several views and tell which one fired.
     */
    private final int sourceId;

    public ClickHandler(OnClickListener listener, int sourceId) {
        this.listener = listener;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        listener.onClick(sourceId, view);
    }
}
