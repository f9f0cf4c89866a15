/*
 * Launch screen: on first run it shows a privacy dialog that can't be dismissed by back or an
 * outside tap; otherwise it goes straight to a full-screen splash ad and then to MainActivity.
 * After consent, startSplash initializes the ad SDK once per process and loads the ad 600 ms
 * later, with the activity itself as the ad listener. Leaving is gated by canJump: onADDismissed
 * and onResume both go through onSplashFinished, which navigates only once canJump is set, so a
 * dismiss while paused waits for the next resume. If no ad is returned, MainActivity opens once at
 * least minSplashDuration has passed since the fetch began.
 */
package learn.draw.free.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qb.ad.sdk.R;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.ads.splash.SplashADZoomOutListener;
import com.qq.e.comm.managers.GDTAdSdk;
import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

import learn.draw.free.MyApp;
import learn.draw.free.util.PreferenceHelper;

public class SplashActivity extends Activity implements SplashADZoomOutListener {
    private SplashAD splashAd;
    private ViewGroup splashContainer;
    private TextView skipView;
    /**
     * Armed by the first resume or by a finish signal that came while paused; onPause clears it.
     * While it is false, onSplashFinished only arms it and navigation waits.
     */
    public boolean canJump = false;
    /**
     * Decides whether onSplashFinished and onNoAD open MainActivity before they finish the splash.
     */
    private boolean shouldGoMain = true;
    /**
     * While false, onKeyDown consumes Back and Home without closing the splash.
     */
    boolean canExitOnKey = false;
    private int minSplashDuration = 2000; // 最小闪屏时长
    /**
     * Wall-clock milliseconds when the ad fetch began; onNoAD subtracts it to find how long the
     * splash has already shown.
     */
    private long startTime = 0;
    /**
     * Main-thread handler for the delayed exit after a failed load. onDestroy removes its
     * callbacks so that exit can't run after the activity is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @TargetApi(Build.VERSION_CODES.M)
    private void checkPermissionsAndLoad() {
        // Collects the permissions still missing. With none, the ad is fetched at once; otherwise
        // they are requested with code 1024 and the fetch moves to onRequestPermissionsResult.
        List<String> lackedPermission = new ArrayList<>();

        if (lackedPermission.size() == 0) {
            fetchSplashAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", getSplashPosId(), this, 0);
        } else { // 请求权限方法
            String[] requestPermissions = new String[lackedPermission.size()]; // 将List转为数组
            lackedPermission.toArray(requestPermissions);
            requestPermissions(requestPermissions, 1024); // 这个触发下面onRequestPermissionsResult这个回调
        }
    }

    private void showPrivacyDialog() {
        // A null parent is used because the view goes into the AlertDialog through setView.
        final View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_yonghu, null);
        final TextView descriptionView = dialogView.findViewById(R.id.desIv);
        String s = "   欢迎使用多彩画板APP！本软件非常注意保护您的隐私和个人信息。您在使用本软件前，请认真阅读《用户服务协议》及《个人信息保护指引》的全部条款，我们将据此来帮助您了解我们在收集、使用、存储和共享您个人信息的情况以及您享有的相关权利。"
                + "\n1、为您提供使用画板的基础功能，我们会收集、使用必要的信息。"
                + "\n2、基于您明示授权，我们可能调用您的重要设备权限。我们将在首次调用时逐项询问您是否允许此项权限，您有权拒绝或取消授权。具体权限取决于您使用的功能，详情请查看《个人信息保护指引》。 "
                + "\n3、我们会采取业界先进的安全措施保护您的信息安全。"
                + "\n您同意并接受全部条款后再接受我们的服务。";
        SpannableString spannableString = new SpannableString(s);

        //1、为字段设置点击事件
        ClickableSpan agreementClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 跳转到用户服务协议页面
                WebActivity.showAgreement(SplashActivity.this);
            }
        };
        // These offsets are character positions in s. Changing the text above moves the linked
        // ranges, so both setSpan calls must be updated with it.
        spannableString.setSpan(agreementClick, 48, 56, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        ClickableSpan privacyClick = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 跳转到个人信息保护指引页面
                WebActivity.showPrivacy(SplashActivity.this);
            }
        };
        spannableString.setSpan(privacyClick, 57, 67, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        descriptionView.setText(spannableString);// 为textview设置文本
        View notView = dialogView.findViewById(R.id.notView);
        View okView = dialogView.findViewById(R.id.okView);
        View lookPrivacyView = dialogView.findViewById(R.id.look_yinsi);
        View lookAgreementView = dialogView.findViewById(R.id.look_fuwu);
        lookPrivacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到个人信息保护指引页面
                WebActivity.showPrivacy(SplashActivity.this);
            }
        });
        lookAgreementView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 跳转到用户服务协议页面
                WebActivity.showAgreement(SplashActivity.this);
            }
        });
        // 设置view上的文本可被点击
        descriptionView.setMovementMethod(LinkMovementMethod.getInstance());

        AlertDialog.Builder builder = new AlertDialog.Builder(this).setView(dialogView);
        // Not cancelable, so back and outside touches don't close it, and the user must press one
        // of the two buttons.
        builder.setCancelable(false);
        final AlertDialog dialog = builder.show();

        notView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                SplashActivity.this.finish();
            }
        });

        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing false makes later launches skip the dialog and call startSplash from
                // onCreate. Declining stores nothing, so the dialog appears again on the next
                // launch.
                PreferenceHelper.putBoolean("is_first", false);
                if (dialog != null) {
                    dialog.dismiss();
                }
                startSplash();
            }
        });
    }

    /**
     * 拉取并展示全屏开屏广告。
     *
     * @param activity      展示广告的activity
     * @param adContainer   展示广告的大容器
     * @param skipContainer 自定义的跳过按钮（未使用）
     * @param appId         应用ID（未使用）
     * @param posId         广告位ID
     * @param adListener    广告状态监听器
     * @param fetchDelay    拉取广告的超时时长
     */
    private void fetchSplashAd(Activity activity, ViewGroup adContainer, View skipContainer,
                               String appId, String posId, SplashADListener adListener,
                               int fetchDelay) {
        startTime = System.currentTimeMillis();
        // Every caller here passes fetchDelay 0. The listener receives the callbacks below, and
        // fetchFullScreenAndShowIn both loads the ad and shows it in adContainer.
        splashAd = new SplashAD(activity, posId, adListener, fetchDelay);
        splashAd.fetchFullScreenAndShowIn(adContainer);
    }

