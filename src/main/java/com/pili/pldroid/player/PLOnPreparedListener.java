package com.pili.pldroid.player;

/**
 * Listener called when the player is prepared, with the time preparing took in ms.
 */
public interface PLOnPreparedListener {
    void onPrepared(int preparedTime);
}
