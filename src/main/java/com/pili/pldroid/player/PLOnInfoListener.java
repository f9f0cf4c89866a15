package com.pili.pldroid.player;

/**
 * Listener called with an info code and its extra value.
 */
public interface PLOnInfoListener {
    void onInfo(int what, int extra);
}
