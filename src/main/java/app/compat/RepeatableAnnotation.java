/*
 * Applies to methods and constructors and may appear several times on one element. The compiler
 * gathers the repeats into the nested container, which has the same retention and targets.
 */
package app.compat;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/** Simple repeatable annotation with no annotation-valued members. */
@Documented
@Repeatable(RepeatableAnnotation.RepeatableAnnotationContainer.class)
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
@MemberMarker
@BindingMarker
public @interface RepeatableAnnotation {

  /**
   * Simple repeatable annotation container annotation.
   */
  @Documented
  @Retention(RetentionPolicy.RUNTIME)
  @Target({ElementType.METHOD, ElementType.CONSTRUCTOR})
  @MemberMarker
  @BindingMarker
  @interface RepeatableAnnotationContainer {
    // The compiler fills this array with each repeated use in left-to-right source order.
    RepeatableAnnotation[] value();
  }
}
