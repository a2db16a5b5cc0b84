/*
 * Pastes clip content into a TextView's editable text as an OnReceiveContentListener. Payloads
 * from source 2 are handed back untouched. Otherwise each clip item is coerced to text, the first
 * non-null result replaces the current selection, and each later one follows on a new line.
 * Returning null tells the caller nothing is left unhandled.
 */
package app.compat;

import android.content.ClipData;
import android.content.Context;
import android.text.Editable;
import android.text.Selection;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.RestrictTo;
import androidx.core.view.ContentInfoCompat;
import androidx.core.view.OnReceiveContentListener;

@RestrictTo({RestrictTo.Scope.TESTS, RestrictTo.Scope.LIBRARY, RestrictTo.Scope.LIBRARY_GROUP})
public final class ContentReceiver implements OnReceiveContentListener {
    private static final class ReceiverConstants {}

    @Override
    public ContentInfoCompat onReceiveContent(View view, ContentInfoCompat payload) {
        // Checking the tag first means the payload string is only built when debug logging is
        // enabled.
        if (Log.isLoggable("ReceiveContent", Log.DEBUG)) {
            Log.d("ReceiveContent", "onReceive: " + payload);
        }
        // Returning the payload unchanged marks it as not consumed here.
        if (payload.getSource() == 2) {
            return payload;
        }

        ClipData clip = payload.getClip();
        int flags = payload.getFlags();
        // The view must be a TextView holding Editable text, or these casts throw
        // ClassCastException.
        TextView textView = (TextView) view;
        Editable editable = (Editable) textView.getText();
        Context context = textView.getContext();
        // didFirst stays false until an item yields text, so null items never take the replace
        // step.
        boolean didFirst = false;
        for (int i = 0; i < clip.getItemCount(); i++) {
            ClipData.Item item = clip.getItemAt(i);
            CharSequence itemText = ContentReceiver.coerceItemText(context, item, flags);
            if (itemText != null) {
                if (!didFirst) {
                    replaceSelection(editable, itemText);
                    didFirst = true;
                } else {
                    // Both inserts use the current selection end, so items A then B read as A,
                    // newline, B.
                    editable.insert(Selection.getSelectionEnd(editable), "\n");
                    editable.insert(Selection.getSelectionEnd(editable), itemText);
                }
            }
        }
        // The whole payload has been consumed.
        return null;
    }

    private static CharSequence coerceItemText(Context context, ClipData.Item item, int flags) {
        return ItemTextCoercer.coerceToText(context, item, flags);
    }

    private static void replaceSelection(Editable editable, CharSequence replacement) {
        int selStart = Selection.getSelectionStart(editable);
        int selEnd = Selection.getSelectionEnd(editable);
        // Orders a reversed selection and clamps a missing one: start 7, end 3 gives the range 3
        // to 7, and -1 becomes 0.
        int start = Math.max(0, Math.min(selStart, selEnd));
        int end = Math.max(0, Math.max(selStart, selEnd));
        // The cursor collapses to end before the replace, so later inserts land after the
        // replacement.
        Selection.setSelection(editable, end);
        editable.replace(start, end, replacement);
    }

    @VersionGuard
    private static final class ItemTextCoercer {
        static CharSequence coerceToText(Context context, ClipData.Item item, int flags) {
            // Flag 1 requests plain text without spans.
            if ((flags & 1) != 0) {
                CharSequence text = item.coerceToText(context);
                // Spanned text is flattened with toString to drop its styling.
                return text instanceof Spanned ? text.toString() : text;
            } else {
                return item.coerceToStyledText(context);
            }
        }
    }
}
