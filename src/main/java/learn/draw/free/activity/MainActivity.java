/*
 * Main screen: a ViewPager of pages from MainPagerAdapter, kept in step with a bottom RadioGroup
 * of tabs, while the title shows the current page's title. Swiping checks the matching radio
 * button, and checking a button moves the pager, so each listener feeds the other. The activity
 * also registers on the default EventBus and shows an interstitial ad through its helper whenever
 * an EmptyModelC event arrives.
 */
package learn.draw.free.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.qb.ad.sdk.R;

import learn.draw.free.ad.InterstitialAdHelper;
import learn.draw.free.adapter.MainPagerAdapter;
import learn.draw.free.model.EmptyModelC;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends FragmentActivity {

    private TextView titleView;
    private ViewPager viewPager;
    private MainPagerAdapter pagerAdapter;
    private RadioGroup tabGroup;

    private void bindViews() {
        viewPager = findViewById(R.id.dock_viewpager);
        titleView = findViewById(R.id.main_title);
        tabGroup = findViewById(R.id.bottom_container);
    }

    private void setupPager() {
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // Keeps up to three pages on each side of the current one alive, so switching between
        // nearby tabs does not rebuild their fragments.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(0);
        titleView.setText(pagerAdapter.getPageTitle(0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int index) {
                titleView.setText(pagerAdapter.getPageTitle(index));
                // Assumes tab i is the i-th child of tabGroup and is a RadioButton. Checking it
                // fires the listener below, which calls setCurrentItem for the page already shown.
                RadioButton checkedButton = (RadioButton) tabGroup.getChildAt(index);
                checkedButton.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Turns the checked view id into a child index. Every tab is then recolored, green
                // for the checked one and translucent black for the rest, and the pager moves to
                // that index.
                int checkIndex = tabGroup.indexOfChild(tabGroup.findViewById(checkedId));
                for (int index = 0; index < group.getChildCount(); index++) {
                    RadioButton itemButton = (RadioButton) group.getChildAt(index);
                    int color = Color.parseColor(checkIndex == index ? "#019b45" : "#99000000");
                    itemButton.setTextColor(color);
                }
                viewPager.setCurrentItem(checkIndex);
            }
        });
    }

    /**
     * EventBus calls this for each posted EmptyModelC while the activity is registered, that is
     * from onCreate until onDestroy.
     */
    @Subscribe
    public void getShowAdEvent(EmptyModelC modelC) {
        if (adHelper != null) {
            adHelper.showAd();
        }
    }

    private InterstitialAdHelper adHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        bindViews();
        setupPager();
        EventBus.getDefault().register(this);
        // The helper is created after registration, so the handler's null check guards any event
        // delivered before it exists.
        if (adHelper == null)
            adHelper = new InterstitialAdHelper();
        adHelper.init(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
}
