package learn.draw.free.activity;

import androidx.fragment.app.FragmentActivity;

/**
 * The base of the screens that host one fragment.
 */
public class BaseActivity extends FragmentActivity {
}
