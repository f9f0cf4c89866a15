/*
 * Drives the drawing and works screens through Robolectric, with CommonActivity choosing its
 * fragment from a tag extra. The first test paints a stroke in the first swatch's colour and saves
 * it. It then opens the works list and follows its first item into FullScreenActivity, checking
 * the same pixel at each stage. The steps share state only through the file written under
 * filesDir/works and the intent captured from the list. The other tests check the empty list text
 * and that both activities finish when their tag extra is missing or unknown.
 */
package learn.draw.free.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.qb.ad.sdk.R;

import java.io.File;

import learn.draw.free.activity.CommonActivity;
import learn.draw.free.activity.FullScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DrawAndWorksTest {
    /**
     * Both the saved works and the list read from this application's files dir, so the count of 1
     * below assumes the test starts with no earlier works there.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each call builds a new intent, so extras added by one test step never leak into another.
     */
    private Intent common(String tag) {
        return new Intent(context, CommonActivity.class).putExtra("common_activity", tag);
    }

    /**
     * The coordinates go straight to the view's dispatchTouchEvent, so they are taken in that
     * view's own frame; down and event times of 0 are enough for a single stroke.
     */
    private static void touch(View view, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    @Test
    public void paintSaveListAndPreview() {
        int red;
        String key;
        // try-with-resources tears the board down before the list opens, so the save and its file
        // write must finish inside this block.
        try (ActivityController<CommonActivity> board = Robolectric.buildActivity(CommonActivity.class,
                common("fragment_draw_color").putExtra("common_draw_index", 1)).setup()) {
            CommonActivity activity = board.get();
            assertTrue(activity.findViewById(R.id.rootCommView).getBackground() instanceof BitmapDrawable);
            View save = activity.findViewById(R.id.saveView);
            assertEquals(View.VISIBLE, save.getVisibility());
            View swatch = ((ViewGroup) activity.findViewById(R.id.swatches)).getChildAt(0);
            // The expected colour is read from the swatch itself rather than hard-coded, and the
            // click then makes it the brush colour.
            red = ((ColorDrawable) swatch.getBackground()).getColor();
            swatch.performClick();
            View paint = activity.findViewById(R.id.paint_view);
            // A horizontal stroke from x 20 to x 120 at y 30; the checked pixel (70, 30) lies
            // midway along it, so it is covered whatever the brush width.
            touch(paint, MotionEvent.ACTION_DOWN, 20, 30);
            touch(paint, MotionEvent.ACTION_MOVE, 120, 30);
            touch(paint, MotionEvent.ACTION_UP, 120, 30);
            save.performClick();
            assertEquals("已保存到我的作品", ShadowToast.getTextOfLatestToast());
            File[] works = new File(context.getFilesDir(), "works").listFiles();
            assertEquals(1, works.length);
            // The file name is kept as the key the preview intent must carry, tying the list item
            // back to this exact file.
            key = works[0].getName();
            Bitmap saved = BitmapFactory.decodeFile(works[0].getPath());
            // Reading the saved bitmap at view coordinates assumes the saved image keeps the paint
            // view's pixel scale.
            assertEquals(red, saved.getPixel(70, 30));
        }
        Intent preview;
        try (ActivityController<CommonActivity> list = Robolectric.buildActivity(CommonActivity.class,
                common("fragment_my_work")).setup()) {
            CommonActivity activity = list.get();
            GridView grid = activity.findViewById(R.id.work_grid);
            assertEquals(1, grid.getCount());
            assertEquals(View.GONE, activity.findViewById(R.id.empty_text).getVisibility());
            // The shadow records the started intent without launching anything, so the preview is
            // built by hand from that intent below.
            shadowOf(grid).performItemClick(0);
            preview = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals("fragment_image_change", preview.getStringExtra("fullscreen_fragment_tag"));
        assertEquals(key, preview.getStringExtra("picture_key"));
        try (ActivityController<FullScreenActivity> full = Robolectric.buildActivity(FullScreenActivity.class,
                preview).setup()) {
            ViewGroup container = full.get().findViewById(R.id.fragmentContainer);
            ImageView image = (ImageView) container.getChildAt(0);
            assertEquals(red, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(70, 30));
        }
    }

    @Test
    public void emptyWorksSayNone() {
        try (ActivityController<CommonActivity> list = Robolectric.buildActivity(CommonActivity.class,
                common("fragment_my_work")).setup()) {
            TextView empty = list.get().findViewById(R.id.empty_text);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals("还没有作品", empty.getText().toString());
        }
    }

    /**
     * setup() runs create, start and resume, so the activity must call finish() during those steps
     * for isFinishing to report true.
     */
    private static <T extends Activity> void assertFinishes(Class<T> type, Intent intent) {
        try (ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup()) {
            assertTrue(controller.get().isFinishing());
        }
    }

    @Test
    public void missingOrUnknownTagFinishes() {
        assertFinishes(CommonActivity.class, new Intent(context, CommonActivity.class));
        assertFinishes(CommonActivity.class, common("no_such_fragment"));
        Intent full = new Intent(context, FullScreenActivity.class);
        assertFinishes(FullScreenActivity.class, full);
        // putExtra changes and returns the same intent, so this fourth case reuses the intent from
        // the third with the tag added.
        assertFinishes(FullScreenActivity.class, full.putExtra("fullscreen_fragment_tag", "no_such_fragment"));
    }
}
