/*
 * On run, copies the URL held by owner to the system clipboard as plain text labelled "url", then
 * shows a short toast. owner must be set before run is called.
 */
package app.compat;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Toast;

class ClipboardCopyTask implements Runnable {
    UrlHolder owner;

    @Override
    public void run() {
        ClipboardManager clipboard =
                (ClipboardManager) owner.context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(
                ClipData.newPlainText("url", owner.url.toString()));

        String message = owner.context.getString(ResourceIds.StringIds.stringDefault);
        Toast.makeText(owner.context, message, Toast.LENGTH_SHORT).show();
    }
}
