/*
 * Updates a TextView's text only when the new text differs, and sets a start icon and content
 * description from resource ids. Each nested interface carries one of the three TextWatcher-shaped
 * callbacks.
 */
package app.compat;

import android.text.Editable;
import android.text.Spanned;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@AdapterMarker
public class BindingAdapters {

    public interface OnTextWatcher {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public interface BeforeTextWatcher {
        void beforeTextChanged(CharSequence s, int start, int count, int after);
    }

    public interface AfterTextWatcher {
        void afterTextChanged(Editable s);
    }

    /**
     * Compares characters only, so spans and object identity are ignored. Null against null counts
     * as equal, and null against any non-null text counts as different, even against an empty one.
     */
    private static boolean textDiffers(CharSequence charSequence, CharSequence charSequence2) {
        boolean z = !(charSequence == null);
        if (z != (!(charSequence2 == null))) {
            return true;
        }
        if (!z) {
            return false;
        }
        int length = charSequence.length();
        if (length != charSequence2.length()) {
            return true;
        }
        for (int i = 0; i < length; i++) {
            if (charSequence.charAt(i) != charSequence2.charAt(i)) {
                return true;
            }
        }
        return false;
    }

    public static void setTextIfChanged(TextView textView, CharSequence charSequence) {
        CharSequence text = textView.getText();
        // Skips the same object, and skips null when the view already shows empty text. Spanned
        // input is compared with equals(), so span changes still count, while other input goes
        // through textDiffers(). For example, a plain "abc" against a styled "abc" leaves the view
        // and its styling untouched.
        if (charSequence != text && (charSequence != null || text.length() != 0)) {
            if (!(charSequence instanceof Spanned)) {
                if (!textDiffers(charSequence, text)) {
                    return;
                }
            } else if (charSequence.equals(text)) {
                return;
            }
            textView.setText(charSequence);
        }
    }

    /** Shows the icon before the text and gives the title as the view's description. */
    public static void applyResources(TextView textView, int titleRes, int iconRes) {
        // An iconRes of 0 clears the start drawable, and a titleRes of 0 clears the description.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(iconRes, 0, 0, 0);
        textView.setContentDescription(titleRes != 0 ? textView.getContext().getString(titleRes) : null);
    }
}
