// Stand-in for the cloud SDK's interface MegaLoggerInterface, working on a local folder: receives the replacement's log lines.
package nz.pribenia.sdk;

public interface MegaLoggerInterface {
    void log(String time, int loglevel, String source, String message);
}
