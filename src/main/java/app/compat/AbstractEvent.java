/*
 * Empty abstract base class with only a public no-argument constructor.
 */
package app.compat;

public abstract class AbstractEvent {

    public AbstractEvent() {
    }

}
