/*
 * Shows the privacy policy or the user agreement in a WebView under a title bar, with the whole
 * screen built in code rather than from a layout. showPrivacy and showAgreement set the boolean
 * "isPrivacy" extra. initView reads that extra, sets the title, and loads a URL taken from the
 * app's manifest meta-data under one of two keys. The WebView is paused and resumed with the
 * activity and torn down in onDestroy.
 */
package learn.draw.free.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 类描述 : 显示web网页的页面
 */
public class WebActivity extends Activity {

    private WebView mWebView;

    private TextView tvTitle;

    /**
     * Converts dp to pixels with the display density, truncating the result: 55 dp at density 2.0
     * gives 110 px.
     */
    private int dp2px(int dpValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, getResources().getDisplayMetrics());
    }

    /**
     * Reads a string from the application's manifest meta-data. A missing key returns the ""
     * default; any exception, such as no meta-data bundle, is printed and also leaves "".
     */
    private String getMetaString(String key) {
        String value = "";
        try {
            ApplicationInfo appInfo = getPackageManager()
                    .getApplicationInfo(getPackageName(),
                            PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(key, "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * 跳转显示隐私权限
     *
     * @param context 上下文
     */
    public static void showPrivacy(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("isPrivacy", true);
        context.startActivity(intent);
    }

    /**
     * 跳转显示用户协议
     *
     * @param context 上下文
     */
    public static void showAgreement(Context context) {
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("isPrivacy", false);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);

        tvTitle = new TextView(this);
        mWebView = new WebView(this);

        // Title bar: full width, 55 dp tall, with a 1 dp gray divider below it; the WebView added
        // last takes the remaining height.
        tvTitle.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(55)));
        tvTitle.setTextColor(Color.BLACK);
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setBackgroundColor(Color.WHITE);

        View lineView = new View(this);
        lineView.setBackgroundColor(Color.GRAY);
        lineView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp2px(1)));

        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

        linearLayout.addView(tvTitle);
        linearLayout.addView(lineView);
        linearLayout.addView(mWebView);
        setContentView(linearLayout);

        initView();
    }

    private void initView() {
        String url;
        Intent intent = getIntent();
        // Defaults to true, so an Intent without the extra shows the privacy policy.
        boolean isPrivacy = intent.getBooleanExtra("isPrivacy", true);
        if (isPrivacy) {
            tvTitle.setText("隐私政策");
            url = getMetaString("QGT_PRIVACY_URL");
        } else {
            tvTitle.setText("用户协议");
            url = getMetaString("QGT_AGREEMENT_URL");
        }

        // All settings are applied before loadUrl; with LOAD_NO_CACHE the page is fetched again on
        // every open instead of read from cache.
        WebSettings webSettings = mWebView.getSettings();
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        // 设置字体缩放比例
        webSettings.setTextZoom(100);
        // 启用本地存储
        webSettings.setDomStorageEnabled(true);
        // 设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        // 设置缓存方式
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 设置布局算法
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        // 设置是否显示缩放控制
        webSettings.setDisplayZoomControls(false);

        mWebView.setVerticalScrollBarEnabled(false);
        // 加载访问的页面url
        mWebView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Loading is stopped and child views removed before destroy. The field is then nulled so
        // the null checks in onPause and onResume skip a destroyed view.
        if (mWebView != null) {
            mWebView.stopLoading();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mWebView != null) {
            // Lets the WebView pause its own processing while the activity is hidden; onResume
            // below resumes it.
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            mWebView.onResume();
        }
    }
}
