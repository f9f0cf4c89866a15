package com.pili.pldroid.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.pili.pldroid.player.common.ViewMeasurer;

/**
 * PLMediaPlayer 视频显示控件
 * <p/>基于 SurfaceView 实现，不支持镜像和横竖分屏
 */
public class PLVideoView extends PLBaseVideoView {

    private PLSurfaceRenderView mRenderView;

    public PLVideoView(Context context) {
        super(context);
    }

    public PLVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLVideoView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initVideoView(Context context) {
        mRenderView = new PLSurfaceRenderView(context);
        super.initVideoView(context);
    }

    @Override
    protected IRenderView getRenderView() {
        return mRenderView;
    }

    /**
     * 获取 SurfaceView
     *
     * @return SurfaceView
     */
    public SurfaceView getSurfaceView() {
        return mRenderView;
    }

    /**
     * Control the rendering of video overlays
     *
     * @see #setZOrderOnTop(boolean)
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        // SurfaceView requires this before its window is attached, or it has no effect.
        mRenderView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * Control whether the surface view's surface is placed on top of its window. Normally it is placed behind the window, to allow it to (for the most part) appear to
     * composite with the views in the hierarchy. By setting this, you cause it to be placed above the window. This means that none of the contents of the window this SurfaceView is in will be
     * visible on top of its surface.
     */
    public void setZOrderOnTop(boolean isOnTop) {
        mRenderView.setZOrderOnTop(isOnTop);
    }

    /**
     * Render target with no transform matrix, so mirroring and splitting are not possible.
     */
    private class PLSurfaceRenderView extends SurfaceView implements IRenderView {

        private IRenderCallback mIRenderCallback;
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        private SurfaceHolder.Callback mSurfaceCallback = new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
                if (mIRenderCallback != null) {
                    mIRenderCallback.onSurfaceChanged(holder.getSurface(), w, h);
                }
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                if (mIRenderCallback != null) {
                    // SurfaceHolder gives no size at creation, so 0,0 is passed. surfaceChanged
                    // always follows with the real width and height.
                    mIRenderCallback.onSurfaceCreated(holder.getSurface(), 0, 0);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mIRenderCallback != null) {
                    mIRenderCallback.onSurfaceDestroyed(holder.getSurface());
                    // The outer view's surface is cleared only when a callback is set.
                    PLVideoView.this.mSurface = null;
                }
            }
        };

        public PLSurfaceRenderView(Context context) {
            super(context);
            getHolder().addCallback(mSurfaceCallback);
        }

        @Override
        public void setRenderCallback(IRenderCallback callback) {
            mIRenderCallback = callback;
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            // The buffer is fixed to the video's pixel size. The compositor then scales it to the
            // view size chosen in onMeasure.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
        }

        @Override
        public View getView() {
            return this;
        }

        /**
         * 对 {@link PLSurfaceRenderView} 进行测量
         *
         * @param widthMeasureSpec  父容器对 {@link PLBaseVideoView} 宽度的建议值
         * @param heightMeasureSpec 父容器对 {@link PLBaseVideoView} 高度的建议值
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Split mode is always none here, so SurfaceView output is never cropped or stretched
            // per axis.
            ViewMeasurer.Dimension dimension = ViewMeasurer.measure(getDisplayAspectRatio(), widthMeasureSpec, heightMeasureSpec,
                    mVideoWidth, mVideoHeight, PLVideoTextureView.SPLIT_MODE_NONE, -1, -1);
            setMeasuredDimension(dimension.viewWidth, dimension.viewHeight);
        }
    }
}
