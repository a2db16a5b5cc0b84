/*
 * Declares callbacks for an ApiCall's response and for its failure with a Throwable.
 */
package app.compat;

public interface ResponseCallback<T> {
    void onResponse(ApiCall call, ApiResponse response);
    void onFailure(ApiCall call, Throwable t);
}
