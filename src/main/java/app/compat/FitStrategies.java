/*
 * Picks and applies one of two ways to scale a bounds rect and a viewport rect to a shared side.
 * chooseFit returns fitHeight or fitWidth. fitMode 1 or 2 forces one of them; mode 0 compares the
 * two rects' aspect ratios. computeFit gives both rects a common width (fitHeight) or a common
 * height (fitWidth) while keeping each rect's aspect ratio. adjustRect trims a rect by a fraction
 * of the resulting size gap, and isOverflowing compares the two sizes.
 */
package app.compat;

import android.graphics.RectF;

@VersionGuard
class FitStrategies {

    // Mode 0 picks a strategy from the rect sizes, modes 1 and 2 force one.
    static FitStrategy chooseFit(int fitMode, boolean flip, RectF bounds, RectF viewportBounds) {
        switch (fitMode) {
            case 0:
                return isWidthLimited(flip, bounds, viewportBounds) ? fitHeight : fitWidth;
            case 1:
                return fitHeight;
            case 2:
                return fitWidth;
            default:
                // Any fitMode outside 0 to 2 is rejected.
                throw new IllegalArgumentException("Invalid fit mode: " + fitMode);
        }
    }

    /**
     * Worked example with bounds 100x200 and viewport 300x400: without flip, 300*200/100 = 600 >=
     * 400, so chooseFit returns fitHeight. With flip, 400*100/300 ≈ 133 < 200, so it returns
     * fitWidth. A zero divisor makes the float quotient infinite, or NaN for 0/0, which compares
     * false.
     */
    private static boolean isWidthLimited(boolean flip, RectF bounds, RectF viewportBounds) {
        float boundsW = bounds.width();
        float boundsH = bounds.height();
        float viewportW = viewportBounds.width();
        float viewportH = viewportBounds.height();

        // Projects one rect onto the aspect ratio of the other; flip decides which side is projected.
        return flip ? (viewportH * boundsW / viewportW >= boundsH) : (viewportW * boundsH / boundsW >= viewportH);
    }

    private static final FitStrategy fitHeight = new FitStrategy() {

        @Override
        public FitResult computeFit(float fitValue, float min, float max, float boundsW, float boundsH, float viewportW, float viewportH) {
            // The common width comes from TransitionMath.lerp over boundsW and viewportW with
            // fitValue, min and max.
            float boundsFitDimW = TransitionMath.lerp(boundsW, viewportW, min, max, fitValue, true);
            float boundsScaleX = boundsFitDimW / boundsW;
            float boundsScaleY = boundsFitDimW / viewportW;
            // Bounds scale by boundsScaleX and the viewport by boundsScaleY, so both rects end at
            // width boundsFitDimW with their own aspect ratios.
            return new FitResult(boundsScaleX, boundsScaleY, boundsFitDimW, boundsH * boundsScaleX, boundsFitDimW, viewportH * boundsScaleY);
        }

        @Override
        public void adjustRect(RectF rect, float fraction, FitResult fitResult) {
            // For example, fraction 0.5 with heights 300 and 200 moves the bottom up by 50. abs
            // makes the result independent of which height is larger.
            float totalVerticalTranslate = Math.abs(fitResult.heightSecond - fitResult.heightFirst);
            rect.bottom = rect.bottom - fraction * totalVerticalTranslate; // Interpolate between old bottom and new bottom along the given fraction.
        }

        @Override
        public boolean isOverflowing(FitResult fitResult) {
            // True when the first height exceeds the second.
            return fitResult.heightFirst > fitResult.heightSecond;
        }

    };

    private static final FitStrategy fitWidth = new FitStrategy() {

        @Override
        public FitResult computeFit(float fitValue, float min, float max, float boundsW, float boundsH, float viewportW, float viewportH) {
            // Mirrors fitHeight with the axes swapped: both rects are scaled to the common height
            // boundsFitDimH.
            float boundsFitDimH = TransitionMath.lerp(boundsH, viewportH, min, max, fitValue, true);
            float boundsScaleX = boundsFitDimH / boundsH;
            float boundsScaleY = boundsFitDimH / viewportH;
            return new FitResult(boundsScaleX, boundsScaleY, boundsW * boundsScaleX, boundsFitDimH, viewportW * boundsScaleY, boundsFitDimH);
        }

        @Override
        public void adjustRect(RectF rect, float fraction, FitResult fitResult) {
            float totalHorizontalTranslate = Math.abs(fitResult.widthSecond - fitResult.widthFirst);
            // Half the inset goes to each side; for example, fraction 1 with widths 200 and 120
            // moves left and right in by 40 each, keeping the rect centered.
            float translateX = fraction * totalHorizontalTranslate / 2;
            rect.left += translateX;
            rect.right -= translateX;
        }

        @Override
        public boolean isOverflowing(FitResult fitResult) {
            // True when the first width exceeds the second.
            return fitResult.widthFirst > fitResult.widthSecond;
        }

    };

}
