package com.pili.pldroid.player;

/**
 * Listener called with the buffered percentage.
 */
public interface PLOnBufferingUpdateListener {
    void onBufferingUpdate(int percent);
}
