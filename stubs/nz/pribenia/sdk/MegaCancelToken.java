// Stand-in for the cloud SDK's class MegaCancelToken, working on a local folder: stops the transfers it was given to.
package nz.pribenia.sdk;

public class MegaCancelToken {
    private volatile boolean cancelled;

    public static MegaCancelToken createInstance() {
        return new MegaCancelToken();
    }

    public void cancel() {
        cancelled = true;
    }

    boolean isCancelled() {
        return cancelled;
    }
}
