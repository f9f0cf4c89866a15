/*
 * Robolectric tests of the first screens. They cover the consent dialog on first launch, its
 * agreement and privacy links as both buttons and clickable spans, declining, a later launch that
 * skips the dialog, and WebActivity's two pages. The stored is_first flag decides whether the
 * dialog appears, and agreeing clears it and initialises the SDK. Timing is driven by idleFor on
 * the main looper, so the splash's delays are checked at chosen moments of virtual time.
 */
package learn.draw.free.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qb.ad.sdk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import learn.draw.free.MyApp;
import learn.draw.free.util.PreferenceHelper;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Advances the main looper's clock by millis, running every task that falls due meanwhile, so
     * timed splash steps are reached without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Each call removes the next started intent, so calling again shows whether another activity
     * was started; null means none.
     */
    private static Intent next(SplashActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The app's start: consent, then the splash with no ad, then the main screen. */
    @Test
    public void firstLaunchAgreeGoesThroughSplashToMain() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity splash = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            // Agreeing closes the dialog, stores is_first as false and marks the SDK initialised.
            dialog.findViewById(R.id.okView).performClick();
            assertFalse(dialog.isShowing());
            assertFalse(PreferenceHelper.getBoolean("is_first", true));
            assertTrue(MyApp.sdkInitialized);
            idle(1000);
            // the ad is fetched and refused; the splash still stays up for its 2 s minimum
            assertNull(next(splash));
            assertFalse(splash.isFinishing());
            // At 3.5 s of virtual time the main screen has been started and the splash is
            // finishing.
            idle(2500);
            Intent main = next(splash);
            assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // the ad is requested once, so the main screen opens once
            assertNull(next(splash));
            // The started intent is given to a real MainActivity to check that it opens on its
            // first page's title.
            try (ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class, main).setup()) {
                assertEquals("画画", ((TextView) mainController.get().findViewById(R.id.main_title)).getText().toString());
            }
        }
    }

    @Test
    public void linksAndSpansOpenAgreementAndPrivacy() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity splash = controller.get();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // The agreement button must send isPrivacy false and the privacy button true; the
            // opposite defaults make a missing extra fail.
            dialog.findViewById(R.id.look_fuwu).performClick();
            assertFalse(next(splash).getBooleanExtra("isPrivacy", true));
            dialog.findViewById(R.id.look_yinsi).performClick();
            assertTrue(next(splash).getBooleanExtra("isPrivacy", false));
            TextView text = dialog.findViewById(R.id.desIv);
            Spanned spanned = (Spanned) text.getText();
            ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
            // Exactly two spans, in text order, around the two bracketed titles.
            assertEquals(2, spans.length);
            assertEquals("《用户服务协议》", spanned.subSequence(spanned.getSpanStart(spans[0]), spanned.getSpanEnd(spans[0])).toString());
            assertEquals("《个人信息保护指引》", spanned.subSequence(spanned.getSpanStart(spans[1]), spanned.getSpanEnd(spans[1])).toString());
            // Clicking a span starts WebActivity with the same extra as the matching button.
            spans[0].onClick(text);
            Intent agreement = next(splash);
            assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
            assertFalse(agreement.getBooleanExtra("isPrivacy", true));
            spans[1].onClick(text);
            assertTrue(next(splash).getBooleanExtra("isPrivacy", false));
        }
    }

    @Test
    public void declineClosesAndAsksAgain() {
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            // Declining finishes the splash without starting anything and leaves is_first unset,
            // so the next launch shows the dialog again.
            ShadowDialog.getLatestDialog().findViewById(R.id.notView).performClick();
            assertTrue(controller.get().isFinishing());
            assertNull(next(controller.get()));
        }
        try (ActivityController<SplashActivity> again = Robolectric.buildActivity(SplashActivity.class).setup()) {
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void laterLaunchSkipsDialogAndSkipViewOpensMainAtOnce() {
        // Stored before the activity is built, so its creation sees a later launch.
        PreferenceHelper.putBoolean("is_first", false);
        try (ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup()) {
            SplashActivity splash = controller.get();
            assertNull(ShadowDialog.getLatestDialog());
            // back is consumed and does not close the splash
            assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            assertFalse(splash.isFinishing());
            splash.findViewById(R.id.skip_view).performClick();
            assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
            assertTrue(splash.isFinishing());
            // A tick that comes after leaving still updates the label: 2600 ms left is shown as 3
            // seconds.
            splash.onADTick(2600);
            assertEquals("点击跳过 3", ((TextView) splash.findViewById(R.id.skip_view)).getText().toString());
        }
    }

    /**
     * Opens WebActivity with the intent and checks its layout: the title text is the root
     * LinearLayout's first child and a WebView third in that layout loads the named asset. Opening
     * the asset confirms that the file ships with the app.
     */
    private static void assertWebPage(Intent intent, String title, String asset) throws Exception {
        try (ActivityController<WebActivity> controller = Robolectric.buildActivity(WebActivity.class, intent).setup()) {
            ViewGroup content = controller.get().findViewById(android.R.id.content);
            LinearLayout root = (LinearLayout) content.getChildAt(0);
            assertEquals(title, ((TextView) root.getChildAt(0)).getText().toString());
            assertEquals("file:///android_asset/" + asset, shadowOf((WebView) root.getChildAt(2)).getLastLoadedUrl());
            controller.get().getAssets().open(asset).close();
        }
    }

    /** The pages named by the manifest's meta-data, shipped in the assets; no extra means privacy. */
    @Test
    public void webActivityTitlesAndLoadsTheShippedPage() throws Exception {
        // An intent without isPrivacy opens the privacy page, so the extra defaults to true.
        assertWebPage(new Intent(), "隐私政策", "privacy.html");
        assertWebPage(new Intent().putExtra("isPrivacy", false), "用户协议", "agreement.html");
    }
}
