// Stand-in for the cloud SDK's interface MegaGlobalListenerInterface, working on a local folder: no global events are sent.
package nz.pribenia.sdk;

/**
 * Declares no callbacks, unlike the SDK's interface.
 */
public interface MegaGlobalListenerInterface {
}
