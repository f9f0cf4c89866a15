/*
 * Reads and writes booleans in one private SharedPreferences file, reached through the
 * application-wide context held by MyApp.
 */
package learn.draw.free.util;

import android.content.Context;
import android.content.SharedPreferences;

import learn.draw.free.MyApp;

/**
 * The app's own preferences.
 */
public class PreferenceHelper {
    private static SharedPreferences preferences() {
        return MyApp.context.getSharedPreferences("learn_draw_free", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply() writes to disk in the background, but the in-memory value is seen by the next
        // getBoolean at once.
        preferences().edit().putBoolean(key, value).apply();
    }
}
