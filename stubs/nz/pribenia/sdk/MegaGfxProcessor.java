// Stand-in for the cloud SDK's class MegaGfxProcessor, working on a local folder: makes no previews, as the replacement needs none.
package nz.pribenia.sdk;

/**
 * Declares no methods, unlike the SDK's processor.
 */
public class MegaGfxProcessor {
}
