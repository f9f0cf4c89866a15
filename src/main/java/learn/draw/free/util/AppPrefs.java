/*
 * Keeps one process-wide SoundPool that loads the placed-piece sound once and plays samples on
 * request. getInstance builds it lazily from the application context. Loading is asynchronous, so
 * effectId stays 0 until the load listener reports success, and playEffect plays whichever sample
 * id it is given.
 */
package learn.draw.free.util;

import android.content.Context;
import android.media.SoundPool;

import com.qb.ad.sdk.R;

/**
 * App-wide sound effects: the sound of a placed puzzle piece.
 */
public class AppPrefs {
    private static AppPrefs instance;
    /**
     * The placed-piece sound, 0 until it has loaded.
     */
    public int effectId;
    private final SoundPool soundPool;

    private AppPrefs(Context context) {
        soundPool = new SoundPool.Builder().build();
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                // Status 0 means the sample loaded; on any other status effectId keeps 0.
                if (status == 0) {
                    effectId = sampleId;
                }
            }
        });
        soundPool.load(context, R.raw.place, 1);
    }

    public static AppPrefs getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to an activity.
            instance = new AppPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public void playEffect(int id) {
        // Full volume on both channels, priority 1, no loop and normal rate.
        soundPool.play(id, 1f, 1f, 1, 0, 1f);
    }
}
