// Stand-in for the cloud SDK's interface MegaTransferListenerInterface, working on a local folder: callbacks of one transfer.
package nz.pribenia.sdk;

public interface MegaTransferListenerInterface {
    void onTransferStart(MegaApiJava api, MegaTransfer transfer);

    void onTransferFinish(MegaApiJava api, MegaTransfer transfer, MegaError e);

    void onTransferUpdate(MegaApiJava api, MegaTransfer transfer);

    void onTransferTemporaryError(MegaApiJava api, MegaTransfer transfer, MegaError e);

    boolean onTransferData(MegaApiJava api, MegaTransfer transfer, byte[] buffer);
}
