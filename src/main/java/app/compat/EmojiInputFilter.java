/*
 * Runs typed or pasted text through EmojiCompat as an InputFilter on one TextView. While
 * EmojiCompat is loading or has not started, filter() passes text through unchanged and registers
 * one shared callback. Once loading succeeds, that callback reprocesses the view's whole text, but
 * only if this filter is still installed and the view is attached. Later filter() calls process
 * just the inserted range.
 */
package app.compat;

import android.text.InputFilter;
import android.text.Selection;
import android.text.Spannable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RestrictTo;
import androidx.emoji2.text.EmojiCompat;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

@VersionGuard
@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
final class EmojiInputFilter implements InputFilter {
    private final TextView textView;
    private EmojiCompat.InitCallback watcher;

    @VersionGuard
    private static class EmojiLoadCallback extends EmojiCompat.InitCallback {
        /**
         * Weak references keep this callback, which EmojiCompat holds after registration, from
         * keeping the view or the filter alive.
         */
        private final Reference<InputFilter> filterRef;
        private final Reference<TextView> viewRef;

        EmojiLoadCallback(TextView textView, EmojiInputFilter emojiInputFilter) {
            this.viewRef = new WeakReference(textView);
            this.filterRef = new WeakReference(emojiInputFilter);
        }

        /**
         * Matches by identity, so it is true only while this exact filter instance is in the
         * view's filter array. A null view or filter gives false.
         */
        private boolean hasFilter(TextView textView, InputFilter inputFilter) {
            if (!(inputFilter == null || textView == null)) {
                InputFilter[] filters = textView.getFilters();
                if (filters == null) {
                    return false;
                }
                for (Object obj : filters) {
                    if (obj == inputFilter) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        public void onInitialized() {
            super.onInitialized();
            TextView textView = (TextView) this.viewRef.get();
            // Only reprocess the text if this filter is still installed on a live view
            if (hasFilter(textView, (InputFilter) this.filterRef.get()) && textView.isAttachedToWindow()) {
                CharSequence text = textView.getText();
                CharSequence processed = EmojiCompat.get().process(text);
                if (text != processed) {
                    // The offsets are read before setText(). Selection returns -1 when no
                    // selection span exists, and setSelectionRange() then skips that side.
                    int selectionStart = Selection.getSelectionStart(processed);
                    int selectionEnd = Selection.getSelectionEnd(processed);
                    textView.setText(processed);
                    if (processed instanceof Spannable) {
                        EmojiInputFilter.setSelectionRange((Spannable) processed, selectionStart, selectionEnd);
                    }
                }
            }
        }
    }

    EmojiInputFilter(TextView textView) {
        this.textView = textView;
    }

    /**
     * Creates the callback once per filter, so repeated filter() calls pass the same object to
     * registerInitCallback().
     */
    private EmojiCompat.InitCallback getOrCreateWatcher() {
        if (this.watcher == null) {
            this.watcher = new EmojiLoadCallback(this.textView, this);
        }
        return this.watcher;
    }

    /**
     * Applies whichever offsets are non-negative: (2, 5) selects a range, (-1, 4) places the
     * cursor at 4, and (-1, -1) changes nothing.
     */
    static void setSelectionRange(@NonNull Spannable spannable, int i, int i2) {
        if (i >= 0 && i2 >= 0) {
            Selection.setSelection(spannable, i, i2);
        } else if (i >= 0) {
            Selection.setSelection(spannable, i);
        } else if (i2 >= 0) {
            Selection.setSelection(spannable, i2);
        }
    }

    @Override
    public CharSequence filter(CharSequence charSequence, int i, int i2, Spanned spanned, int i3, int i4) {
        // Layout-editor previews get the input unchanged.
        if (this.textView.isInEditMode()) {
            return charSequence;
        }
        // A loadState of 1 processes the inserted range. 0 and 3 pass the shared watcher to registerInitCallback()
        // and return the input as is. Any other value returns the input as is.
        int loadState = EmojiCompat.get().getLoadState();
        if (loadState != 0) {
            if (loadState != 1) {
                if (loadState != 3) {
                    return charSequence;
                }
            } else if ((i4 != 0 || i3 != 0 || spanned.length() != 0 || charSequence != this.textView.getText()) && charSequence != null) {
                // Skip the initial full-text assignment; process only the inserted range
                if (!(i == 0 && i2 == charSequence.length())) {
                    // The returned text replaces source[i, i2), so a partial range is cut out
                    // first. For example, i=3 and i2=5 on a five-character source process only its
                    // last two characters.
                    charSequence = charSequence.subSequence(i, i2);
                }
                return EmojiCompat.get().process(charSequence, 0, charSequence.length());
            } else {
                return charSequence;
            }
        }
        // Registration leaves the text as typed; the callback later rewrites the whole view text
        // instead.
        EmojiCompat.get().registerInitCallback(getOrCreateWatcher());
        return charSequence;
    }
}
