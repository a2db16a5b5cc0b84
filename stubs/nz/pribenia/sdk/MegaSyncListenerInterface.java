// Stand-in for the cloud SDK's interface MegaSyncListenerInterface, working on a local folder: no sync events are sent.
package nz.pribenia.sdk;

/**
 * Declares no callbacks, unlike the SDK's interface.
 */
public interface MegaSyncListenerInterface {
}
