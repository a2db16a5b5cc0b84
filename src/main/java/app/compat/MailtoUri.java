/*
 * Builds a mailto URI string from a map of header names to values, encoding both with Uri.encode.
 */
package app.compat;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Emits "mailto:?" followed by encoded key=value pairs, each ending in '&'. Order follows HashMap
 * iteration.
 */
public final class MailtoUri {
    private final HashMap headers;

    public MailtoUri(HashMap headers) {
        this.headers = headers;
    }

    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("mailto:");
        sb.append('?');
        // Keys and values are cast to String, so any other type throws ClassCastException. An
        // empty map yields just "mailto:?".
        for (Map.Entry entry : (Set<Map.Entry>) this.headers.entrySet()) {
            sb.append(Uri.encode((String) entry.getKey()));
            sb.append('=');
            sb.append(Uri.encode((String) entry.getValue()));
            sb.append('&');
        }
        return sb.toString();
    }
}
