/*
 * Marker interface that adds nothing to BaseListener beyond its type.
 */
package app.compat;

public interface Listener extends BaseListener {

}
