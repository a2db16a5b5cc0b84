/*
 * Receives left, top, right and bottom padding values as floats.
 */
package app.compat;

public interface PaddingListener {
    void setPadding(float left, float top, float right, float bottom);
}
