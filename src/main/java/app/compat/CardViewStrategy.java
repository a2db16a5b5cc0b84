/*
 * Declares the operations a card background implementation must supply, each acting on the
 * CardDrawable passed to it. Getters read back colour, radius, elevation and minimum size. Setters
 * change these values, and the padding methods recompute insets.
 */
package app.compat;

import android.content.Context;
import android.content.res.ColorStateList;

interface CardViewStrategy {
    ColorStateList getBackgroundColor(CardDrawable cardDrawable);

    float getElevation(CardDrawable cardDrawable);

    float getMaxElevation(CardDrawable cardDrawable);

    float getMinHeight(CardDrawable cardDrawable);

    float getMinWidth(CardDrawable cardDrawable);

    float getRadius(CardDrawable cardDrawable);

    /**
     * Sets up a card in one call with its background colours, corner radius, elevation and maximum
     * elevation.
     */
    void initialize(CardDrawable cardDrawable, Context context, ColorStateList colorStateList, float radius, float elevation, float maxElevation);

    void initializeCard(CardDrawable cardDrawable);

    void initializeStatic();

    void refreshPadding(CardDrawable cardDrawable);

    void setBackgroundColor(CardDrawable cardDrawable, ColorStateList colorStateList);

    void setElevation(CardDrawable cardDrawable, float elevation);

    void setMaxElevation(CardDrawable cardDrawable, float maxElevation);

    void setRadius(CardDrawable cardDrawable, float radius);

    void updatePadding(CardDrawable cardDrawable);
}
