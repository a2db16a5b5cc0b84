package app.compat;

/**
 * A comparable timestamp.
 */
public interface Timestamp extends Comparable<Timestamp> {

    /**
     * @return the timestamp in milliseconds.
     */
    long getMillis();

}
