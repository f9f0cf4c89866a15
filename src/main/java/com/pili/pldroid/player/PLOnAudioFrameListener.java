package com.pili.pldroid.player;

/**
 * Listener called with each decoded audio frame.
 */
public interface PLOnAudioFrameListener {
    void onAudioFrameAvailable(byte[] data, int size, int samplerate, int channels, int datawidth, long ts);
}
