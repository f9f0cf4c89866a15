package com.pili.pldroid.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.widget.FrameLayout;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;

/**
 * A view that plays a video path through a {@link PLMediaPlayer} and shows it in the render view
 * its subclass gives, centred and sized by the display aspect ratio.
 */
public abstract class PLBaseVideoView extends FrameLayout {

    /** The video's own size, shrunk to fit only when it is larger than the parent. */
    public static final int ASPECT_RATIO_ORIGIN = 0;
    /** As large as fits inside the parent. */
    public static final int ASPECT_RATIO_FIT_PARENT = 1;

    protected Surface mSurface;
    private PLMediaPlayer mMediaPlayer;
    private PLOnPreparedListener mOnPreparedListener;
    private int mDisplayAspectRatio = ASPECT_RATIO_FIT_PARENT;

    public PLBaseVideoView(Context context) {
        super(context);
        initVideoView(context);
    }

    public PLBaseVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public PLBaseVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLBaseVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        initVideoView(context);
    }

    protected abstract IRenderView getRenderView();

    protected void initVideoView(Context context) {
        addView(getRenderView().getView(), new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        getRenderView().setRenderCallback(new IRenderView.IRenderCallback() {
            @Override
            public void onSurfaceCreated(Surface surface, int width, int height) {
                mSurface = surface;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(surface);
                }
            }

            @Override
            public void onSurfaceChanged(Surface surface, int width, int height) {
            }

            @Override
            public void onSurfaceDestroyed(Surface surface) {
                mSurface = null;
                if (mMediaPlayer != null) {
                    mMediaPlayer.setSurface(null);
                }
            }
        });
    }

    /**
     * @return {@link #ASPECT_RATIO_FIT_PARENT} (the default) or {@link #ASPECT_RATIO_ORIGIN}
     */
    public int getDisplayAspectRatio() {
        return mDisplayAspectRatio;
    }

    public void setDisplayAspectRatio(int aspectRatio) {
        mDisplayAspectRatio = aspectRatio;
        // The render view measures itself by the ratio, so it is re-laid out, and this view with it.
        getRenderView().getView().requestLayout();
    }

    public void setOnPreparedListener(PLOnPreparedListener listener) {
        mOnPreparedListener = listener;
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(listener);
        }
    }

    /**
     * Makes a player for the path and starts preparing it.
     */
    public void setVideoPath(String path) {
        mMediaPlayer = new PLMediaPlayer(getContext());
        mMediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mMediaPlayer.setOnVideoSizeChangedListener(new PLOnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(int width, int height) {
                getRenderView().setVideoSize(width, height);
            }
        });
        if (mSurface != null) {
            mMediaPlayer.setSurface(mSurface);
        }
        mMediaPlayer.setDataSource(path);
        mMediaPlayer.prepareAsync();
    }

    /**
     * Starts playing; called while preparing, it runs once the player is prepared.
     */
    public void start() {
        if (mMediaPlayer != null) {
            mMediaPlayer.start();
        }
    }

    /**
     * @return the player's state, or null before {@link #setVideoPath(String)} and after {@link #stopPlayback()}
     */
    public PlayerState getPlayerState() {
        return mMediaPlayer == null ? null : mMediaPlayer.getPlayerState();
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
