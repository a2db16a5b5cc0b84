/*
 * Returns a new platform AudioTrack.Builder on each call and leaves all configuration to the
 * caller.
 */
package app.compat;

import android.media.AudioTrack;

public abstract class AudioTrackFactory {
    public static AudioTrack.Builder createBuilder() {
        return new AudioTrack.Builder();
    }
}
