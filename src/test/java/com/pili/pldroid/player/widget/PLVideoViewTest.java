/*
 * Robolectric tests for the video views: PLVideoView playback and stop, the aspect-ratio and
 * orientation rules applied when measuring, texture split mode, and ViewMeasurer's arithmetic
 * called directly. Each view test attaches the view to an activity from an ActivityController,
 * which try-with-resources closes. Sizes are checked after explicit measure and layout calls.
 */
package com.pili.pldroid.player.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.Looper;
import android.view.View.MeasureSpec;

import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.common.ViewMeasurer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PLVideoViewTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void playsLocalFileWithStartQueuedWhilePreparing() throws Exception {
        try (ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup()) {
            PLVideoView view = new PLVideoView(controller.get());
            controller.get().setContentView(view);
            // A one-element array lets the lambda count calls, because the locals it captures must
            // be effectively final.
            int[] prepared = {0};
            view.setOnPreparedListener(time -> prepared[0]++);

            view.setVideoPath(tmp.newFile("clip.mp4").getPath());
            // A start during preparation is held: the state stays PREPARING until the looper runs,
            // and then the prepared callback fires once and playback begins.
            view.start();
            assertEquals(PlayerState.PREPARING, view.getPlayerState());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, prepared[0]);
            assertEquals(PlayerState.PLAYING, view.getPlayerState());

            // stopPlayback lets go of the player, so the view reports no state at all.
            view.stopPlayback();
            assertNull(view.getPlayerState());
        }
    }

    @Test
    public void stopWhilePreparingLeavesPlayerReleased() throws Exception {
        try (ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup()) {
            PLVideoView view = new PLVideoView(controller.get());
            controller.get().setContentView(view);
            view.setVideoPath(tmp.newFile("clip.mp4").getPath());
            // Reflection keeps a handle on the internal player so its state can still be checked
            // after the view has dropped it.
            Field field = PLBaseVideoView.class.getDeclaredField("mMediaPlayer");
            field.setAccessible(true);
            PLMediaPlayer player = (PLMediaPlayer) field.get(view);

            // Stopping before the looper runs the prepare leaves the player DESTROYED once the
            // queued work runs. A later start then only logs -2008, once.
            view.stopPlayback();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PlayerState.DESTROYED, player.getPlayerState());
            ShadowLog.clear();
            player.start();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(PlayerState.DESTROYED, player.getPlayerState());
            assertEquals(1, ShadowLog.getLogsForTag("QPlayer").stream().filter(l -> l.msg.equals("onError: -2008")).count());
        }
    }

    @Test
    public void aspectRatioSwitchResizesShownVideo() {
        try (ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup()) {
            PLVideoView view = new PLVideoView(controller.get());
            controller.get().setContentView(view);
            ((IRenderView) view.getSurfaceView()).setVideoSize(320, 240);
            int width = MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY);
            int height = MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY);
            view.measure(width, height);
            view.layout(0, 0, 600, 400);
            assertEquals(533, view.getSurfaceView().getWidth());
            assertEquals(400, view.getSurfaceView().getHeight());

            // ORIGIN keeps the video's own 320x240, since it already fits inside 600x400.
            view.setDisplayAspectRatio(PLBaseVideoView.ASPECT_RATIO_ORIGIN);
            view.measure(width, height);
            view.layout(0, 0, 600, 400);
            assertEquals(320, view.getSurfaceView().getWidth());
            assertEquals(240, view.getSurfaceView().getHeight());
        }
    }

    @Test
    public void textureViewTurnsAndSplits() {
        try (ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup()) {
            PLVideoTextureView view = new PLVideoTextureView(controller.get());
            controller.get().setContentView(view);
            ((IRenderView) view.getTextureView()).setVideoSize(400, 200);
            // A 2:1 video in at most 1000x1000 is measured 1000 wide and 500 high.
            int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);

            view.measure(spec, spec);
            assertEquals(1000, view.getMeasuredWidth());
            assertEquals(500, view.getMeasuredHeight());
            // At 90 degrees the video's sides swap to 200x400, so the fitted box becomes 500x1000.
            view.setDisplayOrientation(90);
            view.measure(spec, spec);
            assertEquals(500, view.getMeasuredWidth());
            assertEquals(1000, view.getMeasuredHeight());

            view.setDisplayOrientation(0);
            // With horizontal split at 200x200, the test expects a measured width of 200 and a
            // texture transform that scales x by 2 and leaves y unscaled.
            view.setSplitMode(PLVideoTextureView.SPLIT_MODE_HORIZONTAL, 200, 200);
            view.measure(spec, spec);
            assertEquals(200, view.getMeasuredWidth());
            float[] values = new float[9];
            view.getTextureView().getTransform(null).getValues(values);
            assertEquals(2f, values[Matrix.MSCALE_X], 0f);
            assertEquals(1f, values[Matrix.MSCALE_Y], 0f);
        }
    }

    @Test
    public void measurerFitsOrKeepsVideoSize() {
        int spec = MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST);
        int none = PLVideoTextureView.SPLIT_MODE_NONE;
        // FIT_PARENT scales 200x400 up to the 1000 height, giving 500x1000. ORIGIN keeps 200x400
        // because it fits, and shrinks 2000x500 to the 1000 width while keeping 4:1, which gives
        // 250 high. A 0x0 video takes the whole 1000x1000.
        assertSize(500, 1000, ViewMeasurer.measure(PLBaseVideoView.ASPECT_RATIO_FIT_PARENT, spec, spec, 200, 400, none, -1, -1));
        assertSize(200, 400, ViewMeasurer.measure(PLBaseVideoView.ASPECT_RATIO_ORIGIN, spec, spec, 200, 400, none, -1, -1));
        assertSize(1000, 250, ViewMeasurer.measure(PLBaseVideoView.ASPECT_RATIO_ORIGIN, spec, spec, 2000, 500, none, -1, -1));
        assertSize(1000, 1000, ViewMeasurer.measure(PLBaseVideoView.ASPECT_RATIO_FIT_PARENT, spec, spec, 0, 0, none, -1, -1));
    }

    /**
     * Compares only the view size fields of the measurer's result.
     */
    private static void assertSize(int width, int height, ViewMeasurer.Dimension dimension) {
        assertEquals(width, dimension.viewWidth);
        assertEquals(height, dimension.viewHeight);
    }
}
