/*
 * Toggles a TextView between one line ending in an ellipsis and an unlimited line count on each
 * click, treating Integer.MAX_VALUE lines as the expanded state.
 */
package app.compat;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

class ClickToggleListener implements View.OnClickListener {
        /**
         * Must be assigned before the first click; onClick uses it unchecked.
         */
        TextView textView;

        @Override
        public void onClick(View v) {
            if (TextViewCompat.getMaxLines(textView) == Integer.MAX_VALUE) {
                textView.setMaxLines(1);
                textView.setEllipsize(TextUtils.TruncateAt.END);
            } else {
                textView.setMaxLines(Integer.MAX_VALUE);
                textView.setEllipsize(null);
            }
        }
    }
