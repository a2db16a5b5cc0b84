package app.compat;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;

/**
 * Interface for Views to support compound drawable tinting.
 */
public interface CompoundDrawableTintable {

  /**
   * Tint list for the compound drawables, paired with the mode below.
   */
  void setSupportCompoundDrawablesTintList(ColorStateList tintList);


  void setSupportCompoundDrawablesTintMode(PorterDuff.Mode tintMode);
}
