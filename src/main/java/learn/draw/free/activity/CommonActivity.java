/*
 * Hosts one of several game fragments under a shared title bar, chosen by the "common_activity"
 * string extra on the launching Intent. onCreate binds the back button, title and save views, then
 * showFragment asks createFragment for a fragment and places it in root_container. createFragment
 * also sets the title and, in drawing mode, shows the save view and changes backgrounds, so those
 * views must be bound before it runs. An Intent with no tag or an unknown tag yields no fragment,
 * and the activity finishes itself.
 */
package learn.draw.free.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qb.ad.sdk.R;

import learn.draw.free.game.ChooseLevelFragment;
import learn.draw.free.game.DrawColorFragment;
import learn.draw.free.game.LuckyTableFragment;
import learn.draw.free.game.WorkListFragment;

public class CommonActivity extends BaseActivity {
    private View backButton, saveView;
    private TextView titleView;

    /**
     * Works in two steps: the tag is mapped to a numeric taskId, then taskId picks the fragment.
     * An unknown tag leaves taskId at -1, reaches default and returns null. The title starts as
     * the "common_category_name" extra, and cases 0-2 overwrite it, so only the my-work case shows
     * the caller's name. A null name leaves the layout's title text as it is.
     */
    private Fragment createFragment(Intent mIntent) {
        if (mIntent == null)
            return null;
        String intentTag = mIntent.getStringExtra("common_activity");
        if (intentTag == null)
            return null;
        Fragment fragment = null;
        String fragmentName = mIntent.getStringExtra("common_category_name");
        int taskId = -1;
        switch (intentTag) {
            case "fragment_draw_color":
                taskId = 0;
                break;
            case "fragment_number":
                taskId = 1;
                break;
            case "fragment_level":
                taskId = 2;
                break;
            case "fragment_my_work":
                taskId = 3;
                break;
        }
        switch (taskId) {
            case 0:
                int drawIndex = mIntent.getIntExtra("common_draw_index", 0);
                fragment = DrawColorFragment.newInstance(drawIndex);
                // Drawing mode is the only branch that shows the save view. It replaces the root
                // background and clears the title container's background.
                saveView.setVisibility(View.VISIBLE);
                findViewById(R.id.rootCommView).setBackgroundResource(R.drawable.bg_huaban);
                findViewById(R.id.title_container).setBackgroundResource(0);
                fragmentName = "练习画画吧！";
                break;
            case 1:
                int type = mIntent.getIntExtra("lucky_table_type", 0);
                String taskPath = mIntent.getStringExtra("lucky_table_path");
                // The key is spelled "levle" here and in start; both must match, or the level
                // falls back to 4.
                int level = mIntent.getIntExtra("levle", 4);
                fragment = LuckyTableFragment.newInstance(type, taskPath, level);
                fragmentName = getString(R.string.play_mode_1);
                break;
            case 2:
                int imageId = mIntent.getIntExtra("image_id", 0);
                String path = mIntent.getStringExtra("image_path");
                fragment = ChooseLevelFragment.newInstance(path, imageId);
                fragmentName = getString(R.string.choose_level);
                break;
            case 3:
                fragment = WorkListFragment.newInstance();
                break;
            default:

                break;
        }
        if (fragmentName != null) {
            titleView.setText(fragmentName);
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
        // replace removes any fragment already in root_container instead of stacking a second one
        // on top.
        mFragmentTransaction.replace(R.id.root_container, fragment);
        mFragmentTransaction.commit();
    }


    /**
     * Opens the number-table mode; type, taskPath and level travel as extras that case 1 of
     * createFragment reads back.
     */
    public static void start(Context context, int type, String taskPath, int level) {
        Intent intent = new Intent(context, CommonActivity.class);
        intent.putExtra("common_activity", "fragment_number");
        intent.putExtra("lucky_table_type", type);
        intent.putExtra("lucky_table_path", taskPath);
        intent.putExtra("levle", level);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common);
        backButton = findViewById(R.id.ic_back);
        titleView = findViewById(R.id.title_common);
        saveView = findViewById(R.id.saveView);
        // Must run after the three findViewById calls, because createFragment writes to titleView
        // and saveView.
        showFragment();
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
