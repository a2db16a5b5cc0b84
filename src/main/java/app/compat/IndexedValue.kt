package app.compat

/**
 * As a data class, its equality, hashCode and copy cover both index and value.
 */
public data class IndexedValue<T>(
  /** The index of an element in the sequence. */
  public val index: Int,
  /** The value of an element in the sequence. */
  public val value: T
  )
