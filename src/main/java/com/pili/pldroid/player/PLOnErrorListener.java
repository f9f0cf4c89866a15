package com.pili.pldroid.player;

/**
 * Listener called with an error code.
 */
public interface PLOnErrorListener {
    void onError(int errorCode);
}
