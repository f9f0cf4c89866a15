package com.pili.pldroid.player;

/**
 * Listener called when playback reaches the end.
 */
public interface PLOnCompletionListener {
    void onCompletion();
}
