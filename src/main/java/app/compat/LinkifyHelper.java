/*
 * Collects link helpers around the platform Linkify class. SPAN_ORDER sorts Span start/end pairs,
 * and EMPTY_STRINGS is a shared zero-length array. The nested LinkifyApi forwards its two static
 * addLinks calls unchanged to the matching Linkify.addLinks overloads for a TextView and for a
 * Spannable.
 */
package app.compat;

import android.text.Spannable;
import android.text.util.Linkify;
import android.widget.TextView;

import androidx.annotation.RestrictTo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Comparator;
import java.util.regex.Pattern;

public final class LinkifyHelper {
    private static final Comparator SPAN_ORDER = (Comparator<Span>) (span1, span2) -> compareSpans(span1, span2);
    private static final String[] EMPTY_STRINGS = new String[0];

    @Retention(RetentionPolicy.SOURCE)
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public @interface ScopeAnnotation {
    }

    // Orders by start ascending, then by end descending
    private static int compareSpans(Span span1, Span span2) {
        if(span1.start < span2.start) {
            return -1;
        }
        else if(span1.start > span2.start) {
            return 1;
        }
        
        // Example with equal starts: for span1 (2,5) and span2 (2,9), Integer.compare(9,5) returns
        // 1, so (2,9) sorts before the shorter (2,5).
        return Integer.compare(span2.end, span1.end);
    }
    private static class Span {
        int end;
        int start;
    }

    @VersionGuard static class LinkifyApi {
        LinkifyApi() {
            super();
        }

        @NoInline static void addLinks(TextView textView, Pattern pattern, String urlSchemes, String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
            Linkify.addLinks(textView, pattern, urlSchemes, schemes, matchFilter, transformFilter);
        }

        /**
         * Returns Linkify's result, which is true when at least one link was added.
         */
        @NoInline static boolean addLinks(Spannable spannable, Pattern pattern, String urlSchemes, String[] schemes, Linkify.MatchFilter matchFilter, Linkify.TransformFilter transformFilter) {
            return Linkify.addLinks(spannable, pattern, urlSchemes, schemes, matchFilter, transformFilter);
        }
    }

}
