package learn.draw.free;

import android.app.Application;
import android.content.Context;

/**
 * The application. Its context is kept for code that has no activity at hand.
 */
public class MyApp extends Application {
    public static MyApp appContext;
    public static Context context;
    /**
     * Set once the ad SDK is initialised, so it is initialised once per process.
     */
    public static boolean sdkInitialized = false;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this;
        context = getApplicationContext();
    }
}
