package com.pili.pldroid.player.common;

import android.view.View;
import android.view.View.MeasureSpec;

import com.pili.pldroid.player.widget.PLBaseVideoView;
import com.pili.pldroid.player.widget.PLVideoTextureView;

/**
 * Works out a video view's size from its parent's specs, the video size and the display mode.
 */
public class ViewMeasurer {

    /**
     * The measured view size and the video size it was measured for.
     */
    public static class Dimension {
        public final int viewWidth;
        public final int viewHeight;
        public final int videoWidth;
        public final int videoHeight;

        Dimension(int viewWidth, int viewHeight, int videoWidth, int videoHeight) {
            this.viewWidth = viewWidth;
            this.viewHeight = viewHeight;
            this.videoWidth = videoWidth;
            this.videoHeight = videoHeight;
        }
    }

    /**
     * Without a video size the view takes what the specs give. With a split mode and a preferred
     * size, the view takes that size within the specs. Otherwise it keeps the video's aspect
     * ratio: the video's own size in {@link PLBaseVideoView#ASPECT_RATIO_ORIGIN} where it fits,
     * else the largest size that fits the specs.
     */
    public static Dimension measure(int aspectRatio, int widthMeasureSpec, int heightMeasureSpec, int videoWidth,
                                    int videoHeight, int splitMode, int preferredWidth, int preferredHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return new Dimension(View.getDefaultSize(0, widthMeasureSpec), View.getDefaultSize(0, heightMeasureSpec),
                    videoWidth, videoHeight);
        }
        if (splitMode != PLVideoTextureView.SPLIT_MODE_NONE && preferredWidth > 0 && preferredHeight > 0) {
            return new Dimension(View.resolveSize(preferredWidth, widthMeasureSpec),
                    View.resolveSize(preferredHeight, heightMeasureSpec), videoWidth, videoHeight);
        }
        // An unspecified spec bounds nothing, so the video's own size stands in for it.
        int maxWidth = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? videoWidth : MeasureSpec.getSize(widthMeasureSpec);
        int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? videoHeight : MeasureSpec.getSize(heightMeasureSpec);
        if (aspectRatio == PLBaseVideoView.ASPECT_RATIO_ORIGIN && videoWidth <= maxWidth && videoHeight <= maxHeight) {
            return new Dimension(videoWidth, videoHeight, videoWidth, videoHeight);
        }
        if ((long) videoWidth * maxHeight > (long) maxWidth * videoHeight) {
            return new Dimension(maxWidth, maxWidth * videoHeight / videoWidth, videoWidth, videoHeight);
        }
        return new Dimension(maxHeight * videoWidth / videoHeight, maxHeight, videoWidth, videoHeight);
    }
}
