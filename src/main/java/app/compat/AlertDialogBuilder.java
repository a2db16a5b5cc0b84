/*
 * Builds AppCompat alert dialogs themed through a Material overlay, with a shaped, tinted and
 * inset window background. The static helpers choose the context and style passed to
 * AlertDialog.Builder. The constructor then reads insets, a tint and an optional corner radius
 * from the resulting themed context into paddingRect and background. The setters only pass through
 * to the superclass, and create() comes last: it builds the dialog, copies the decor view's
 * elevation onto the background, and installs the inset background with a touch listener that uses
 * the same insets.
 */
package app.compat;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.ListAdapter;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.annotation.StyleRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.core.view.ViewCompat;

import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.InsetDialogOnTouchListener;
import com.google.android.material.dialog.MaterialDialogs;
import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;

public class AlertDialogBuilder extends AlertDialog.Builder {
    /**
     * Every lookup below pairs this attribute with this default style, so the theme wrapping,
     * insets, tint and shape all read one dialog style.
     */
    private static final int defaultStyleAttr = AppResources.AttrIds.dialogStyle;
    private static final int defaultStyleRes = AppResources.StyleIds.dialogDefaultStyle;
    private static final int themeOverlayAttr = AppResources.AttrIds.themeOverlay;
    /**
     * Margin between the window edge and the drawn background, read once per builder.
     */
    private final Rect paddingRect;
    /**
     * Assigned only in the constructor, and always a MaterialShapeDrawable; create() sets its
     * elevation and wraps it for each dialog.
     */
    private Drawable background;

    public AlertDialogBuilder(@NonNull Context context) {
        this(context, 0);
    }

    /**
     * A style of 0 falls back to the overlay named by themeOverlayAttr. AlertDialog.Builder then
     * themes the wrapped context with that style, and getContext() returns the result for every
     * read below.
     */
    public AlertDialogBuilder(@NonNull Context context, @StyleRes int i) {
        super(wrapWithTheme(context), resolveStyleRes(context, i));
        Context themedContext = getContext();
        Resources.Theme theme = themedContext.getTheme();
        int i2 = defaultStyleAttr;
        int i3 = defaultStyleRes;
        paddingRect = MaterialDialogs.getDialogBackgroundInsets(themedContext, i2, i3);
        // Fallback tint from the theme's background color; MaterialColors uses the class name to
        // label the error it raises when the attribute is missing.
        int c = MaterialColors.getColor(themedContext, AppResources.AttrIds.backgroundColor, getClass().getCanonicalName());
        TypedArray obtainStyledAttributes = themedContext.obtainStyledAttributes(null, AppResources.StyleableIds.dialogAttrs, i2, i3);
        int color = obtainStyledAttributes.getColor(AppResources.StyleableIds.dialogBackgroundTint, c);
        // Recycled right after its one read, so the TypedArray must not be used after this line.
        obtainStyledAttributes.recycle();
        MaterialShapeDrawable fillColorShapeDrawable = new MaterialShapeDrawable(themedContext, null, i2, i3);
        // Lets the elevation set in create() adjust the fill color through the theme's elevation
        // overlay.
        fillColorShapeDrawable.initializeElevationOverlay(themedContext);
        fillColorShapeDrawable.setFillColor(ColorStateList.valueOf(color));
        // android.R.attr.dialogCornerRadius exists only from API 28, so older versions keep the
        // corners from the shape appearance.
        if (Build.VERSION.SDK_INT >= 28) {
            // Use the platform dialog corner radius when the theme defines a dimension for it
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(android.R.attr.dialogCornerRadius, typedValue, true);
            float dimension = typedValue.getDimension(getContext().getResources().getDisplayMetrics());
            // Type 5 is TypedValue.TYPE_DIMENSION, so any other type, or a negative size, keeps
            // the style's corners. For example, 28dp at density 2.0 gives 56.0f.
            if (typedValue.type == 5 && dimension >= 0.0f) {
                fillColorShapeDrawable.setCornerSize(dimension);
            }
        }
        background = fillColorShapeDrawable;
    }

    @NonNull
    private static Context wrapWithTheme(@NonNull Context context) {
        int resolveThemeOverlay = resolveThemeOverlay(context);
        Context c = MaterialThemeOverlay.wrap(context, null, defaultStyleAttr, defaultStyleRes);
        return resolveThemeOverlay == 0 ? c : new ContextThemeWrapper(c, resolveThemeOverlay);
    }

