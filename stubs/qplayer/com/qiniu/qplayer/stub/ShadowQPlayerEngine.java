package com.qiniu.qplayer.stub;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.qplayer.mediaEngine.MediaPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * A stand-in for the native QPlayer engine, which is not rebuilt: a Robolectric shadow of
 * {@link MediaPlayer}'s private native methods. It keeps each context's parameters, source and
 * position, answers parameter 272 with the compatibility value the Java side checks, opens a
 * readable local file (it has no network, so a URL fails to connect, and any other source fails to
 * open), and reports its events through MediaPlayer.postEventFromNative on the main looper, after
 * the call returns. nativeUninit ends a context, and no event of an ended context is delivered. It
 * decodes nothing.
 */
@Implements(value = MediaPlayer.class, isInAndroidSdk = false)
public class ShadowQPlayerEngine {

    private static final int COMPATIBILITY_VALUE = 16842834;
    private static final int EVENT_VIDEO_RENDERING_START = 354418689;
    private static final int EVENT_PREPARED = 369098753;
    private static final int EVENT_OPEN_FAILED = 369098754;
    private static final int EVENT_SEEK_COMPLETE = 369098757;
    private static final int OPEN_CONNECT_FAILED = -2147483632;

    /** One engine context: the player it reports to and what was set on it. */
    private static class EngineContext {
        Object player;
        Map<Integer, Object> params = new HashMap<>();
        String source;
        long position;
        boolean ended;
    }

    private final Map<Long, EngineContext> mContexts = new HashMap<>();
    private long mLastId = 0;

    @Implementation
    protected long nativeInit(Object mediaPlayer, String apkPath, int enableHw, boolean isEnableLog) {
        EngineContext context = new EngineContext();
        context.player = mediaPlayer;
        mContexts.put(++mLastId, context);
        return mLastId;
    }

    @Implementation
    protected int nativeSetParam(long contextValue, int category, int key, Object bytes) {
        mContexts.get(contextValue).params.put(category, bytes != null ? bytes : key);
        return 0;
    }

    @Implementation
    protected int nativeGetParam(long contextValue, int category, int key, Object bytes) {
        if (category == 272) {
            return COMPATIBILITY_VALUE;
        }
        Object value = mContexts.get(contextValue).params.get(category);
        return value instanceof Integer ? (Integer) value : 0;
    }

    @Implementation
    protected int nativeOpen(long nativeContext, String url, int enableFastOpen) {
        EngineContext context = mContexts.get(nativeContext);
        context.source = url;
        context.position = 0;
        if (new File(url).canRead()) {
            post(context, EVENT_PREPARED, 0);
        } else {
            post(context, EVENT_OPEN_FAILED, url.contains("://") ? OPEN_CONNECT_FAILED : -1);
        }
        return 0;
    }

    @Implementation
    protected int nativeUninit(long nativeContext) {
        mContexts.remove(nativeContext).ended = true;
        return 0;
    }

    @Implementation
    protected int nativePlay(long contextValue) {
        post(mContexts.get(contextValue), EVENT_VIDEO_RENDERING_START, 0);
        return 0;
    }

    @Implementation
    protected int nativeSetPos(long contextValue, long pos) {
        EngineContext context = mContexts.get(contextValue);
        context.position = pos;
        post(context, EVENT_SEEK_COMPLETE, 0);
        return 0;
    }

    @Implementation
    protected long nativeGetPos(long contextValue) {
        return mContexts.get(contextValue).position;
    }

    private static void post(final EngineContext context, final int what, final int arg1) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (context.ended) {
                    return;
                }
                try {
                    Method method = MediaPlayer.class.getDeclaredMethod("postEventFromNative",
                            Object.class, int.class, int.class, int.class, Object.class);
                    method.setAccessible(true);
                    method.invoke(null, context.player, what, arg1, 0, null);
                } catch (ReflectiveOperationException e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
