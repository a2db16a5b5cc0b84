/*
 * Draws a View's content inside a circular reveal, with an optional scrim color and a drawable
 * centered on the reveal center. The delegate must itself be the View. setRevealInfo stores a copy
 * of the center and radius, then invalidates. draw picks one of three strategies from the
 * compile-time STRATEGY_MODE: a bitmap-shader circle, a path clip, or plain drawing. Under the
 * bitmap strategy, clipping starts only after buildCache runs and ends with destroyCache; under
 * the other strategies both methods do nothing.
 */
package app.compat;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.google.android.material.circularreveal.CircularRevealWidget;
import com.google.android.material.math.MathUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CircularRevealHelper {

  /** Draws the content that is being revealed. */
  public interface Delegate {

    /** Draws the revealed content onto the given canvas. */
    void drawContent(Canvas canvas);

    /** Indicates if there is content in the view to reveal. */
    boolean hasContent();
  }

  /**
   * Every strategy check compares against this constant. With DIRECT_DRAW, buildCache and
   * destroyCache do nothing, clipPath is never filled, and draw paints the content over the whole
   * view with no circle.
   */
  public static final int STRATEGY_MODE = CircularRevealHelper.DIRECT_DRAW;

  private View view;
  private Delegate delegate;

  private CircularRevealWidget.RevealInfo revealInfo;

  // Paints the circular reveal.
  private Paint bitmapPaint;

  // Paints the scrim over the content.
  private Paint overlayPaint;

  // Circular clip path used by PATH_CLIPPING.
  private Path clipPath;

  // Drawable drawn centered on the reveal.
  private Drawable overlay;

  // Flag indicating if we're currently building a drawing cache.
  private boolean isBuildingCache;

  /**
   * True from the end of buildCache until destroyCache; under BITMAP_SHADER, shouldClip stays
   * false while it is false.
   */
  private boolean hasCache;

  /**
   * Casting the delegate to View throws ClassCastException for any other delegate. The scrim
   * starts transparent, so hasScrim stays false until setScrimColor gets a color with nonzero
   * alpha.
   */
  public CircularRevealHelper(Delegate delegate) {
    this.delegate = delegate;
    this.view = (View) delegate;
    this.clipPath = new Path();
    this.bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    this.overlayPaint.setColor(Color.TRANSPARENT);
  }

  /**
   * Distance from the reveal center to the view's furthest corner; for example, center (0,0) in a
   * 300x400 view gives 500.
   */
  private float calculateMaxRadius(CircularRevealWidget.RevealInfo circularRevealScrimRevealInfo) {
    return MathUtils.distanceToFurthestCorner(
        circularRevealScrimRevealInfo.centerX,
        circularRevealScrimRevealInfo.centerY,
        0F,
        0F,
        view.getWidth(),
        view.getHeight());
  }

  /**
   * Under PATH_CLIPPING the path is rewound, then refilled only when a reveal is set. A null
   * reveal leaves it empty.
   */
  private void invalidateClip() {
    if (STRATEGY_MODE == PATH_CLIPPING) {
      clipPath.rewind();
      if (revealInfo != null) {
        clipPath.addCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, Path.Direction.CW);
      }
    }
    view.invalidate();
  }

  private boolean shouldClip() {
    // A null reveal and an invalid one both mean drawing without a clip.
    final boolean revealIsEmpty = revealInfo == null || revealInfo.isInvalid();
    if (STRATEGY_MODE == BITMAP_SHADER) {
      // Only clip a non-empty reveal once the drawing cache exists.
      return !revealIsEmpty && hasCache;
    }

    return !revealIsEmpty;
  }

  /**
   * isBuildingCache is true while buildCache draws the view, so the overlay stays out of the
   * cached bitmap.
   */
  private boolean canDrawOverlay() {
    return !isBuildingCache && overlay != null && revealInfo != null;
  }

  /**
   * The scrim also stays out of the cache, and it is skipped when its alpha is 0.
   */
  private boolean hasScrim() {
    return !isBuildingCache && Color.alpha(overlayPaint.getColor()) != 0;
  }

  /**
   * Strategy used to draw the reveal.
   *
   * @see CircularRevealHelper#STRATEGY_MODE
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface StrategyMode {}

  /** The content is drawn through a bitmap shader inside the reveal circle. */
  private static final int BITMAP_SHADER = 0;

  /** The canvas is clipped to a circular path before the content is drawn. */
  private static final int PATH_CLIPPING = 1;

  /** The content is drawn without clipping. */
  private static final int DIRECT_DRAW = 2;

  /**
   * Snapshots the view into a clamped BitmapShader on bitmapPaint, so draw can fill the reveal
   * circle with the content. When the drawing cache is null and the view has nonzero size, the
   * view is drawn into a new ARGB_8888 bitmap. A zero-sized view installs no shader but still sets
   * hasCache.
   */
  public void buildCache() {
    if (STRATEGY_MODE == BITMAP_SHADER) {
      // Set before buildDrawingCache draws the view; with hasCache false, that draw is unclipped
      // and leaves out the scrim and overlay.
      isBuildingCache = true;
      hasCache = false;

      view.buildDrawingCache();
      Bitmap bitmap = view.getDrawingCache();

      if (bitmap == null && view.getWidth() != 0 && view.getHeight() != 0) {
        bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
      }

      if (bitmap != null) {
        bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
      }

      isBuildingCache = false;
      hasCache = true;
    }
  }

  /**
   * Clears the shader and cache, then invalidates, so the next draw is unclipped again.
   */
  public void destroyCache() {
    if (STRATEGY_MODE == BITMAP_SHADER) {
      hasCache = false;
      view.destroyDrawingCache();
      bitmapPaint.setShader(null);
      view.invalidate();
    }
  }

  /**
   * Draws the content clipped when shouldClip is true and in full otherwise; the overlay is drawn
   * after both paths.
   */
  public void draw(Canvas canvas) {
    if (shouldClip()) {
      switch (STRATEGY_MODE) {
        case DIRECT_DRAW:
          delegate.drawContent(canvas);
          if (hasScrim()) {
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), overlayPaint);
          }
          break;
        // Fills the reveal circle with the cached bitmap, and draws the scrim only inside the same
        // circle.
        case BITMAP_SHADER:
          canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, bitmapPaint);
          if (hasScrim()) {
            canvas.drawCircle(revealInfo.centerX, revealInfo.centerY, revealInfo.radius, overlayPaint);
          }
          break;
        case PATH_CLIPPING:
          // Saving and restoring to the checkpoint keeps the clip from reaching drawOverlay or any
          // later drawing.
          int checkpoint = canvas.save();

          canvas.clipPath(clipPath);

          delegate.drawContent(canvas);

          if (hasScrim()) {
            canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), overlayPaint);
          }

          canvas.restoreToCount(checkpoint);

          break;
        default:
          throw new IllegalStateException(
              "Unsupported strategy " + CircularRevealHelper.STRATEGY_MODE);
      }

    } else {
      delegate.drawContent(canvas);

      if (hasScrim()) {
        canvas.drawRect(0, 0, view.getWidth(), view.getHeight(), overlayPaint);
      }
    }

    drawOverlay(canvas);
  }

  /**
   * Centers the overlay bounds on the reveal center; for example, center (100,80) with 40x20
   * bounds translates by (80,70). The reverse translate restores the canvas.
   */
  private void drawOverlay(Canvas canvas) {
    if (canDrawOverlay()) {
      Rect bounds = overlay.getBounds();
      float dx = revealInfo.centerX - bounds.width() / 2f;
      float dy = revealInfo.centerY - bounds.height() / 2f;

      canvas.translate(dx, dy);
      overlay.draw(canvas);
      canvas.translate(-dx, -dy);
    }
  }

  public Drawable getOverlay() {
    return overlay;
  }

  public int getScrimColor() {
    return overlayPaint.getColor();
  }

  /**
   * Returns a copy, so callers cannot change the stored reveal. A radius stored as invalid is
   * reported as the furthest-corner distance instead.
   */
  public CircularRevealWidget.RevealInfo getRevealInfo() {
    if (revealInfo == null) {
      return null;
    }

    CircularRevealWidget.RevealInfo revealInfo = new CircularRevealWidget.RevealInfo(this.revealInfo);
    if (revealInfo.isInvalid()) {
      revealInfo.radius = calculateMaxRadius(revealInfo);
    }

    return revealInfo;
  }

  /**
   * Opaque only when there is content and no clip, because a clipped reveal leaves the area
   * outside the circle uncovered.
   */
  public boolean isOpaque() {
    return delegate.hasContent() && !shouldClip();
  }

  public void setOverlay(Drawable overlay) {
    this.overlay = overlay;
    view.invalidate();
  }

  public void setScrimColor(int color) {
    overlayPaint.setColor(color);
    view.invalidate();
  }

  /**
   * Null clears the reveal. Otherwise the values are copied into the held instance, so later
   * changes to the argument have no effect.
   */
  public void setRevealInfo(CircularRevealWidget.RevealInfo revealInfo) {
    if (revealInfo == null) {
      this.revealInfo = null;
    } else {
      if (this.revealInfo == null) {
        this.revealInfo = new CircularRevealWidget.RevealInfo(revealInfo);
      } else {
        this.revealInfo.set(revealInfo);
      }
      // A radius at or past the furthest-corner distance, within a 1e-4 tolerance, is stored as
      // Float.MAX_VALUE. RevealInfo.isInvalid reports that value as invalid, so shouldClip stops
      // clipping and getRevealInfo reports the corner distance.
      if (MathUtils.geq(revealInfo.radius, calculateMaxRadius(revealInfo), 1e-4f)) {
        // Prevents float imprecision from clipping the edges of the reveal.
        this.revealInfo.radius = Float.MAX_VALUE;
      }
    }
    // Runs for the null case too, so clipPath and the view both match the new state.
    invalidateClip();
  }
}
