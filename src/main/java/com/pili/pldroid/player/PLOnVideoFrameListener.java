package com.pili.pldroid.player;

/**
 * Listener called with each decoded video frame.
 */
public interface PLOnVideoFrameListener {
    void onVideoFrameAvailable(byte[] data, int size, int width, int height, int format, long ts);
}
