package app.compat;

import android.media.metrics.PlaybackStateEvent;

/** Creates builders of the playback state metrics API. */
public abstract class PlaybackStateBuilders {

  /**
   * Returns a new builder for {@link android.media.metrics.PlaybackStateEvent}.
   */
  public static PlaybackStateEvent.Builder newPlaybackStateBuilder() {
    // PlaybackStateEvent exists from API 31, so call this only after checking the SDK version.
    return new PlaybackStateEvent.Builder();
  }
}
