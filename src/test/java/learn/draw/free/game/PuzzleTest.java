/*
 * Tests the puzzle flow and two helpers under Robolectric, on a fixed screen size and density so
 * that view sizes and cell positions stay stable. The first test goes from the level screen to a
 * three-by-three board. It finds the dish's on-screen cells and drags every PieceView onto its own
 * cell, checking the completion text, the dish's alpha and the result panel that appears after a
 * delay. The second test watches the "Timer-" thread the board starts and requires it to end once
 * the back button closes the board. The last two call PieceSplitter.split and TimeFormat.format
 * directly.
 */
package learn.draw.free.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qb.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import learn.draw.free.activity.CommonActivity;
import learn.draw.free.piece.Piece;
import learn.draw.free.piece.PieceSplitter;
import learn.draw.free.util.TimeFormat;
import learn.draw.free.view.PieceView;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PuzzleTest {

    /** A picture opens the levels; a level opens its board; pieces dropped on their cells finish it. */
    @Test
    public void levelChoiceOpensBoardAndPlacedPiecesFinishIt() throws Exception {
        // Robolectric's MediaPlayer needs media info for every data source, so this provider lets
        // any player the screens create get past setting its source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        Intent choose = new Intent().putExtra("common_activity", "fragment_level").putExtra("image_id", R.drawable.puzzle_1);
        Intent board;
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, choose).setup()) {
            CommonActivity activity = controller.get();
            assertEquals("选择难度", ((TextView) activity.findViewById(R.id.title_common)).getText().toString());
            // Level 3 is expected to start a board carrying the image id under "lucky_table_type"
            // and the level under "levle", as the asserts after this block check.
            activity.findViewById(R.id.level_3).performClick();
            board = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(CommonActivity.class.getName(), board.getComponent().getClassName());
        assertEquals(R.drawable.puzzle_1, board.getIntExtra("lucky_table_type", 0));
        assertEquals(3, board.getIntExtra("levle", 0));

        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, board).setup()) {
            CommonActivity activity = controller.get();
            // Runs the tasks queued on the main looper before the pieces are counted and the dish
            // is measured.
            shadowOf(Looper.getMainLooper()).idle();
            ViewGroup pieces = activity.findViewById(R.id.image_container);
            ImageView dish = activity.findViewById(R.id.dish);
            TextView completion = activity.findViewById(R.id.wanchengdu);
            View result = activity.findViewById(R.id.result_container);
            assertEquals(9, pieces.getChildCount());
            // Children may sit in any order, so they are indexed by getIndex; index k belongs to
            // row k / 3 and column k % 3.
            PieceView[] byIndex = new PieceView[9];
            for (int i = 0; i < 9; i++) {
                PieceView piece = (PieceView) pieces.getChildAt(i);
                byIndex[piece.getIndex()] = piece;
            }
            int[] at = new int[2];
            dish.getLocationOnScreen(at);
            float cell = dish.getWidth() / 3f;
            Bitmap shown = ((BitmapDrawable) dish.getDrawable()).getBitmap();
            // Pixel (5, 5) lies in the top-left cell, which must look translucent until piece 0
            // fills it.
            assertTrue(Color.alpha(shown.getPixel(5, 5)) < 255);

            // Misses are tried first: the centre of cell 1 (row 0, column 1) and a point 2 px left
            // of the dish. Neither counts, so the piece stays shown and completion stays at 0%.
            drag(byIndex[0], at[0] + cell * 1.5f, at[1] + cell / 2);
            drag(byIndex[0], at[0] - 2, at[1] + cell / 2);
            assertEquals(View.VISIBLE, byIndex[0].getVisibility());
            assertEquals("完成度 0%", completion.getText().toString());

            // Dropped on the centre of cell 0, the piece is hidden and 1 of 9 cells gives 11%,
            // with the top-left cell now opaque.
            drag(byIndex[0], at[0] + cell / 2, at[1] + cell / 2);
            assertEquals(View.GONE, byIndex[0].getVisibility());
            assertEquals("完成度 11%", completion.getText().toString());
            assertEquals(255, Color.alpha(shown.getPixel(5, 5)));

            // Real time passes so the elapsed time shown is at least one second; the pattern below
            // allows 1 to 9 seconds.
            Thread.sleep(1200);
            for (int i = 1; i < 9; i++) {
                // Each piece goes to the centre of its cell; for i = 5 that is column 2 and row 1,
                // at (2.5 × cell, 1.5 × cell) from the dish's corner.
                drag(byIndex[i], at[0] + cell * (i % 3 + .5f), at[1] + cell * (i / 3 + .5f));
            }
            assertEquals("完成度 100%", completion.getText().toString());
            // The result panel must still be hidden at 100%, and it shows only after the main
            // looper advances 500 ms.
            assertEquals(View.GONE, result.getVisibility());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            assertEquals(View.VISIBLE, result.getVisibility());
            assertTrue(((TextView) activity.findViewById(R.id.success_content)).getText().toString().matches("用时 00:00:0[1-9]"));
        }
    }

    /**
     * Presses at the piece's on-screen centre, then moves and releases at the target, all in
     * screen coordinates like the callers' targets; idling afterward runs any drop handling posted
     * to the main looper.
     */
    private static void drag(View piece, float toX, float toY) {
        int[] at = new int[2];
        piece.getLocationOnScreen(at);
        float x = at[0] + piece.getWidth() / 2f, y = at[1] + piece.getHeight() / 2f;
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, toX, toY, 0));
        piece.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, toY, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Leaving the board before it is done stops its clock. */
    @Test
    public void leavingTheBoardStopsItsTimer() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // The threads are snapshotted first, so only timers started by opening the board are
        // counted.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Intent board = new Intent().putExtra("common_activity", "fragment_number")
                .putExtra("lucky_table_type", R.drawable.puzzle_1).putExtra("levle", 3);
        List<Thread> timers = new ArrayList<>();
        try (ActivityController<CommonActivity> controller = Robolectric.buildActivity(CommonActivity.class, board).setup()) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                    timers.add(thread);
                }
            }
            controller.get().findViewById(R.id.ic_back_toolbar).performClick();
            assertTrue(controller.get().isFinishing());
        }
        assertEquals(1, timers.size());
        // Waits up to 2 s, so the timer must stop within that time once the board is left.
        timers.get(0).join(2000);
        assertFalse(timers.get(0).isAlive());
    }

    /** Pieces come row-major, each one piece in size, holding its own cell of the picture where the mask is. */
    @Test
    public void splitCutsRowMajorMaskedPieces() {
        // Paints nine solid 20 × 20 blocks in row-major order: block k starts at x = k % 3 × 20
        // and y = k / 3 × 20, so k = 5 (magenta) covers x 40–59 and y 20–39.
        int[] colours = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN, Color.MAGENTA,
                Color.WHITE, Color.GRAY, Color.DKGRAY};
        Bitmap src = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        for (int k = 0; k < 9; k++) {
            for (int x = 0; x < 20; x++) {
                for (int y = 0; y < 20; y++) {
                    src.setPixel(k % 3 * 20 + x, k / 3 * 20 + y, colours[k]);
                }
            }
        }
        List<Piece> pieces = PieceSplitter.split(src, 3, 60, 60);
        assertEquals(9, pieces.size());
        for (int k = 0; k < 9; k++) {
            Bitmap piece = pieces.get(k).bitmap;
            assertEquals(20, piece.getWidth());
            assertEquals(20, piece.getHeight());
            // The centre pixel (10, 10) of piece k must carry block k's colour, which proves both
            // row-major order and the right cell.
            assertEquals(colours[k], piece.getPixel(10, 10));
        }
        // a middle row's piece holds its cell from top to bottom
        assertEquals(colours[3], pieces.get(3).bitmap.getPixel(10, 0));
        assertEquals(colours[3], pieces.get(3).bitmap.getPixel(10, 19));
    }

    /** Seconds read as hours, minutes and seconds, each two digits. */
    @Test
    public void timeFormat() {
        assertEquals("00:00:00", TimeFormat.format(0));
        assertEquals("00:00:59", TimeFormat.format(59));
        // 3725 s is 1 h (3600) plus 2 min (120) plus 5 s.
        assertEquals("01:02:05", TimeFormat.format(3725));
    }
}
