package app.compat;

/**
 * A {@link CharSequenceFilter} object used to filter CharSequences.
 */
public interface CharSequenceFilter {
    /**
     * Checks a range of a CharSequence.
     *
     * @param value CharSequence to be checked.
     * @return Whether the range is accepted.
     */
    boolean accept(CharSequence value, int start, int end);
}
