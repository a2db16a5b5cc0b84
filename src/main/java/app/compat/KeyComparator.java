package app.compat;

import java.util.Comparator;

import kotlin.jvm.functions.Function1;

/**
 * Compares elements by the keys that keyFunction extracts, using comparator.
 */
@KeepMarker
@MetadataMarker
public final class KeyComparator<T> implements Comparator<T> {
  Comparator comparator;
  Function1 keyFunction;

  /**
   * Keys are compared with a raw comparator, so key types are not checked at compile time.
   */
  @Override public final int compare(T t, T t1) {
    return comparator.compare(keyFunction.invoke(t), keyFunction.invoke(t1));
  }
}
