/*
 * Provides a TextureView-based video display that can rotate by quarter turns, mirror horizontally
 * and crop in a split mode. The container measures and lays out its first child with width and
 * height swapped for 90 and 270, then rotates that child about its top-left corner and translates
 * it back into bounds. The inner PLTextureRenderView reports surface events to a render callback.
 * It keeps one SurfaceTexture in the outer field across destroy and re-create, and that texture is
 * released only by stopPlayback. On each measure it sets a centred scale matrix that depends on
 * the split mode.
 */
package com.pili.pldroid.player.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import com.pili.pldroid.player.common.Logger;
import com.pili.pldroid.player.common.ViewMeasurer;

/**
 * PLMediaPlayer 视频显示控件
 * <p/>基于 TextureView 实现，可以加入到 Layout 中，支持显示方向，MIRROR 模式和横竖分屏模式
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class PLVideoTextureView extends PLBaseVideoView {

    private static final String TAG = "PLVideoTextureView";
    public static final int SPLIT_MODE_VERTICAL = 4567;
    public static final int SPLIT_MODE_HORIZONTAL = 5678;
    public static final int SPLIT_MODE_NONE = 6789;

    /**
     * Only 0, 90, 180 or 270, since setDisplayOrientation rejects other values; it drives the
     * swaps and rotation in onMeasure and onLayout.
     */
    private int mDisplayOrientation = 0;
    private View mChildView;
    private PLTextureRenderView mRenderView;
    /**
     * Shared with the inner listener and kept after the TextureView reports it destroyed, so the
     * same texture can be reattached; released in stopPlayback.
     */
    private SurfaceTexture mSurfaceTexture;
    private int mSplitMode = SPLIT_MODE_NONE;
    /**
     * -1 together with SPLIT_MODE_NONE means no preferred split size; these are passed unchanged
     * to ViewMeasurer.measure.
     */
    private int mPreferredSplitWidth = -1;
    private int mPreferredSplitHeight = -1;
    private Matrix mTransformMatrix = new Matrix();
    /**
     * -1 on both axes marks the identity transform; otherwise these are the per-axis scale factors
     * computed in the inner onMeasure.
     */
    private float mScaledX = -1;
    private float mScaledY = -1;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PLVideoTextureView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    @Override
    protected void initVideoView(Context context) {
        // Assigned before delegating, so any call to getRenderView during the base setup already
        // sees this view.
        mRenderView = new PLTextureRenderView(context);
        super.initVideoView(context);
    }

    private void releaseSurfaceTexture() {
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    /**
     * 获取预览视图的方向
     *
     * @return 预览视图的方向
     */
    public int getDisplayOrientation() {
        return mDisplayOrientation;
    }

    @Override
    protected IRenderView getRenderView() {
        return mRenderView;
    }

    /**
     * 获取 TextureView
     *
     * @return TextureView
     */
    public TextureView getTextureView() {
        return mRenderView;
    }

    @Override
    protected void onAttachedToWindow() {
        // The child's pivot is moved to its top-left corner because the translations in onMeasure
        // assume rotation about (0,0); with no child, measure and layout fall back to the base
        // class.
        if ((mChildView = getChildAt(0)) != null) {
            mChildView.setPivotX(0);
            mChildView.setPivotY(0);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (mChildView == null) {
            super.onLayout(changed, left, top, right, bottom);
        } else {
            // For 90 and 270 the child is laid out with the dimensions swapped, so after rotation
            // it covers this view exactly, for example 1920x1080 inside a 1080x1920 container.
            final int width = right - left;
            final int height = bottom - top;

            switch (mDisplayOrientation) {
                case 0:
                    mChildView.layout(0, 0, width, height);
                    break;
                case 90:
                    mChildView.layout(0, 0, height, width);
                    break;
                case 180:
                    mChildView.layout(0, 0, width, height);
                    break;
                case 270:
                    mChildView.layout(0, 0, height, width);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mChildView == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = 0;
            int height = 0;

            // For 90 and 270 the child is measured with the specs swapped and its result is
            // swapped back. A child measured at 1920x1080 therefore gives this view 1080x1920.
            switch (mDisplayOrientation) {
                case 0:
                case 180:
                    measureChild(mChildView, widthMeasureSpec, heightMeasureSpec);
                    width = mChildView.getMeasuredWidth();
                    height = mChildView.getMeasuredHeight();
                    break;
                case 90:
                case 270:
                    measureChild(mChildView, heightMeasureSpec, widthMeasureSpec);
                    width = mChildView.getMeasuredHeight();
                    height = mChildView.getMeasuredWidth();
                    break;
                default:
                    break;
            }

            setMeasuredDimension(width, height);

            // Rotating by -orientation about (0,0) moves the child's box out of bounds, and each
            // translation moves it back. At 90, a child of width w spans y from -w to 0, and w
            // equals the measured height, so translating Y by height restores it. At 180 both axes
            // shift, and at 270 only X shifts.
            switch (mDisplayOrientation) {
                case 0:
                    mChildView.setTranslationX(0);
                    mChildView.setTranslationY(0);
                    break;
                case 90:
                    mChildView.setTranslationX(0);
                    mChildView.setTranslationY(height);
                    break;
                case 180:
                    mChildView.setTranslationX(width);
                    mChildView.setTranslationY(height);
                    break;
                case 270:
                    mChildView.setTranslationX(width);
                    mChildView.setTranslationY(0);
                    break;
                default:
                    break;
            }

            mChildView.setRotation(-mDisplayOrientation);
        }
    }

    /**
     * 设置预览视图的方向
     *
     * @param displayOrientation 只能取 0、90、180、270 四个值
     * @return 返回设置是否生效
     */
    public boolean setDisplayOrientation(int displayOrientation) {
        // Returns true for any of the four accepted values even when unchanged; other values leave
        // the state alone and return false.
        if (displayOrientation == 0 || displayOrientation == 90 || displayOrientation == 180 || displayOrientation == 270) {
            displayOrientation %= 360;
            if (mDisplayOrientation != displayOrientation) {
                mDisplayOrientation = displayOrientation;
                // Re-running measure and layout is what applies the new swap, translation and
                // rotation.
                invalidate();
                requestLayout();
            }
            return true;
        }
        return false;
    }

    /**
     * 水平镜像
     *
     * @param enabled 是否开启镜像
     */
    public void setMirror(boolean enabled) {
        // Flips the whole container on X about its own pivot, so the rotated child is mirrored
        // together with it.
        setScaleX(enabled ? -1.0f : 1.0f);
    }

    /**
     * 支持设置 {@link PLVideoTextureView} 的分屏模式，支持设置横屏分屏和竖屏分屏
     *
     * @param splitMode       分屏的模式，支持 {@link #SPLIT_MODE_NONE}, {@link #SPLIT_MODE_HORIZONTAL}, {@link #SPLIT_MODE_VERTICAL}
     * @param preferredWidth  分屏的首选宽度
     * @param preferredHeight 分屏的首选高度
     */
    public void setSplitMode(int splitMode, int preferredWidth, int preferredHeight) {
        // Values are only stored and take effect the next time the inner view is measured; no
        // layout is requested here.
        mSplitMode = splitMode;
        mPreferredSplitWidth = preferredWidth;
        mPreferredSplitHeight = preferredHeight;
    }

    /**
     * 解除 {@link PLVideoTextureView#setSplitMode(int, int, int)} 设置的分屏显示
     */
    public void disableSplitMode() {
        mSplitMode = SPLIT_MODE_NONE;
        mPreferredSplitWidth = -1;
        mPreferredSplitHeight = -1;
    }

    @Override
    public void stopPlayback() {
        // The retained texture is released before the base playback stop runs, and the field is
        // cleared so a later surface starts fresh.
        releaseSurfaceTexture();
        super.stopPlayback();
    }

    protected class PLTextureRenderView extends TextureView implements IRenderView {

        private IRenderCallback mIRenderCallback;
        private int mVideoWidth = 0;
        private int mVideoHeight = 0;
        /**
         * Forwards TextureView surface events to the render callback, wrapping a new Surface
         * around the texture each time.
         */
        private SurfaceTextureListener mTextureListener = new SurfaceTextureListener() {

            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                // If a texture was kept from an earlier surface, it is reattached and the freshly
                // created one is released, so playback continues on the same texture.
                if (mSurfaceTexture != null) {
                    mRenderView.setSurfaceTexture(mSurfaceTexture);
                    surface.release();
                    Logger.i(TAG, "onSurfaceTextureAvailable: replace surface");
                } else {
                    mSurfaceTexture = surface;
                    Logger.i(TAG, "onSurfaceTextureAvailable: new surface");
                }

                if (mIRenderCallback != null) {
                    Logger.i(TAG, "onSurfaceTextureAvailable: onSurfaceCreated");
                    // Uses the retained texture, not the argument, because in the replace branch
                    // the argument has just been released.
                    mIRenderCallback.onSurfaceCreated(new Surface(mSurfaceTexture), width, height);
                }
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                if (mIRenderCallback != null) {
                    mIRenderCallback.onSurfaceChanged(new Surface(surface), width, height);
                }
            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (mIRenderCallback != null) {
                    mIRenderCallback.onSurfaceDestroyed(new Surface(surface));
                    Logger.i(TAG, "onSurfaceTextureDestroyed");
                }
                // Returning false tells TextureView not to release the texture, which leaves its
                // lifetime to releaseSurfaceTexture.
                return false;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        };

        public PLTextureRenderView(Context context) {
            super(context);
            setSurfaceTextureListener(mTextureListener);
        }

        @Override
        public void setRenderCallback(IRenderCallback callback) {
            mIRenderCallback = callback;
        }

        @Override
        public void setVideoSize(int videoWidth, int videoHeight) {
            mVideoWidth = videoWidth;
            mVideoHeight = videoHeight;
            // Triggers a new measure so the scale transform is recomputed for the new video size.
            requestLayout();
        }

        @Override
        public View getView() {
            return this;
        }

        /**
         * 对 {@link PLTextureRenderView} 进行测量，支持分屏
         *
         * @param widthMeasureSpec  父容器对 {@link PLTextureRenderView} 宽度的建议值
         * @param heightMeasureSpec 父容器对 {@link PLTextureRenderView} 高度的建议值
         */
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            ViewMeasurer.Dimension dimension = ViewMeasurer.measure(getDisplayAspectRatio(), widthMeasureSpec, heightMeasureSpec,
                    mVideoWidth, mVideoHeight, mSplitMode, mPreferredSplitWidth, mPreferredSplitHeight);

            // A zero dimension would make the scale ratios below divide by zero, so the size is
            // set without touching the transform.
            if (dimension.viewWidth == 0 || dimension.viewHeight == 0 || dimension.videoWidth == 0 || dimension.videoHeight == 0) {
                setMeasuredDimension(dimension.viewWidth, dimension.viewHeight);
                return;
            }

            switch (mSplitMode) {
                case SPLIT_MODE_NONE:
                    mScaledX = -1;
                    mScaledY = -1;
                    break;
                // The content is first scaled on Y to fill the width. Example: view 1000x500 with
                // video 1000x1000 gives scaledY = 1000/500 * 1000/1000 = 2, and 1000*2 > 500 keeps
                // that. For a 500x1000 view, 0.5 gives 500 <= 1000, so it switches to scaledX = 2
                // and scaledY = 1.
                case SPLIT_MODE_HORIZONTAL:
                    mScaledX = 1f;
                    mScaledY = (float) dimension.videoHeight / (float) dimension.viewHeight * ((float) dimension.viewWidth / (float) dimension.videoWidth);
                    if ((int) ((float) dimension.videoHeight * mScaledY) <= dimension.viewHeight) {
                        mScaledX = (float) dimension.videoWidth / (float) dimension.viewWidth * ((float) dimension.viewHeight / (float) dimension.videoHeight);
                        mScaledY = 1f;
                    }
                    break;
                case SPLIT_MODE_VERTICAL:
                    // This is the mirror of the horizontal case. A 1000x500 view with 1000x1000
                    // video gives scaledX = 0.5, and 500 <= 1000, so it becomes scaledX = 1 and
                    // scaledY = 2.
                    mScaledX = (float) dimension.videoWidth / (float) dimension.viewWidth * ((float) dimension.viewHeight / (float) dimension.videoHeight);
                    mScaledY = 1f;
                    if ((int) ((float) dimension.videoWidth * mScaledX) <= dimension.viewWidth) {
                        mScaledX = 1f;
                        mScaledY = (float) dimension.videoHeight / (float) dimension.viewHeight * ((float) dimension.viewWidth / (float) dimension.videoWidth);
                    }
                    break;
                default:
                    break;
            }
            // reset transform matrix
            if (mScaledX == -1 && mScaledY == -1) {
                mTransformMatrix.setScale(1, 1);
            } else {
                // The scale is about the view centre, so the overflow is cropped evenly on both
                // sides.
                mTransformMatrix.setScale(mScaledX, mScaledY, dimension.viewWidth / 2.0f, dimension.viewHeight / 2.0f);
            }
            setTransform(mTransformMatrix);
            setMeasuredDimension(dimension.viewWidth, dimension.viewHeight);
        }
    }
}
