/*
 * Resolves a badge's settings once, at construction, from a saved State, a style resource and
 * theme attributes. Each property takes the saved value when it is set, otherwise the style
 * attribute, otherwise a fixed or resource default. A null boxed field means unset, and so do -2
 * or 0 in some int fields. The result lives in a private State that the package-level getters
 * read. The saved State is kept as well, and each setter writes to both, so getSavedState hands
 * back an object that carries the setter changes.
 */
package app.compat;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.annotation.RestrictTo;

import java.util.Locale;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class BadgeState {
    /**
     * Pixel dimensions read straight from the style: badgeWidth and cornerRadius become -1 when
     * their attribute is absent, while the offsets fall back to dimension resources.
     */
    final float badgeWidth;
    final float horizontalOffset;
    final int defaultHorizontalOffset;
    final float verticalOffset;
    final float verticalOffsetMargin;
    /**
     * The only mutable field of the outer class; read from the style with 1 as its default.
     */
    int gravity;
    final int defaultVerticalOffset;
    final float cornerRadius;

    /**
     * Resolved values. Every boxed field gets a non-null value in the constructor, so the getters
     * that unbox them do not meet null.
     */
    private final State state;

    final float textAppearanceRes;

    /**
     * The State given to the constructor, or the one it created; it keeps its unset markers and
     * receives the setter writes.
     */
    private final State source;
    /**
     * A non-zero type replaces styleResId in the saved State before the style is read, so that
     * choice also travels with getSavedState.
     */
    BadgeState(Context context, int type, int attrResId, int attrStyleResId, State savedState) {
        state = new State();

        // A fresh State holds only unset markers, so every property below falls through to the
        // style or to a default.
        if (savedState == null) {
            savedState = new State();
        }
        if (type != 0) {
            savedState.styleResId = type;
        }
        // The returned array is recycled near the end of the constructor; any new attribute read
        // must come before that call.
        TypedArray a = obtainStyledAttributes(
            context,
            savedState.styleResId,
            attrResId,
            attrStyleResId
        );
        Resources res = context.getResources();

        cornerRadius = (float) a.getDimensionPixelSize(AppResources.StyleableIds.cornerRadius, -1);
        // These two come from dimension resources alone; the style cannot change them.
        defaultHorizontalOffset = context.getResources().getDimensionPixelSize(AppResources.DimenIds.defaultHorizontalOffset);
        defaultVerticalOffset = context.getResources().getDimensionPixelSize(AppResources.DimenIds.defaultVerticalOffset);
        badgeWidth = (float) a.getDimensionPixelSize(AppResources.StyleableIds.badgeWidth, -1);
        // getDimension keeps fractional pixels, unlike the getDimensionPixelSize reads above.
        horizontalOffset =
            a.getDimension(
                AppResources.StyleableIds.horizontalOffset,
                res.getDimension(AppResources.DimenIds.defaultOffset));
        textAppearanceRes =
            a.getDimension(
                AppResources.StyleableIds.textAppearanceDimen,
                res.getDimension(AppResources.DimenIds.defaultOffsetMargin));
        verticalOffset =
            a.getDimension(
                AppResources.StyleableIds.verticalOffset, res.getDimension(AppResources.DimenIds.defaultOffset));
        verticalOffsetMargin =
            a.getDimension(
                AppResources.StyleableIds.verticalOffsetMargin, res.getDimension(AppResources.DimenIds.defaultOffsetMargin));
        gravity = a.getInt(AppResources.StyleableIds.gravity, 1);

        // A saved -2 maps to 255; any other saved value, including the 255 a new State starts
        // with, is kept.
        state.number = savedState.number == -2 ?  255 : savedState.number;
        // Order is saved value, then style value, then -1. Example: a new State (-2) and a style
        // without the attribute give -1, so hasNumber() returns false.
        if (savedState.numberValue != -2) {
            state.numberValue = savedState.numberValue;
        } else if (a.hasValue(AppResources.StyleableIds.number)) {
            state.numberValue = a.getInt(AppResources.StyleableIds.number, 0);
        } else {
            // Defaults to -1 if the number is not set in the style.
            state.numberValue = -1;
        }
        // Text comes only from the saved state or the style; with neither it stays null and
        // hasText() returns false.
        if (savedState.text != null) {
            state.text = savedState.text;
        } else {
            if (a.hasValue(AppResources.StyleableIds.text)) {
                state.text = a.getString(AppResources.StyleableIds.text);
            }
        }
        // Copied as is, with no style fallback, so it may stay null.
        state.contentDescription = savedState.contentDescription;
        state.contentDescriptionText =
            savedState.contentDescriptionText == null
                ? context.getString(AppResources.StringIds.defaultContentDescription)
                : savedState.contentDescriptionText;

        // 0 counts as unset and selects the default plurals resource.
        state.contentDescriptionRes =
            savedState.contentDescriptionRes == 0
                ? AppResources.PluralsIds.contentDescriptionQuantity
                : savedState.contentDescriptionRes;

        // As above, 0 counts as unset and picks a resource default.
        state.alpha = savedState.alpha == 0 ? AppResources.StringIds.defaultAlpha : savedState.alpha;
        // Only an explicit FALSE turns auto-visibility off; null and TRUE both give true.
        state.autoVisible =
            savedState.autoVisible == null || savedState.autoVisible;
        // When unset, the attribute is read with -2 as its own default, so both of these values
        // can still be -2 after resolution.
        state.alphaValue =
            savedState.alphaValue == -2
                ? a.getInt(AppResources.StyleableIds.alphaValue, -2)
                : savedState.alphaValue;

        state.alphaRes =
            savedState.alphaRes == -2
                ? a.getInt(AppResources.StyleableIds.alphaRes, -2)
                : savedState.alphaRes;

        // Resource ids fall back to the default badge style or to 0 when neither the saved state
        // nor the style supplies one.
        state.backgroundColorRes =
            savedState.backgroundColorRes == null
                ? a.getResourceId(AppResources.StyleableIds.backgroundColorRes,
            AppResources.StyleIds.defaultBadgeStyle)
                : savedState.backgroundColorRes;

        state.textAppearanceResId =
            savedState.textAppearanceResId == null
                ? a.getResourceId(AppResources.StyleableIds.textAppearanceResId, 0)
                : savedState.textAppearanceResId;

        state.horizontalMargin =
            savedState.horizontalMargin == null
                ? a.getResourceId(
                AppResources.StyleableIds.horizontalMargin,
                AppResources.StyleIds.defaultBadgeStyle)
                : savedState.horizontalMargin;

        state.badgeWidthMargin =
            savedState.badgeWidthMargin == null
                ? a.getResourceId(AppResources.StyleableIds.badgeWidthMargin,
                0)
                : savedState.badgeWidthMargin;

        // Stored as the default color of the attribute's ColorStateList, through resolveColor.
        state.badgeWidth =
            savedState.badgeWidth == null
                ? resolveColor(context, a, AppResources.StyleableIds.badgeWidthColor)
                : savedState.badgeWidth;

        // Must be resolved before backgroundColor below, whose last fallback reads this text
        // appearance.
        state.textAppearanceRes =
            savedState.textAppearanceRes == null
                ? a.getResourceId(
                AppResources.StyleableIds.textAppearanceRes,
                AppResources.StyleIds.defaultTextAppearance)
                : savedState.textAppearanceRes;

        if (savedState.backgroundColor != null) {
            state.backgroundColor = savedState.backgroundColor;
        } else {
            if (a.hasValue(AppResources.StyleableIds.backgroundColor)) {
                state.backgroundColor = resolveColor(context, a, AppResources.StyleableIds.backgroundColor);
            } else {
                // Falls back to the default color of the text appearance.
                state.backgroundColor =
                    new TextAppearanceStyle(context, state.textAppearanceRes).getTextColor().getDefaultColor();
            }
        }

        // Boxed values use null as unset, so a saved 0 is kept rather than replaced.
        state.badgeGravity = savedState.badgeGravity == null
            ? a.getInt(AppResources.StyleableIds.badgeGravity, 8388661) : savedState.badgeGravity;
        state.badgeHeight =
            savedState.badgeHeight == null
                ? a.getDimensionPixelSize(
                AppResources.StyleableIds.badgeHeight, res.getDimensionPixelSize(AppResources.DimenIds.defaultBadgeHeight))
                : savedState.badgeHeight;

        state.badgeHeightMargin =
            savedState.badgeHeightMargin == null
                ? a.getDimensionPixelSize(
                AppResources.StyleableIds.badgeHeightMargin, res.getDimensionPixelSize(AppResources.DimenIds.defaultBadgeHeightMargin))
                : savedState.badgeHeightMargin ;

        // Both margins are resolved before offsetX and offsetY because those use them as defaults.
        state.offsetXMargin =
            savedState.offsetXMargin == null
                ? a.getDimensionPixelOffset( AppResources.StyleableIds.offsetXMargin,  0)
                : savedState.offsetXMargin;

        state.verticalMargin =
            savedState.verticalMargin == null
                ? a.getDimensionPixelOffset(
                AppResources.StyleableIds.verticalMargin,  0)
                : savedState.verticalMargin;

        // Example: no saved offsetX, no offsetX attribute and an offsetXMargin of 6 px give
        // offsetX 6.
        state.offsetX =
            savedState.offsetX == null
                ? a.getDimensionPixelOffset(
                AppResources.StyleableIds.offsetX, state.offsetXMargin)
                : savedState.offsetX;
        state.offsetY =
            savedState.offsetY == null
                ? a.getDimensionPixelOffset(
                AppResources.StyleableIds.offsetY, state.verticalMargin)
                : savedState.offsetY;

        state.offsetYMargin =
            savedState.offsetYMargin == null
                ? a.getDimensionPixelOffset(AppResources.StyleableIds.offsetYMargin,  0)
                : savedState.offsetYMargin;

        // These two read no attribute; unset becomes 0.
        state.badgeBackgroundColorRes = savedState.badgeBackgroundColorRes == null
            ? 0 : savedState.badgeBackgroundColorRes;

        state.maxCharacterCount = savedState.maxCharacterCount == null
            ? 0 : savedState.maxCharacterCount;

        // Visibility defaults to false when neither source sets it.
        state.visible =
            savedState.visible == null
                ? a.getBoolean(AppResources.StyleableIds.visible, false)
                : savedState.visible;
        // Frees the attribute array; nothing after this line reads it.
        a.recycle();
        // The Locale.Category overload is called only from Android N, where it exists; older
        // versions take the plain default locale.
        if (savedState.locale == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                state.locale = Locale.getDefault(Locale.Category.FORMAT);
            } else {
                state.locale = Locale.getDefault();
            }
        } else {
            state.locale = savedState.locale;
        }

        // The argument object itself is kept, not a copy, so the setters write through to the
        // caller's State.
        this.source = savedState;
    }

    /**
     * Parcelable holder of badge choices, in which null boxed fields and the sentinels set by the
     * no-argument constructor mean not chosen.
     */
    public static final class State implements Parcelable {
        /**
         * Required by Parcelable; rebuilds a State through the Parcel constructor.
         */
        public static final Creator<State> CREATOR =
            new Creator<State>() {
                @Override
                public State createFromParcel(Parcel parcel) {
                    return new State(parcel);
                }

                @Override
                public State[] newArray(int size) {
                    return new State[size];
                }
            };

        private int alpha;

        private Integer badgeGravity;

        private int styleResId;

        private Integer textAppearanceResId;

        private Integer verticalMargin;

        private Locale locale;

        private int contentDescriptionRes;

        private Integer horizontalMargin;

        private Integer offsetY;

        private int alphaValue;

        private Integer badgeBackgroundColorRes;

        private int number;

        private Integer backgroundColor;

        private Integer textAppearanceRes;

        private Integer maxCharacterCount;

        private Integer badgeHeightMargin;

        private Integer backgroundColorRes;

        private int alphaRes;

        private CharSequence contentDescription;

        private Integer badgeWidth;

        private Integer badgeHeight;

        private Integer badgeWidthMargin;

        private int numberValue;

        private Boolean autoVisible;

        private Integer offsetX;

        private Integer offsetXMargin;

        private String text;

        private CharSequence contentDescriptionText;

        private Integer offsetYMargin;

        private Boolean visible;
        /**
         * Starts with the markers the BadgeState constructor treats as unset: -2 for the three int
         * values and 255 for number.
         */
        public State() {
            number = 255;
            numberValue = -2;
            alphaValue = -2;
            alphaRes = -2;
            autoVisible = true;
        }
        /**
         * Reads fields in exactly the order writeToParcel writes them; reordering either side
         * shifts every later value.
         */
        State(Parcel in) {
            styleResId = in.readInt();
            badgeWidth = (Integer) in.readSerializable();
            backgroundColor = (Integer) in.readSerializable();
            textAppearanceRes = (Integer) in.readSerializable();
            backgroundColorRes = (Integer) in.readSerializable();
            textAppearanceResId = (Integer) in.readSerializable();
            horizontalMargin = (Integer) in.readSerializable();
            badgeWidthMargin = (Integer) in.readSerializable();
            number = in.readInt();
            text = in.readString();
            numberValue = in.readInt();
            alphaValue = in.readInt();
            alphaRes = in.readInt();
            contentDescription = in.readString();
            contentDescriptionText = in.readString();
            contentDescriptionRes = in.readInt();
            badgeGravity = (Integer) in.readSerializable();
            badgeHeight = (Integer) in.readSerializable();
            badgeHeightMargin = (Integer) in.readSerializable();
            offsetXMargin = (Integer) in.readSerializable();
            verticalMargin = (Integer) in.readSerializable();
            offsetX = (Integer) in.readSerializable();
            offsetY = (Integer) in.readSerializable();
            offsetYMargin = (Integer) in.readSerializable();
            badgeBackgroundColorRes = (Integer) in.readSerializable();
            maxCharacterCount = (Integer) in.readSerializable();
            autoVisible = (Boolean) in.readSerializable();
            locale = (Locale) in.readSerializable();
            visible = (Boolean) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Boxed fields go through writeSerializable so that null, meaning unset, survives the
         * round trip.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(styleResId);
            dest.writeSerializable(badgeWidth);
            dest.writeSerializable(backgroundColor);
            dest.writeSerializable(textAppearanceRes);
            dest.writeSerializable(backgroundColorRes);
            dest.writeSerializable(textAppearanceResId);
            dest.writeSerializable(horizontalMargin);
            dest.writeSerializable(badgeWidthMargin);
            dest.writeInt(number);
            dest.writeString(text);
            dest.writeInt(numberValue);
            dest.writeInt(alphaValue);
            dest.writeInt(alphaRes);
            // Each CharSequence is written as a String, so any styling spans are dropped.
            dest.writeString(contentDescription != null ? contentDescription.toString() : null);
            dest.writeString(
                contentDescriptionText != null ? contentDescriptionText.toString() : null);
            dest.writeInt(contentDescriptionRes);
            dest.writeSerializable(badgeGravity);
            dest.writeSerializable(badgeHeight);
            dest.writeSerializable(badgeHeightMargin);
            dest.writeSerializable(offsetXMargin);
            dest.writeSerializable(verticalMargin);
            dest.writeSerializable(offsetX);
            dest.writeSerializable(offsetY);
            dest.writeSerializable(offsetYMargin);
            dest.writeSerializable(badgeBackgroundColorRes);
            dest.writeSerializable(maxCharacterCount);
            dest.writeSerializable(autoVisible);
            dest.writeSerializable(locale);
            dest.writeSerializable(visible);
        }
    }

    /**
     * Takes the default color of the ColorStateList that ColorResources builds for the attribute.
     */
    private static int resolveColor(Context context, TypedArray a, int value) {
        return ColorResources.getColorStateList(context, a, value).getDefaultColor();
    }
    /**
     * Picks the default style for the badge attributes: the style attribute of the badge element
     * parsed from styleResId, or attrStyleResId when styleResId is 0 or that element names no
     * style. The caller must recycle the result.
     */
    private TypedArray obtainStyledAttributes(
        Context context,
        int styleResId,
        int attrResId,
        int attrStyleResId) {
        int badgeStyleResId = 0;

        AttributeSet attrs = null;
        // getStyleAttribute returns 0 when the parsed element has no style attribute, and the
        // check below catches that case.
        if (styleResId != 0) {
            attrs = XmlAttributes.parse(context, styleResId, "badge");
            badgeStyleResId = attrs.getStyleAttribute();
        }

        if (badgeStyleResId == 0) {
            badgeStyleResId = attrStyleResId;
        }
        return ThemeAttributes.obtainStyledAttributes(
            context,
            attrs,
            AppResources.StyleableIds.badge,
            attrResId,
            badgeStyleResId);
    }

    int getTextAppearanceRes() {
        return state.textAppearanceRes;
    }

    int getOffsetY() {
        return state.offsetY;
    }

    int getVerticalMargin() {
        return state.verticalMargin;
    }

    /**
     * -1 is the no-number marker the constructor assigns when neither source supplies a value.
     */
    boolean hasNumber() {
        return state.numberValue != -1;
    }
    boolean hasText() {
        return state.text != null;
    }

    boolean isVisible() {
        return state.visible;
    }

    boolean isAutoVisible() {
        return state.autoVisible;
    }

    /**
     * Each setter also writes the saved State, so the change reaches getSavedState.
     */
    void setBadgeGravity(int badgeGravity) {
        source.badgeGravity = badgeGravity;
        state.badgeGravity = badgeGravity;
    }

    void setMaxCharacterCount(int maxCharacterCount) {
        source.maxCharacterCount = maxCharacterCount;
        state.maxCharacterCount = maxCharacterCount;
    }

    void setNumber(int number) {
        source.number = number;
        state.number = number;
    }

    int getBadgeBackgroundColorRes() {
        return state.badgeBackgroundColorRes;
    }

    int getMaxCharacterCount() {
        return state.maxCharacterCount;
    }

    int getNumber() {
        return state.number;
    }

    int getBadgeWidth() {
        return state.badgeWidth;
    }

    int getBadgeGravity() {
        return state.badgeGravity;
    }

    int getBadgeHeight() {
        return state.badgeHeight;
    }

    int getTextAppearanceResId() {
        return state.textAppearanceResId;
    }
    int getBackgroundColorRes() {
        return state.backgroundColorRes;
    }

    int getBackgroundColor() {
        return state.backgroundColor;
    }

    int getBadgeHeightMargin() {
        return state.badgeHeightMargin;
    }

    int getBadgeWidthMargin() {
        return state.badgeWidthMargin;
    }

    int getHorizontalMargin() {
        return state.horizontalMargin;
    }

    int getAlpha() {
        return state.alpha;
    }

    CharSequence getContentDescription() {
        return state.contentDescription;
    }

    CharSequence getContentDescriptionText() {
        return state.contentDescriptionText;
    }

    int getContentDescriptionRes() {
        return state.contentDescriptionRes;
    }

    int getOffsetX() {
        return state.offsetX;
    }

    int getOffsetXMargin() {
        return state.offsetXMargin;
    }

    int getOffsetYMargin() {
        return state.offsetYMargin;
    }

    int getAlphaValue() {
        return state.alphaValue;
    }

    int getAlphaRes() {
        return state.alphaRes;
    }

    int getNumberValue() {
        return state.numberValue;
    }

    Locale getLocale() {
        return state.locale;
    }

    /**
     * Returns the saved State, not the resolved one, so its unset markers remain for a later
     * rebuild.
     */
    State getSavedState() {
        return source;
    }

    String getText() {
        return state.text;
    }
}
