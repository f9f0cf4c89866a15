package com.pili.pldroid.player;

/**
 * Listener called when a seek has finished.
 */
public interface PLOnSeekCompleteListener {
    void onSeekComplete();
}
