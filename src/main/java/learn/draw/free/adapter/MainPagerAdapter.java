/*
 * Supplies the main screen's three pages to a pager: two picture grids built with different
 * content flags, then the works list. The page count and the page titles both come from one title
 * array.
 */
package learn.draw.free.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import learn.draw.free.game.PictureGridFragment;
import learn.draw.free.game.WorkListFragment;

/**
 * The main screen's pages, in the order of its bottom tabs: drawing templates, puzzle pictures and
 * my works.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * The array's length is the page count, so a title added here without a new case in getItem
     * would show another works list.
     */
    private static final String[] TITLES = {"画画", "拼图", "我的作品"};

    public MainPagerAdapter(FragmentManager fm) {
        // With this behaviour only the page on screen is resumed; the others stay merely started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                return PictureGridFragment.newInstance(PictureGridFragment.TEMPLATES);
            case 1:
                return PictureGridFragment.newInstance(PictureGridFragment.PUZZLES);
            // Any position past 1 lands here; with getCount at 3, that is only position 2.
            default:
                return WorkListFragment.newInstance();
        }
    }

    @Override
    public int getCount() {
        return TITLES.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return TITLES[position];
    }
}
