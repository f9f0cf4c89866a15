/*
 * Shows a single fragment filling the screen, picked by the "fullscreen_fragment_tag" extra: a
 * drawing by index, an image preview by picture key, or the work list. Each static start method
 * writes the tag plus its own arguments. onCreate inflates the layout and calls showFragment,
 * which builds the fragment through createFragment and puts it into fragmentContainer. When no
 * fragment results, the activity finishes instead. No title or background is changed here.
 */
package learn.draw.free.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qb.ad.sdk.R;

import learn.draw.free.game.DrawColorFragment;
import learn.draw.free.game.ImagePreviewFragment;
import learn.draw.free.game.WorkListFragment;

/**
 * 全屏activity
 */
public class FullScreenActivity extends BaseActivity {

    /**
     * A null intent, a missing tag, or a tag other than the three known ones returns null, which
     * makes showFragment finish the activity.
     */
    private Fragment createFragment(Intent mIntent) {
        if (mIntent == null)
            return null;
        String intentTag = mIntent.getStringExtra("fullscreen_fragment_tag");
        if (intentTag == null)
            return null;
        Fragment fragment = null;
        int taskId = -1;
        switch (intentTag) {
            case "fragment_draw_color":
                taskId = 0;
                break;
            case "fragment_image_change":
                taskId = 1;
                break;
            case "fragment_my_work":
                taskId = 2;
                break;
            default:

                break;
        }
        switch (taskId) {
            case 0:
                int drawIndex = mIntent.getIntExtra("common_draw_index", 0);
                fragment = DrawColorFragment.newInstance(drawIndex);

                break;
            case 1:
                // getStringExtra gives null when the extra is absent, and that null is passed on
                // to the fragment unchanged.
                String picKey = mIntent.getStringExtra("picture_key");
                fragment = ImagePreviewFragment.newInstance(picKey);
                break;
            case 2:
                fragment = WorkListFragment.newInstance();
                break;
            default:

                break;
        }

        return fragment;
    }

    private void showFragment() {
        Intent mIntent = getIntent();
        Fragment fragment = createFragment(mIntent);
        if (fragment == null) {
            finish();
            return;
        }
        FragmentManager mFragmentManager = getSupportFragmentManager();
        FragmentTransaction mFragmentTransaction = mFragmentManager.beginTransaction();
        mFragmentTransaction.replace(R.id.fragmentContainer, fragment);
        mFragmentTransaction.commit();
    }


    public static void startDrawColor(Context context, int index) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fullscreen_fragment_tag", "fragment_draw_color");
        intent.putExtra("common_draw_index", index);
        context.startActivity(intent);
    }

    public static void startImageChange(Context context, String key) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fullscreen_fragment_tag", "fragment_image_change");
        intent.putExtra("picture_key", key);
        context.startActivity(intent);
    }

    public static void startMyWork(Context context) {
        Intent intent = new Intent(context, FullScreenActivity.class);
        intent.putExtra("fullscreen_fragment_tag", "fragment_my_work");
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        // Removes the window's own background, so nothing is drawn behind the full-screen layout.
        getWindow().setBackgroundDrawable(null);
        showFragment();
    }


    @Override
    protected void onStart() {
        // If the framework's onStart throws, the exception is swallowed and the activity closes
        // instead of crashing. The isFinishing check keeps finish from being called a second time.
        try {
            super.onStart();
        } catch (Exception e) {
            if (!isFinishing()) {
                finish();
            }
        }
    }
}
