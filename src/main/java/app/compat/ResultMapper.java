/*
 * Adapts a MappingContext into a raw Function whose apply returns MappedItem.lightToneFor for the
 * given item.
 */
package app.compat;

import java.util.function.Function;

public final class ResultMapper implements Function {
  public final MappingContext source;

  public ResultMapper(MappingContext source) {
    this.source = source;
  }

  @Override
  public final Object apply(Object obj) {
    // A non-MappedItem argument throws ClassCastException.
    return MappedItem.lightToneFor(source, (MappedItem) obj);
  }

  /**
   * These delegate to the interface defaults, so chaining works as for any Function.
   */
  public Function andThen(Function function) {
    return Function.super.andThen(function);
  }

  public Function compose(Function function) {
    return Function.super.compose(function);
  }
}
