package com.pili.pldroid.player;

/**
 * Listener called when the video size is known or changes.
 */
public interface PLOnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
