/*
 * Clock that reports the current wall-clock time in epoch milliseconds.
 */
package app.compat;

public class SystemClock implements Clock {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
