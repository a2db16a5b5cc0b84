/*
 * Sets and reads an ImageView's tint list and tint mode through the nested TintApi wrapper around
 * the platform ImageView calls. On API level 21 exactly, each setter afterwards re-applies the
 * drawable's state and sets the same drawable back on the view. It does this only when a drawable
 * is present and a tint list is set.
 */
package app.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

public class ImageViewTint {
    public static ColorStateList getTintList(ImageView view) {
        return ImageViewTint.TintApi.getImageTintList(view);
    }

    public static void setTintList(ImageView view, ColorStateList tintList) {
        int sdk = Build.VERSION.SDK_INT;
        ImageViewTint.TintApi.setImageTintList(view, tintList);
        // Setting the same drawable again makes the view apply the new tint to it, and stateful
        // drawables first get the view's current state so the tint resolves to the matching color.
        if (sdk == 21) {
            Drawable d = view.getDrawable();
            if (d != null && ImageViewTint.TintApi.getImageTintList(view) != null) {
                if (d.isStateful()) {
                    d.setState(view.getDrawableState());
                }

                view.setImageDrawable(d);
            }
        }

    }

    public static PorterDuff.Mode getTintMode(ImageView view) {
        return ImageViewTint.TintApi.getImageTintMode(view);
    }

    public static void setTintMode(ImageView view, PorterDuff.Mode tintMode) {
        int sdk = Build.VERSION.SDK_INT;
        ImageViewTint.TintApi.setImageTintMode(view, tintMode);
        if (sdk == 21) {
            Drawable d = view.getDrawable();
            // The check reads the tint list, not the mode, so a mode change with no tint list
            // skips the refresh.
            if (d != null && ImageViewTint.TintApi.getImageTintList(view) != null) {
                if (d.isStateful()) {
                    d.setState(view.getDrawableState());
                }

                view.setImageDrawable(d);
            }
        }

    }

    @VersionGuard
    static class TintApi {
        @RequiresApiLevel
        static ColorStateList getImageTintList(ImageView view) {
            return view.getImageTintList();
        }

        @RequiresApiLevel
        static void setImageTintList(ImageView view, ColorStateList tintList) {
            view.setImageTintList(tintList);
        }

        @RequiresApiLevel
        static void setImageTintMode(ImageView view, PorterDuff.Mode tintMode) {
            view.setImageTintMode(tintMode);
        }

        @RequiresApiLevel
        static PorterDuff.Mode getImageTintMode(ImageView view) {
            return view.getImageTintMode();
        }
    }
}
