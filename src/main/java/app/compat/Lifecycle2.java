/*
 * Deprecated callback pair with argument-free start and stop hooks.
 */
package app.compat;

@Deprecated
public interface Lifecycle2 {
    void onStart();

    void onStop();

}
