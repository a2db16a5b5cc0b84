/*
 * Final, empty AbstractStore bound to PreferenceValue; every behavior is inherited.
 */
package app.compat;

@VersionGuard
public final class PreferenceStore extends AbstractStore<PreferenceValue> {

}
