package com.pili.pldroid.player.widget;

import android.view.Surface;
import android.view.View;

/**
 * A view a video is drawn into: it takes the video size and tells of its surface.
 */
public interface IRenderView {

    void setRenderCallback(IRenderCallback callback);

    void setVideoSize(int videoWidth, int videoHeight);

    View getView();

    /**
     * Told when the render view's surface is created, changes size or is destroyed.
     */
    interface IRenderCallback {

        void onSurfaceCreated(Surface surface, int width, int height);

        void onSurfaceChanged(Surface surface, int width, int height);

        void onSurfaceDestroyed(Surface surface);
    }
}
