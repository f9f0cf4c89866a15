package com.pili.pldroid.player;

/**
 * Listener called with a captured image.
 */
public interface PLOnImageCapturedListener {
    void onImageCaptured(byte[] data);
}
