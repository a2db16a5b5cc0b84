/*
 * Passes the result of an asynchronous font load to an ApplyCallback unless cancel() has been
 * called first. A successful load passes on the retrieved typeface. A failed load passes on the
 * fallback typeface given at construction, so the callback gets a typeface either way.
 */
package app.compat;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

import com.google.android.material.resources.TextAppearanceFontCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class CancellableFontCallback extends TextAppearanceFontCallback {
    private final ApplyCallback callback;
    private boolean cancelled;
    private final Typeface typeface;

    public interface ApplyCallback {
        void onTypefaceApplied(Typeface typeface);
    }

    public CancellableFontCallback(ApplyCallback applyCallback, Typeface typeface) {
        this.typeface = typeface;
        this.callback = applyCallback;
    }

    private void applyIfNotCancelled(Typeface typeface) {
        if (!this.cancelled) {
            this.callback.onTypefaceApplied(typeface);
        }
    }

    @Override
    public void onFontRetrievalFailed(int reason) {
        applyIfNotCancelled(this.typeface);
    }

    @Override
    public void onFontRetrieved(Typeface typeface, boolean synchronous) {
        applyIfNotCancelled(typeface);
    }

    /**
     * Nothing in this class clears the flag, so every font result that arrives after this call is
     * dropped.
     */
    public void cancel() {
        this.cancelled = true;
    }
}
