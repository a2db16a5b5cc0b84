package app.compat;

import android.graphics.Typeface;

import androidx.annotation.RestrictTo;

/**
 * Callback used to receive the results of a font request.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public abstract class FontRetrievalCallback {
    /**
     * Called after font retrieval succeeds and provides the result.
     *
     * @param typeface The resulting typeface.
     */
    public abstract void onFontRetrieved(Typeface typeface, boolean flag);

    /**
     * Called after font retrieval fails and provides the retriever's error code.
     *
     * @param result The error code.
     */
    public abstract void onFontRetrievalFailed(int result);
}
