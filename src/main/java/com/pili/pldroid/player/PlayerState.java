package com.pili.pldroid.player;

/**
 * The states a player goes through.
 */
public enum PlayerState {
    IDLE,
    PREPARING,
    PREPARED,
    PLAYING,
    PLAYING_CACHE,
    BUFFERING,
    PAUSED,
    RECONNECTING,
    COMPLETED,
    ERROR,
    DESTROYED
}
