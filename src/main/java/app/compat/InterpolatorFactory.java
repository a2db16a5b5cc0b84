/*
 * Declares a factory that builds an EasingCurve from two cubic Bézier control points.
 */
package app.compat;

interface InterpolatorFactory {
    EasingCurve createCubicBezier(float controlX1, float controlY1, float controlX2, float controlY2);
}
