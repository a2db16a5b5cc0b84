// Stand-in for the cloud SDK's interface MegaRequestListenerInterface, working on a local folder: callbacks of one request.
package nz.pribenia.sdk;

public interface MegaRequestListenerInterface {
    void onRequestStart(MegaApiJava api, MegaRequest request);

    void onRequestUpdate(MegaApiJava api, MegaRequest request);

    void onRequestFinish(MegaApiJava api, MegaRequest request, MegaError e);

    void onRequestTemporaryError(MegaApiJava api, MegaRequest request, MegaError e);
}
