/*
 * Robolectric tests of the main screen. They check that the three-page ViewPager, the bottom
 * RadioGroup tabs and the title stay in step, that the two picture grids launch CommonActivity
 * with the right extras, and that an EmptyModelC event leads to an interstitial request. Fragments
 * are taken from the support fragment manager by position, and the tests expect that order to
 * match the page order.
 */
package learn.draw.free.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qb.ad.sdk.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import learn.draw.free.game.WorkListFragment;
import learn.draw.free.model.EmptyModelC;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Pager, title and tabs follow each other both ways, and the checked tab is green. */
    @Test
    public void pagerTitleAndTabsStayInStep() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            ViewPager pager = activity.findViewById(R.id.dock_viewpager);
            TextView title = activity.findViewById(R.id.main_title);
            RadioGroup tabs = activity.findViewById(R.id.bottom_container);
            // One tab for each page, so tab i always pairs with page i.
            assertEquals(3, pager.getAdapter().getCount());
            assertEquals(tabs.getChildCount(), pager.getAdapter().getCount());
            assertEquals("画画", title.getText().toString());

            // Moving the pager must check the matching tab and change the title at once, without
            // idling the looper.
            pager.setCurrentItem(1);
            assertEquals(tabs.getChildAt(1).getId(), tabs.getCheckedRadioButtonId());
            assertEquals("拼图", title.getText().toString());

            ((RadioButton) tabs.getChildAt(2)).setChecked(true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, pager.getCurrentItem());
            assertEquals("我的作品", title.getText().toString());
            // Checked tab text is green, and the unchecked tabs are translucent black.
            assertEquals(Color.parseColor("#019b45"), ((RadioButton) tabs.getChildAt(2)).getCurrentTextColor());
            assertEquals(Color.parseColor("#99000000"), ((RadioButton) tabs.getChildAt(0)).getCurrentTextColor());
            assertEquals(WorkListFragment.class, activity.getSupportFragmentManager().getFragments().get(2).getClass());
        }
    }

    /** A template opens the drawing board, a puzzle picture the level choice. */
    @Test
    public void gridTapsOpenCommonActivity() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity activity = controller.get();
            // The grid fragments return a bare GridView as their root view, so getView casts
            // straight to it.
            GridView templates = (GridView) activity.getSupportFragmentManager().getFragments().get(0).getView();
            GridView puzzles = (GridView) activity.getSupportFragmentManager().getFragments().get(1).getView();

            // performItemClick calls the listener directly; position 1 becomes common_draw_index
            // 1.
            templates.performItemClick(templates.getChildAt(1), 1, 1);
            Intent draw = shadowOf(activity).getNextStartedActivity();
            assertEquals(CommonActivity.class.getName(), draw.getComponent().getClassName());
            assertEquals("fragment_draw_color", draw.getStringExtra("common_activity"));
            assertEquals(1, draw.getIntExtra("common_draw_index", -1));

            // The first puzzle tile carries the first puzzle drawable id.
            puzzles.performItemClick(puzzles.getChildAt(0), 0, 0);
            Intent level = shadowOf(activity).getNextStartedActivity();
            assertEquals("fragment_level", level.getStringExtra("common_activity"));
            assertEquals(R.drawable.puzzle_1, level.getIntExtra("image_id", 0));
        }
    }

    /** An EmptyModelC asks the ad SDK for an interstitial; with no ad loaded it asks for another. */
    @Test
    public void emptyModelCReachesTheInterstitial() {
        try (ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup()) {
            // Startup has already asked for one interstitial, and with no ad loaded the ad SDK
            // logs a failure under AD_DEMO.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, interstitialRefusals());
            // Posting on the default EventBus makes the activity ask again, and the second failure
            // appears once the looper has run.
            EventBus.getDefault().post(new EmptyModelC());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(2, interstitialRefusals());
        }
    }

    /**
     * Counts the interstitial load failures logged so far; the count keeps growing within a test.
     */
    private static long interstitialRefusals() {
        return ShadowLog.getLogsForTag("AD_DEMO").stream()
                .filter(log -> log.msg.startsWith("LoadInterstitialADFail")).count();
    }
}