    private static int resolveThemeOverlay(@NonNull Context context) {
        TypedValue value = MaterialAttributes.resolve(context, themeOverlayAttr);
        // A result of 0 means the theme does not define the attribute, and callers treat it as no
        // overlay.
        return value == null ? 0 : value.data;
    }

    private static int resolveStyleRes(@NonNull Context context, @StyleRes int i) {
        // An explicit style wins. A 0 with no overlay attribute stays 0, which leaves
        // AlertDialog.Builder to pick its default dialog theme.
        return i == 0 ? resolveThemeOverlay(context) : i;
    }

    /**
     * Each override calls the matching AlertDialog.Builder method, which returns this same
     * builder, and casts the result back so chains keep this type. The Res-suffixed methods reach
     * the int overloads under separate names.
     */
    @NonNull
    @Override
    public AlertDialogBuilder setCustomTitle(View view) {
        return (AlertDialogBuilder) super.setCustomTitle(view);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setIcon(Drawable drawable) {
        return (AlertDialogBuilder) super.setIcon(drawable);
    }

    @NonNull
    public AlertDialogBuilder setIconRes(@DrawableRes int i) {
        return (AlertDialogBuilder) super.setIcon(i);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setMessage(CharSequence charSequence) {
        return (AlertDialogBuilder) super.setMessage(charSequence);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setMultiChoiceItems(CharSequence[] charSequenceArr, boolean[] zArr, DialogInterface.OnMultiChoiceClickListener onMultiChoiceClickListener) {
        return (AlertDialogBuilder) super.setMultiChoiceItems(charSequenceArr, zArr, onMultiChoiceClickListener);
    }

    @NonNull
    public AlertDialogBuilder setPositiveButtonRes(@StringRes int i, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setPositiveButton(i, onClickListener);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setPositiveButton(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setPositiveButton(charSequence, onClickListener);
    }

    @NonNull
    public AlertDialogBuilder setNegativeButtonRes(@StringRes int i, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setNegativeButton(i, onClickListener);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        return (AlertDialogBuilder) super.setOnKeyListener(onKeyListener);
    }

    @NonNull
    public AlertDialogBuilder setNeutralButtonRes(@StringRes int i, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setNeutralButton(i, onClickListener);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setNeutralButton(CharSequence charSequence, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setNeutralButton(charSequence, onClickListener);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setSingleChoiceItems(ListAdapter listAdapter, int i, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setSingleChoiceItems(listAdapter, i, onClickListener);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setSingleChoiceItems(CharSequence[] charSequenceArr, int i, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setSingleChoiceItems(charSequenceArr, i, onClickListener);
    }

    @NonNull
    public AlertDialogBuilder setTitleRes(@StringRes int i) {
        return (AlertDialogBuilder) super.setTitle(i);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setTitle(CharSequence charSequence) {
        return (AlertDialogBuilder) super.setTitle(charSequence);
    }

    @NonNull
    @Override
    public AlertDialogBuilder setView(View view) {
        return (AlertDialogBuilder) super.setView(view);
    }

    @NonNull
    @Override
    public AlertDialog create() {
        // Elevation comes from the decor view of the created dialog, so this must run after
        // super.create(). The same paddingRect drives both the background inset and the touch listener,
        // which keeps them aligned.
        AlertDialog dialog = super.create();
        Window window = dialog.getWindow();
        View decorView = window.getDecorView();
        Drawable drawable2 = background;
        if (drawable2 instanceof MaterialShapeDrawable) {
            ((MaterialShapeDrawable) drawable2).setElevation(ViewCompat.getElevation(decorView));
        }
        // Nothing is drawn inside the paddingRect margin, so the visible dialog sits inset from
        // the window edge.
        window.setBackgroundDrawable(MaterialDialogs.insetDrawable(background, paddingRect));
        // Touches that land in that margin are treated as touches outside the dialog.
        decorView.setOnTouchListener(new InsetDialogOnTouchListener(dialog, paddingRect));
        return dialog;
    }

    @NonNull
    @Override
    public AlertDialogBuilder setAdapter(ListAdapter listAdapter, DialogInterface.OnClickListener onClickListener) {
        return (AlertDialogBuilder) super.setAdapter(listAdapter, onClickListener);
    }

    @NonNull
    public AlertDialogBuilder setCancelable(boolean z) {
        return (AlertDialogBuilder) super.setCancelable(z);
    }
}