    private String getSplashPosId() {
        return "YOUR_SPLASH_POS_ID";
    }

    /**
     * 加载开屏广告
     */
    private void loadSplashAd() {
        // Android 6.0 起需动态获取权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissionsAndLoad();
        } else {
            fetchSplashAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", getSplashPosId(), this, 0);
        }
    }

    /**
     * 是否所有权限都已允许
     */
    private boolean isAllGranted(int[] grantResults) {
        // An empty result array counts as all granted.
        for (int code : grantResults) {  // 若有一个权限没有被允许
            if (code == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    private void gotoMain() {
        startActivity(new Intent(this, MainActivity.class));
    }

    /**
     * Two-step gate. Example: the ad is dismissed while paused, so canJump is false and this call
     * only sets it to true; onResume then sees true and calls here again, which opens MainActivity
     * and finishes. In the foreground, onResume has already armed canJump, so a dismiss navigates
     * at once.
     */
    private void onSplashFinished() {
        if (canJump) {
            if (shouldGoMain) {
                gotoMain();
            }
            this.finish();
        } else {
            canJump = true;
        }
    }

    public void startSplash() {
        initAdSdk();
        // Sets the same skip behavior as onCreate: the skip view opens MainActivity and closes the
        // splash at any time.
        skipView.setOnClickListener(new View.OnClickListener() { //当点击后进入主页面
            @Override
            public void onClick(View v) {
                gotoMain();
                SplashActivity.this.finish();
            }
        });
        // Waits 600 ms before loading the ad; the isFinishing check drops the load if the user has
        // already skipped or left. This uses its own Handler, so onDestroy's removeCallbacks does
        // not cancel it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!SplashActivity.this.isFinishing()) { //当SplashActivity还存在时
                    loadSplashAd();
                }
            }
        }, 600);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        skipView = findViewById(R.id.skip_view);
        splashContainer = findViewById(R.id.splash_container);
        skipView.setOnClickListener(new View.OnClickListener() { //当点击后进入主页面
            @Override
            public void onClick(View v) {
                gotoMain();
                SplashActivity.this.finish();
            }
        });
        // A missing key reads as true, so a fresh install shows the privacy dialog, and the ad SDK
        // starts only after consent through startSplash.
        if (PreferenceHelper.getBoolean("is_first", true)) {
            showPrivacyDialog();
        } else {
            startSplash();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Home are consumed by returning true even when canExitOnKey is false.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            if (canExitOnKey) {
                this.finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clearing canJump here is what makes a dismiss that arrives in the background wait for
        // onResume.
        canJump = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first resume only arms canJump. A resume after a dismiss that came while paused
        // finds it set and finishes the splash.
        if (canJump) {
            this.onSplashFinished();
        }
        canJump = true;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The ad is fetched below after any permission result, granted or not.
        if (requestCode == 1024) {
            isAllGranted(grantResults);
        }
        fetchSplashAd(this, splashContainer, skipView, "YOUR_GDT_APP_ID", getSplashPosId(), this, 0);
    }

    public void initAdSdk() {
        // MyApp.sdkInitialized is a static flag, so later splash launches in the same process skip
        // SDK init.
        if (MyApp.sdkInitialized) {
            return;
        }
        MyApp.sdkInitialized = true;
        GDTAdSdk.init(MyApp.appContext, "YOUR_GDT_APP_ID");
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADDismissed() {
        Log.i("AD_DEMO", "SplashADDismissed");
        this.onSplashFinished();
    }

    @Override
    public void onADExposure() {
        Log.i("AD_DEMO", "SplashADExposure");
    }

    @Override
    public void onADLoaded(long expireTimestamp) {
    }

    @Override
    public void onADPresent() {
        Log.i("AD_DEMO", "SplashADPresent");
    }

    @Override
    public void onADTick(long millisUntilFinished) {
        Log.i("AD_DEMO", "SplashADTick " + millisUntilFinished + "ms");
        if (skipView != null) {
            // Rounds the remaining milliseconds to whole seconds: 2600 ms gives 2.6, which rounds
            // to 3.
            skipView.setText(String.format("点击跳过 %d", Math.round(millisUntilFinished / 1000f)));
        }
    }

    @Override
    public boolean isSupportZoomOut() {
        // Returning false keeps the ad full screen, so the zoom-out callbacks below stay empty.
        return false;
    }

    @Override
    public void onNoAD(AdError error) {
        Log.i("AD_DEMO", String.format("LoadSplashADFail, eCode=%d, errorMsg=%s", error.getErrorCode(),
                error.getErrorMsg()));
        // Waits out the rest of minSplashDuration. A failure 500 ms after the fetch began gives a
        // delay of 1500 ms; at 2000 ms or more the delay is 0.
        long duration = System.currentTimeMillis() - startTime;
        long delay = duration > minSplashDuration ? 0 : minSplashDuration - duration;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (shouldGoMain) {
                    gotoMain();
                    SplashActivity.this.finish();
                }
                SplashActivity.this.finish();
            }
        }, delay);
    }

    @Override
    public void onZoomOut() {

    }

    @Override
    public void onZoomOutPlayFinish() {

    }
}
