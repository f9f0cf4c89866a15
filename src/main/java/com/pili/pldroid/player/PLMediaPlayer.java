/*
 * Exposes the engine's MediaPlayer under the public player name, passing the context and optional
 * AVOptions straight to its constructors.
 */
package com.pili.pldroid.player;

import android.content.Context;

import com.qiniu.qplayer.mediaEngine.MediaPlayer;

/**
 * The public player type.
 */
public class PLMediaPlayer extends MediaPlayer {

    public PLMediaPlayer(Context context) {
        super(context);
    }

    public PLMediaPlayer(Context context, AVOptions options) {
        super(context, options);
    }
}
