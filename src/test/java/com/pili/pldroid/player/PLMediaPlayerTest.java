/*
 * Robolectric tests of PLMediaPlayer's states and error reporting. They cover a failed open, a
 * prepare of an empty temporary file, overlapping seeks, a buffer-size event injected through the
 * engine's static event method, calls after release, and open retries on an unreachable URL. Each
 * step runs queued main-looper work with idle() before checking the listeners and getPlayerState,
 * because the assertions expect results only after that work has run.
 */
package com.pili.pldroid.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PLMediaPlayerTest {

    /**
     * Fresh folder for each test; its files do not exist until newFile creates them.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void reportsOpenFailureSeekWhileSeekingAndCallsAfterRelease() throws Exception {
        PLMediaPlayer player = new PLMediaPlayer(RuntimeEnvironment.getApplication());
        List<Integer> errors = new ArrayList<>();
        List<Integer> infos = new ArrayList<>();
        player.setOnErrorListener(errors::add);
        player.setOnInfoListener((what, extra) -> infos.add(what));

        // This path names a file that is never created, so the prepare fails and the error
        // listener receives -2.
        player.setDataSource(new File(tmp.getRoot(), "missing.mp4").getPath());
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(-2), errors);
        assertEquals(PlayerState.ERROR, player.getPlayerState());

        // The same player, now in ERROR, accepts a new source and prepares; newFile creates an
        // empty file.
        player.setDataSource(tmp.newFile("clip.mp4").getPath());
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.PREPARED, player.getPlayerState());
        // The second seek arrives while the first is still pending: the test expects info 565 and
        // only the first seek's position, and a later separate seek to 3000 then takes effect.
        player.seekTo(1500);
        player.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(infos.contains(565));
        assertEquals(1500, player.getCurrentPosition());
        player.seekTo(3000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, player.getCurrentPosition());

        // the engine reports the HTTP buffer size as its high and low 32 bits
        Method event = com.qiniu.qplayer.mediaEngine.MediaPlayer.class.getDeclaredMethod("postEventFromNative",
                Object.class, int.class, int.class, int.class, Object.class);
        event.setAccessible(true);
        // Arguments 5 and 1 are the low and high halves, so the expected size is 1 × 2^32 + 5 =
        // 4294967301.
        event.invoke(null, new WeakReference<>(player), 285212771, 5, 1, null);
        assertEquals(BigInteger.ONE.shiftLeft(32).add(BigInteger.valueOf(5)), player.getHttpBufferSize());

        // After release, start and prepareAsync each log -2008 under QPlayer and leave the state
        // DESTROYED, hence the count of 2. Clearing the log first keeps earlier messages out of
        // that count.
        player.release();
        ShadowLog.clear();
        player.start();
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PlayerState.DESTROYED, player.getPlayerState());
        assertEquals(2, ShadowLog.getLogsForTag("QPlayer").stream().filter(l -> l.msg.equals("onError: -2008")).count());
    }

    @Test
    public void openConnectFailureUsesTheOpenRetries() {
        AVOptions options = new AVOptions();
        options.setInteger("open-retry-times", 1);
        PLMediaPlayer player = new PLMediaPlayer(RuntimeEnvironment.getApplication(), options);
        List<Integer> errors = new ArrayList<>();
        player.setOnErrorListener(errors::add);
        // Nothing is expected to answer at this localhost URL, so each open fails to connect.
        player.setDataSource("http://localhost/live.m3u8");
        player.prepareAsync();
        shadowOf(Looper.getMainLooper()).idle();
        // the first failure opens again; the retried open fails too and ends in ERROR
        assertEquals(List.of(-2, -2), errors);
        assertEquals(PlayerState.ERROR, player.getPlayerState());
    }
}
