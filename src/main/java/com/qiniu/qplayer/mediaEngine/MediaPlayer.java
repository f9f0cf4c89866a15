/*
 * Wraps a native playback engine behind a Java player that opens a source, plays, pauses, seeks
 * and reports events. Public calls either act at once, passing values to the native context as
 * integer-keyed parameters, or become PendingTask entries that runPendingTasks replays after
 * onPrepared; this happens while the player is preparing or draining its queue. Native code calls
 * back into the static postEventFromNative, audioDataFromNative and videoDataFromNative through a
 * weak reference. These update mPlayerState, statistics and the static ResponseInfo timing record,
 * then notify listeners. Calls go setDataSource, prepareAsync, start; after release, guarded calls
 * report -2008 instead. AudioRenderer plays decoded PCM through an AudioTrack.
 */
package com.qiniu.qplayer.mediaEngine;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLMediaPlayer;
import com.pili.pldroid.player.PLOnAudioFrameListener;
import com.pili.pldroid.player.PLOnBufferingUpdateListener;
import com.pili.pldroid.player.PLOnCompletionListener;
import com.pili.pldroid.player.PLOnErrorListener;
import com.pili.pldroid.player.PLOnImageCapturedListener;
import com.pili.pldroid.player.PLOnInfoListener;
import com.pili.pldroid.player.PLOnPreparedListener;
import com.pili.pldroid.player.PLOnSeekCompleteListener;
import com.pili.pldroid.player.PLOnVideoFrameListener;
import com.pili.pldroid.player.PLOnVideoSizeChangedListener;
import com.pili.pldroid.player.PlayerState;
import com.pili.pldroid.player.ResponseInfo;
import com.pili.pldroid.player.common.Logger;
import com.pili.pldroid.player.common.Util;

import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Queue;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Status, info and error listeners are reached through posts to the main looper, while video,
 * audio and image-capture data go to their listeners directly on the thread the native side calls
 * from.
 */
public class MediaPlayer {
    static {
        // Runs once when the class is first initialized; if the library cannot be loaded, that
        // initialization fails and no instance can be built.
        System.loadLibrary("QPlayer");
    }
    private static final String TAG = "QPlayer";

    /**
     * Handle returned by nativeInit and passed first to every native call; setPlaySpeed treats 0
     * as no context, and the -2003 path in onError swaps in a new handle.
     */
    private long mNativeContext = 0;
    private Context mAppContext;
    private AudioRenderer mAudioRender;

    private String mVideoPath;
    private String mApkPath;

    /**
     * Set by the mere presence of the fast-open option; chooses the flag value that prepareAsync
     * passes to nativeOpen.
     */
    private boolean mIsFastOpen = false;
    /**
     * Decided from the mediacodec option before init, because nativeInit takes the hardware flag;
     * the -2003 reinit in onError passes 0 regardless of it.
     */
    private boolean mIsHardwareDecode = false;
    private boolean mIsLooping = false;
    private JSONObject mMetadata;
    /**
     * Wall-clock base set by prepareAsync and by seekTo; onPrepared's decode time and the
     * first-frame info values are measured from it.
     */
    private long mStartTimestampMs = -1;
    private PlayerState mPlayerState = PlayerState.DESTROYED;
    /**
     * Set when native buffering starts; the buffering-end event reports now minus this, e.g. a
     * start at 5000 and an end at 5750 give 750 ms.
     */
    private long mBufferingStartTime = -1;
    private boolean mIsLiveStreaming = false;
    /**
     * Set by pause on a live stream and consumed by the next start, which then sends one extra
     * parameter before playing; setDataSource clears it.
     */
    private boolean mIsNeedChaseFrame = false;
    /**
     * Volume as a percentage from setVolume, or -1 when none was set; onPrepared re-sends it so a
     * value set earlier survives a new open.
     */
    private int mVolume = -1;
    /**
     * Value of the accurate-seek option, -1 when absent; sent to native in onPrepared.
     */
    private int mSeekMode = -1;
    private int mAudioSampleRate;
    private int mAudioChannels;
    private boolean mIsEnableLog = true;
    /**
     * Retry budget from open-retry-times; onPrepared copies it into mCurrentOpenRetryTimes, which
     * each connect-failure retry counts down.
     */
    private int mOpenRetryTimes = 0;
    private int mCurrentOpenRetryTimes = 0;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;
    private int mVideoBitrate = 0;
    private int mAudioBitrate = 0;
    private int mVideoFps = 0;
    private int mAudioFps = 0;
    /**
     * Unsigned 64-bit count assembled from two 32-bit halves in postEventFromNative; BigInteger
     * keeps values above Long.MAX_VALUE positive.
     */
    private BigInteger mHttpBufferSize = new BigInteger("0");
    /**
     * These four flags are reassigned on every non-null setAVOptions call and read by prepareAsync
     * after a successful open.
     */
    private boolean mIsVideoDataCallback = false;
    private boolean mIsAudioDataCallback = false;
    private boolean mIsVideoRenderExternal = false;
    private boolean mIsAudioRenderExternal = false;
    /**
     * Reset by prepareAsync so each first-frame info is reported once per open.
     */
    private boolean mIsFirstVideoRendered = false;
    private boolean mIsFirstAudioRendered = false;
    /**
     * False from a seek until its completion, a -4 error or stop; while false, seekTo drops
     * requests with info 565.
     */
    private boolean mIsReadyToSeek = true;
    /**
     * Marks that the last open failed with the connect-failure code; runPendingTasks(true) retries
     * only while it is set and retries remain.
     */
    private boolean mIsOpenConnectFailed = false;

    /**
     * Last surface given to setDisplay or applied by setSurface; prepareAsync hands it to
     * setSurface on every open.
     */
    private Surface mSurface;

    /**
     * Static, so all instances share one record; prepareAsync replaces it per open and
     * postEventFromNative creates it lazily, so it is null before either runs.
     */
    private static ResponseInfo mResponseInfo;

    private PLOnPreparedListener mOnPreparedListener;
    private PLOnInfoListener mOnInfoListener;
    private PLOnCompletionListener mOnCompletionListener;
    private PLOnErrorListener mOnErrorListener;
    private PLOnBufferingUpdateListener mOnBufferingUpdateListener;
    private PLOnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private PLOnSeekCompleteListener mOnSeekCompleteListener;
    private PLOnVideoFrameListener mOnVideoFrameListener;
    private PLOnAudioFrameListener mOnAudioFrameListener;
    private PLOnImageCapturedListener mOnImageCapturedListener;

    private static final String ACTION_NET = "android.net.conn.CONNECTIVITY_CHANGE";
    /**
     * Last extraInfo seen from the connectivity broadcast, seeded from getNetworkName; used only
     * to detect a change.
     */
    private String mNetworkName = null;
    /**
     * Wake lock built by setWakeMode; it is not reference-counted, so one release undoes any
     * number of acquires.
     */
    private PowerManager.WakeLock mWakeLock = null;
    /**
     * True while runPendingTasks is draining the queue, which makes isPending queue other calls;
     * it stays true after a drain stops at a queued prepareAsync, until the next onPrepared
     * empties the queue.
     */
    private boolean mIsRunningPendingTasks = false;

    /**
     * A deferred public call: the runnable re-invokes the same method, and name is what isPending
     * matches so the replay runs instead of being queued again; claimed lets that match succeed
     * only once.
     */
    private class PendingTask {
        private Runnable action;
        private String   name;
        private boolean  claimed = false;
        PendingTask(Runnable action, String name) {
            this.action = action;
            this.name = name;
        }
    }

    /**
     * FIFO of deferred calls, filled by the public methods through isPending and by seekTo while
     * preparing, drained by runPendingTasks, and emptied by setDataSource and release.
     */
    private Queue<PendingTask> mPendingTasks;
    /**
     * Task that runPendingTasks is running or last ran; it stays set after the drain, already
     * claimed, so it matches nothing.
     */
    private PendingTask         mCurrentTask;

    /**
     * Watches connectivity broadcasts; registered in the constructor and unregistered by release.
     */
    private BroadcastReceiver mNetworkStatusReceiver = new BroadcastReceiver() {
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ACTION_NET.equals(intent.getAction())) {
                String networkName = intent.getStringExtra("extraInfo");
                // Only a non-null name that differs from the last one counts as a change: the
                // network details are re-sent and a further parameter is sent with 0.
                if (networkName != null && !networkName.equals(mNetworkName)) {
                    Logger.i(TAG, "onNetworkChanged !");
                    recordNetworkInfo();
                    setParam(536870912, 0);
                }
                // Stored even when null, so going from a name to null and back to the same name
                // fires a change on the second step.
                mNetworkName = networkName;
            }

        }
    };


    public MediaPlayer(Context context) {
        this(context, null);
    }


    /**
     * Order matters: the hardware flag is read before init because nativeInit takes it,
     * setAVOptions runs after init because every parameter needs the native handle, and the
     * receiver needs the mAppContext that init sets.
     */
    public MediaPlayer(Context context, AVOptions options) {
        if (options != null && options.containsKey("mediacodec")) {
            int mediaCodecEnable = options.getInteger("mediacodec");
            // Values 1 and 2 both enable hardware decoding; any other value leaves it off.
            if (mediaCodecEnable == 2 || mediaCodecEnable == 1) {
                mIsHardwareDecode = true;
            }
            Logger.i(TAG, "setAVOptions Hardware Decode: " + mIsHardwareDecode);
        }

        init(context, true);
        setAVOptions(options);

        if (mNetworkStatusReceiver != null) {
            mAppContext.registerReceiver(mNetworkStatusReceiver, new IntentFilter(ACTION_NET));
        }

        mPendingTasks = new ArrayDeque<>();
    }

    /**
     * Creates the native context and the audio renderer and records device and network details,
     * then moves the player from DESTROYED to IDLE.
     */
    private void init(Context context, boolean isEnableLog) {
        Logger.i(TAG, "init: 2.2.2, QPlayer-v1.1.0.82, 16842834");
        mIsEnableLog = isEnableLog;
        mAppContext = context.getApplicationContext();
        // The library directory is derived from the files directory by cutting its last path
        // segment and appending lib/, e.g. /data/data/app/files becomes /data/data/app/lib/.
        mApkPath = context.getFilesDir().getAbsolutePath();
        mApkPath = mApkPath.substring(0, mApkPath.lastIndexOf('/'));
        mApkPath += "/lib/";
        // The weak reference lets native callbacks reach this object without keeping it alive; the
        // static callbacks return early once it is collected.
        mNativeContext = nativeInit(new WeakReference<MediaPlayer>(this), mApkPath, mIsHardwareDecode ? 16777216 : 0, isEnableLog);
        mAudioRender = new AudioRenderer(mAppContext, this);
        mNetworkName = getNetworkName();
        recordBasicInfo();
        mPlayerState = PlayerState.IDLE;
        // the native library must report the expected compatibility value
        if (16842834 != getParam(272, 0)) {
            // Reported through the normal main-looper post, so the error listener is read when
            // that post runs, not during construction.
            onError(-9527);
        } else {
            Logger.i(TAG, "init done: " + mNativeContext);
        }
    }

    /**
     * Returns null for an Unknown, None or empty type; otherwise the first element of the Wi-Fi
     * info for WIFI, else the first element of the phone info.
     */
    private String getNetworkName() {
        String netType = Util.netType(mAppContext);
        if (netType.equals("Unknown") || netType.equals("None") || netType.isEmpty()) {
            return null;
        }
        return Util.netType(mAppContext).equals("WIFI") ? Util.getWifiInfo(mAppContext)[0]
                : Util.getPhoneInfo(mAppContext)[0];
    }

    /**
     * Every native call except nativeInit takes the handle from nativeInit first; pause, release
     * and prepareAsync treat a 0 result as success.
     */
    private native long nativeInit(Object mediaPlayer, String apkPath, int enableHw, boolean isEnableLog);
    private native int nativeSetParam(long contextValue, int category, int key, Object bytes);
    private native int nativeSetView(long contextValue, Object surface);
    private native long nativeGetPos(long contextValue);
    private native long nativeGetDuration(long contextValue);
    private native int nativeSetPos(long contextValue, long pos);
    private native int nativePlay(long contextValue);
    private native int nativePause(long contextValue);
    private native int nativeStop(long contextValue);
    private native int nativeOpen(long nativeContext, String url, int enableFastOpen);
    private native int nativeUninit(long nativeContext);
    private native int nativeGetParam(long contextValue, int category, int key, Object bytes);

    /**
     * Reads an integer parameter from the native context, with no object argument.
     */
    private int getParam(int category, int key) {
        return nativeGetParam(mNativeContext, category, key, null);
    }
    /**
     * The int overload carries its value in the key slot with a null object; the String and long
     * overloads put 0 in that slot and pass the value as the object, the long boxed.
     */
    private void setParam(int category, int value) {
        nativeSetParam(mNativeContext, category, value, null);
    }
    private void setParam(int category, String value) {
        nativeSetParam(mNativeContext, category, 0, value);
    }
    private void setParam(int category, long value) {
        nativeSetParam(mNativeContext, category, 0, value);
    }

    /**
     * Decides whether a public call must be queued. A replay from runPendingTasks finds the
     * current task with its own name still unclaimed, claims it and runs; any other call is queued
     * while the state is PREPARING or the queue is draining. E.g. during a drain a replayed start
     * runs, but a new pause made meanwhile is queued behind the rest.
     */
    private boolean isPending(String task) {
        if (mCurrentTask != null && mCurrentTask.name.equals(task) && !mCurrentTask.claimed) {
            mCurrentTask.claimed = true;
            return false;
        } else {
            return mPlayerState == PlayerState.PREPARING || mIsRunningPendingTasks;
        }
    }

    /**
     * Sends the device id, a fixed SDK version string, the app name and the app version as string
     * parameters, once, from init.
     */
    private void recordBasicInfo() {
        String deviceId = Util.replaceNull(Util.getDeviceId(mAppContext));
        String appName = Util.replaceNull(Util.appName(mAppContext));
        String appVersion = Util.replaceNull(Util.appVersion(mAppContext));
        setParam(553648131, deviceId);
        setParam(553648132, "2.2.2");
        setParam(553648130, appName);
        setParam(553648129, appVersion);
    }

    /**
     * Collects the connection type plus either Wi-Fi name and level or carrier and signal, and
     * sends all five as parameters. On a mobile network with info {"X", "-85"}, carrier X and
     * signal -85 are sent while the Wi-Fi fields keep their null and 0 defaults; unparsable
     * numbers stay 0.
     */
    private void recordNetworkInfo(){
        String netType = Util.netType(mAppContext);
        boolean isWifi = netType.equals("WIFI");
        boolean isNoNet = netType.equals("None");
        String carrier = null;
        String wifiSSID = null;
        int signal = 0;
        int db = 0;
        String[] info = null;

        if (isWifi) {
            info = Util.getWifiInfo(mAppContext);
            // Arrays shorter than two leave both values at their defaults.
            if (info != null && info.length >= 2) {
                wifiSSID = info[0];
                if (Util.isNumber(info[1])) {
                    db = Integer.parseInt(info[1]);
                }
            }
        } else if (!isNoNet) {
            info = Util.getPhoneInfo(mAppContext);
            if (info != null && info.length >= 2) {
                carrier = info[0];
                if (Util.isNumber(info[1])) {
                    signal = Integer.parseInt(info[1]);
                }
            }
        }

        setParam(536870913, Util.replaceNull(netType));
        setParam(536870914, Util.replaceNull(carrier));
        setParam(536870915, Util.replaceNull(wifiSSID));
        setParam(536870916, db);
        setParam(536870917, signal);
        Logger.i(TAG, "network info: " + netType + ", " + carrier + ", " + wifiSSID + ", " + db + ", " + signal);
    }

    /**
     * With reuseWhenFail, a failed open that still has retries consumes one and reopens, leaving
     * the queue untouched. Otherwise tasks are polled and run in order until the queue is empty or
     * a prepareAsync task has run: that task puts the player back into PREPARING, so the rest must
     * wait for its onPrepared, which calls this again.
     */
    private void runPendingTasks(boolean reuseWhenFail) {
        if (reuseWhenFail && mIsOpenConnectFailed && mCurrentOpenRetryTimes > 0) {
            mCurrentOpenRetryTimes--;
            Logger.i(TAG, "reconnect on open failed, " + mCurrentOpenRetryTimes + " times left");
            prepareAsync();
            return;
        }

        do {
            // An empty queue ends the drain and lets later calls run at once again.
            if (mPendingTasks.isEmpty()) {
                mIsRunningPendingTasks = false;
                break;
            } else {
                mIsRunningPendingTasks = true;
            }

            // get a task to run
            mCurrentTask = mPendingTasks.poll();
            // Running the task re-enters the public method, whose isPending call claims this task;
            // anything the task queues in turn is reached by this loop or a later drain.
            mCurrentTask.action.run();
        } while (!mCurrentTask.name.equals("prepareAsync"));
    }

    /**
     * Single entry point for native events. If the weak reference is cleared, the event is dropped
     * after the shared timing record is ensured; otherwise the event code selects a state change,
     * a timing entry in the static record, a statistic, or a listener call. Codes not listed are
     * ignored.
     */
    private static void postEventFromNative(Object thisWeakRef, int what, int arg1, int arg2, Object obj) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) thisWeakRef).get();
        Logger.i(TAG, "postEventFromNative: " + Integer.toHexString(what) + ", " + arg1 + ", " + arg2);
        if (mResponseInfo == null) {
            mResponseInfo = new ResponseInfo();
        }
        if (mp == null) {
            return;
        }
        switch (what) {
            case 285212673:
                mResponseInfo.setConnectStart(arg1);
                break;
            case 285212674:
            case 285212752:
            case 285212753:
            case 285278210:
            case 285278215:
            case 285278216:
                // Connection errors move a running player to RECONNECTING but leave PREPARING
                // alone, so queued calls stay queued; either way the error listener gets -3.
                if (mp.mPlayerState != PlayerState.PREPARING) {
                    mp.mPlayerState = PlayerState.RECONNECTING;
                }
                mp.onError(-3);
                break;
            case 285212675:
                mResponseInfo.setConnectSuccess(arg1);
                // Each timing pair is stored as raw native times with the difference kept, e.g.
                // connect start 1000 and success 1180 give a connect time of 180; the same scheme
                // yields the DNS, response, first-packet and SSL times below.
                mResponseInfo.setConnectTime(mResponseInfo.getConnectSuccess() - mResponseInfo.getConnectStart());
                mp.onInfo(mp, 200, arg1);
                break;
            case 285212676:
                mResponseInfo.setDnsStart(arg1);
                break;
            case 285212677:
            case 285212678:
                mResponseInfo.setDnsDone(arg1);
                // Both DNS-done codes record the time; the resolved address is kept only when an
                // object comes with the event.
                if (obj != null) {
                    mResponseInfo.setIp(obj.toString());
                }
                mResponseInfo.setDnsTime(mResponseInfo.getDnsDone() - mResponseInfo.getDnsStart());
                break;
            case 285212688:
                mResponseInfo.setGetHeadData(arg1);
                mResponseInfo.setResponseTime(mResponseInfo.getGetHeadData() - mResponseInfo.getConnectStart());
                break;
            case 285212707:
                mResponseInfo.setResponseCode(arg1);
                break;
            case 285212754:
            case 285278211:
            case 285278217:
                mp.onInfo(mp, 200, arg1);
                break;
            case 285212768:
                if (mp.mPlayerState != PlayerState.DESTROYED) {
                    mp.onBufferingUpdate(100);
                }
                break;
            case 285212769:
                // Received bytes are estimated from the last reported content size and the
                // percentage, e.g. 2,000,000 at 40 gives 800,000; the 100 percent code above skips
                // this estimate and only reports progress.
                long recvBytes = mResponseInfo.getContentSize() * arg1 / 100L;
                mResponseInfo.setReceiveBytes(recvBytes);
                if (mp.mPlayerState != PlayerState.DESTROYED) {
                    mp.onBufferingUpdate(arg1);
                }
                break;
            case 285212770:
                mResponseInfo.setContentSize(arg1);
                break;
            case 285212771:
                // Joins two 32-bit halves into one unsigned value: the high part unpadded, the low
                // part padded to 32 binary digits. E.g. arg2 1 and arg1 5 give 2^32 + 5 =
                // 4294967301; a negative half is read as its 32-bit unsigned pattern, so arg1 -1
                // contributes 4294967295.
                String highBits = Integer.toBinaryString(arg2);
                String lowBits = String.format("%32s", Integer.toBinaryString(arg1)).replace(' ', '0');
                String bits = highBits + lowBits;
                mp.mHttpBufferSize = new BigInteger(bits, 2);
                break;
            case 285212772:
                if (null != obj) {
                    mResponseInfo.setContentType(obj.toString());
                }
                break;
            case 285212773:
                mResponseInfo.setSendBytes(arg1);
                break;
            case 285278214:
                try {
                    // Metadata arrives as a JSON string; a parse failure is only logged and keeps
                    // the earlier metadata, and info 340 is sent only after a successful parse.
                    mp.mMetadata = new JSONObject((String) obj);
                    Logger.i(TAG, "length = " + mp.mMetadata.length());
                    mp.onInfo(mp, 340, 0);
                } catch (JSONException e) {
                    Logger.e(TAG, "JsonException when parsing metadata");
                }
                break;
            case 285343745:
                mResponseInfo.setFirstByteDone(arg1);
                // First-packet time is measured from connect success, not from connect start.
                mResponseInfo.setFirstPacketTime(mResponseInfo.getFirstByteDone() - mResponseInfo.getConnectSuccess());
                break;
            case 285343746:
                // Only an arg1 of 2 becomes a 701 info; other values are ignored.
                if (arg1 == 2) {
                    mp.onInfo(mp, 701, 0);
                }
                break;
            case 285343747:
                mResponseInfo.setSslStart(arg1);
                break;
            case 285343749:
                mResponseInfo.setSslDone(arg1);
                mResponseInfo.setSslTime(mResponseInfo.getSslDone() - mResponseInfo.getSslStart());
                break;
            case 335544321:
                // Marked ERROR before the -2003 report, whose handler in onError rebuilds the
                // native context without hardware decoding and reopens.
                mp.mPlayerState = PlayerState.ERROR;
                mp.onError(-2003);
                break;
            case 353370113:
                // Sent once per open, with the milliseconds since mStartTimestampMs; every later
                // event of this code only sends 702.
                if (mp.mIsFirstAudioRendered == false) {
                    mp.mIsFirstAudioRendered = true;
                    mp.onInfo(mp, 10002, (int)(System.currentTimeMillis() - mp.mStartTimestampMs));
                }
                mp.onInfo(mp, 702, 0);
                break;
            case 353370115:
                // A non-positive rate or channel count is ignored, keeping the previous format and
                // track.
                if (arg1 > 0 && arg2 > 0) {
                    mp.mAudioSampleRate = arg1;
                    mp.mAudioChannels = arg2;
                    // If startTrack fails it short-circuits before getTrack, so the track is only
                    // inspected after a successful start.
                    if (mp.mAudioRender.startTrack(arg1, arg2) != 0 || mp.mAudioRender.getTrack().getState() == AudioTrack.STATE_UNINITIALIZED) {
                        mp.onError(-4410);
                    }
                }
                break;
            case 353370116:
                mp.onInfo(mp, 10005, arg1);
                // This code and the one further down both report info, then set PLAYING, or
                // PLAYING_CACHE when the player was RECONNECTING.
                if (mp.mPlayerState != PlayerState.RECONNECTING) {
                    mp.mPlayerState = PlayerState.PLAYING;
                } else {
                    mp.mPlayerState = PlayerState.PLAYING_CACHE;
                }
                break;
            case 354418689:
                if (mp.mIsFirstVideoRendered == false) {
                    mp.mIsFirstVideoRendered = true;
                    mp.onInfo(mp, 3, (int)(System.currentTimeMillis() - mp.mStartTimestampMs));
                }
                mp.onInfo(mp, 702, 0);
                break;
            case 354418691:
                // Size is stored and reported only when both sides are positive.
                if (arg1 > 0 && arg2 > 0) {
                    mp.mVideoWidth = arg1;
                    mp.mVideoHeight = arg2;
                    mp.onVideoSizeChanged(arg1, arg2);
                }
                break;
            case 354418692:
                mp.onInfo(mp, 10004, arg1);
                if (mp.mPlayerState == PlayerState.RECONNECTING) {
                    mp.mPlayerState = PlayerState.PLAYING_CACHE;
                } else {
                    mp.mPlayerState = PlayerState.PLAYING;
                }
                break;
            case 354418693:
                mp.onInfo(mp, 10001, arg1);
                break;
            case 369098753:
                // Preparation finished; onPrepared also drains the pending queue.
                mp.onPrepared();
                break;
            case 369098754:
                // With retries left, a -2147483632 open failure does not set ERROR: the player goes
                // back to IDLE, so that the retry's prepareAsync runs instead of queueing, and opens
                // again. The flag is set for that code even when retries are exhausted, and the
                // listener always gets -2.
                if (mp.mCurrentOpenRetryTimes > 0 && arg1 == -2147483632) {
                    mp.mIsOpenConnectFailed = true;
                    mp.mPlayerState = PlayerState.IDLE;
                    mp.runPendingTasks(true);
                } else {
                    mp.mIsOpenConnectFailed = false;
                    mp.mPlayerState = PlayerState.ERROR;
                }

                if (arg1 == -2147483632) {
                    mp.mIsOpenConnectFailed = true;
                }

                mp.onError(-2);
                break;
            case 369098757:
                mp.onSeekComplete();
                break;
            case 369098758:
                // This code ends in ERROR with -4, and onError then re-enables seeking.
                mp.mPlayerState = PlayerState.ERROR;
                mp.onError(-4);
                break;
            case 369098759:
                // Only 0 completes playback; 1 maps to info 1345 and other values are ignored.
                switch (arg1) {
                    case 0:
                        mp.mPlayerState = PlayerState.COMPLETED;
                        mp.onCompletion(mp);
                        break;
                    case 1:
                        mp.onInfo(mp, 1345, 0);
                        break;
                }
                break;
            case 369098769:
                mp.onInfo(mp, 8088, arg1);
                break;
            case 369098785:
                mp.onInfo(mp, 901, 0);
                break;
            case 369098786:
                // Not reported after release.
                if (mp.mPlayerState != PlayerState.DESTROYED) {
                    mp.onError(-5);
                }
                break;
            case 402653187:
                mp.onInfo(mp, 10003, arg1);
                break;
            case 402653188:
                // Frame rates and bitrates are cached for the getters and forwarded as info, e.g.
                // a video rate event with 25 leaves getVideoFps at 25 and sends info 20002 with
                // 25.
                mp.mVideoFps = arg1;
                mp.onInfo(mp, 20002, arg1);
                break;
            case 402653189:
                mp.mAudioFps = arg1;
                mp.onInfo(mp, 20004, arg1);
                break;
            case 402653190:
                mp.mVideoBitrate = arg1;
                mp.onInfo(mp, 20001, arg1);
                break;
            case 402653191:
                mp.mAudioBitrate = arg1;
                mp.onInfo(mp, 20003, arg1);
                break;
            case 402653206:
                // Start and end of a stall: the end event sets PLAYING and reports the stall
                // length measured from mBufferingStartTime.
                mp.mPlayerState = PlayerState.BUFFERING;
                mp.mBufferingStartTime = System.currentTimeMillis();
                mp.onInfo(mp, 701, arg1);
                break;
            case 402653207:
                mp.mPlayerState = PlayerState.PLAYING;
                mp.onInfo(mp, 702, (int) (System.currentTimeMillis() - mp.mBufferingStartTime));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the prepared event: the retry budget is refilled, the stored volume and seek mode
     * are re-applied, the listener gets the time since prepareAsync or the last seekTo, and queued
     * calls run last, after the state is PREPARED.
     */
    private void onPrepared() {
        mPlayerState = PlayerState.PREPARED;
        mIsOpenConnectFailed = false;
        mCurrentOpenRetryTimes = mOpenRetryTimes;
        recordNetworkInfo();
        final int decodeTimeMs = (int) (System.currentTimeMillis() - mStartTimestampMs);
        Logger.i(TAG, "onPrepared: " + decodeTimeMs + " ms");
        // mVolume stays -1 until setVolume runs, so no volume is pushed for an untouched player.
        if (mVolume >= 0) {
            setParam(257, mVolume);
        }
        if (mSeekMode != -1) {
            setParam(285212705, mSeekMode);
        }
        // The listener runs later on the main looper, independently of the queued tasks replayed
        // below on this thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(decodeTimeMs);
                }
            }
        });
        runPendingTasks(false);
    }

    /**
     * Posts an info event to the main looper; the listener and the non-DESTROYED state are checked
     * when the post runs, so events still in flight when release nulls the listener are dropped.
     */
    private void onInfo(final MediaPlayer mp, final int what, final int extra) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    if (mOnInfoListener != null && mPlayerState != PlayerState.DESTROYED) {
                        Logger.i(TAG, "onInfo: " + what + ", " + extra);
                        mOnInfoListener.onInfo(what, extra);
                    }
                }
            }
        });
    }

    /**
     * Same deferred check as onInfo; the caller has already set COMPLETED before posting.
     */
    private void onCompletion(final MediaPlayer mp) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnCompletionListener != null && mPlayerState != PlayerState.DESTROYED) {
                    mOnCompletionListener.onCompletion();
                }
            }
        });
    }

    /**
     * A -4 error re-enables seeking at once, before posting. The post either rebuilds the native
     * context without hardware decoding and reopens for -2003, without telling the listener, or
     * passes the code to the error listener unless the player is DESTROYED.
     */
    private void onError(final int code) {
        Logger.e(TAG, "onError: " + code);
        if (code == -4) {
            mIsReadyToSeek = true;
        }

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (code == -2003) {
                    // reopen without hardware decoding
                    nativeUninit(mNativeContext);
                    mNativeContext = nativeInit(new WeakReference<MediaPlayer>(MediaPlayer.this), mApkPath, 0, mIsEnableLog);
                    prepareAsync();
                } else if (mOnErrorListener != null && mPlayerState != PlayerState.DESTROYED) {
                    mOnErrorListener.onError(code);
                }
            }
        });
    }

    /**
     * Seeking is re-enabled before the listener post, so a seekTo made from the listener is
     * accepted.
     */
    private void onSeekComplete() {
        Logger.i(TAG, "onSeekComplete");
        mIsReadyToSeek = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener.onSeekComplete();
                }
            }
        });
    }

    /**
     * Called with a percentage, or with 100 for the completed-buffer event; the listener is
     * skipped after release.
     */
    private void onBufferingUpdate(final int percent) {
        Logger.i(TAG, "onBufferingUpdate: " + percent);

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnBufferingUpdateListener != null && mPlayerState != PlayerState.DESTROYED) {
                    mOnBufferingUpdateListener.onBufferingUpdate(percent);
                }
            }
        });

    }

    /**
     * Sends a fixed parameter to native before telling the listener; the caller has already stored
     * the new width and height.
     */
    private void onVideoSizeChanged(final int width, final int height) {
        Logger.i(TAG, "onVideoSizeChanged");
        setParam(256, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener.onVideoSizeChanged(width, height);
                }
            }
        });
    }

    /**
     * Decoded PCM goes to the AudioTrack when one exists and then to the frame listener with the
     * stored sample rate, channel count and a fixed format value of 16, all on the native calling
     * thread.
     */
    private static void audioDataFromNative(Object mediaPlayerRef, byte[] data, int decFrameSize, long timestamp) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) mediaPlayerRef).get();
        if (mp != null) {
            if (mp.mAudioRender.getTrack() != null) {
                mp.mAudioRender.writeData(data, decFrameSize);
            }
            mp.onAudioFrameAvailable(data, decFrameSize, mp.getAudioSampleRate(), mp.getAudioChannels(), 16, timestamp);
        }
    }

    /**
     * A rotation value of 16 marks an image requested through captureImage; any other value is a
     * video frame passed on with the stored width and height.
     */
    private static void videoDataFromNative(Object mediaPlayerRef, byte[] data, int decFrameSize, long timestamp,
                                            int rotation) {
        MediaPlayer mp = (MediaPlayer) ((WeakReference) mediaPlayerRef).get();
        if (mp != null) {
            if (rotation == 16) {
                mp.onImageCaptured(data);
                Logger.i(TAG, "captureImage -");
            } else {
                mp.onVideoFrameAvailable(data, decFrameSize, mp.getVideoWidth(), mp.getVideoHeight(), rotation, timestamp);
            }
        }
    }

    private void onVideoFrameAvailable(byte[] data, int size, int width, int height, int type, long timestamp) {
        // Type 0 passes through, 0x20 becomes 2, anything else becomes -1; e.g. 90 reaches the
        // listener as -1.
        if (type == 0x20) {
            type = 2;
        } else if (type != 0) {
            type = -1;
        }
        if (mOnVideoFrameListener != null) {
            mOnVideoFrameListener.onVideoFrameAvailable(data, size, width, height, type, timestamp);
        }
    }

    private void onAudioFrameAvailable(byte[] data, int size, int sampleRate, int channels, int fmt, long timestamp) {
        if (mOnAudioFrameListener != null) {
            mOnAudioFrameListener.onAudioFrameAvailable(data, size, sampleRate, channels, fmt, timestamp);
        }
    }

    private void onImageCaptured(byte[] data) {
        if (mOnImageCapturedListener != null) {
            mOnImageCapturedListener.onImageCaptured(data);
        }
    }

    /**
     * Returns the shared record's text; it throws NullPointerException if called before any native
     * event or prepareAsync created the record.
     */
    public String getResponseInfo() {
        return mResponseInfo.toString();
    }

    public BigInteger getHttpBufferSize() {
        return mHttpBufferSize;
    }

    public int getVideoBitrate() {
        return mVideoBitrate;
    }

    public int getAudioBitrate() {
        return mAudioBitrate;
    }

    public int getVideoFps() {
        return mVideoFps;
    }

    public int getAudioFps() {
        return mAudioFps;
    }

    /**
     * Clears every queued call first, then queues itself while the player is preparing or
     * draining, or else stores the path. Each header entry becomes a "key: value" line ending in
     * CR LF, in the map's iteration order, all sent as one parameter; with null headers no header
     * parameter is sent.
     */
    public void setDataSource(String path, Map<String, String> headers) {
        mPendingTasks.clear();
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("setDataSource")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setDataSource(path, headers);
                }
            };
            mPendingTasks.add(new PendingTask(task, "setDataSource"));
            Logger.i(TAG, "setDataSource *");
        } else {
            if (headers != null) {
                StringBuilder sb = new StringBuilder();
                Iterator<Map.Entry<String, String>> iterator = headers.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    sb.append(entry.getKey());
                    sb.append(": ");
                    sb.append(entry.getValue());
                    sb.append("\r\n");
                }
                setParam(285213189, sb.toString());
            }
            // A new source cancels any pending live catch-up from an earlier pause.
            mIsNeedChaseFrame = false;
            mVideoPath = path;
            Logger.i(TAG, "setDataSource: " + mVideoPath + " State: " + mPlayerState);
        }
    }

    public void setDataSource(String videoPath) {
        setDataSource(videoPath, null);
    }

    /**
     * Opens mVideoPath, throwing IllegalStateException before any other check if no source was
     * set. The direct path resets the first-frame flags and start time, enters PREPARING, opens
     * natively and starts a fresh timing record; success arrives later through the prepared event,
     * not from this method.
     */
    public void prepareAsync() {
        if (mVideoPath == null) {
            throw new IllegalStateException("must call setDataSource first !");
        }
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("prepareAsync")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    prepareAsync();
                }
            };
            mPendingTasks.add(new PendingTask(task, "prepareAsync"));
            Logger.i(TAG, "prepareAsync *");
        } else {
            Logger.i(TAG, "prepareAsync State: " + mPlayerState);
            mIsFirstVideoRendered = false;
            mIsFirstAudioRendered = false;
            mStartTimestampMs = System.currentTimeMillis();
            mPlayerState = PlayerState.PREPARING;

            // Because the state is already PREPARING here, isPending queues this setSurface, and
            // the surface is applied when onPrepared drains the queue.
            setSurface(mSurface);
            int ret = nativeOpen(mNativeContext, mVideoPath, mIsFastOpen ? 33554432 : 0);
            mResponseInfo = new ResponseInfo();
            mResponseInfo.setUrl(mVideoPath);
            // The query is everything after the last '?', e.g. a.m3u8?t=1&s=2 records t=1&s=2.
            if (mVideoPath.lastIndexOf('?') != -1) {
                String query = mVideoPath.substring(mVideoPath.lastIndexOf('?') + 1);
                mResponseInfo.setQuery(query);
            }
            // Any non-zero result from nativeOpen reports -1 to the error listener.
            if (ret != 0) {
                Logger.e(TAG, "Invalid surfaceHolder");
                onError(-1);
            } else {
                Logger.i(TAG, "nativeOpen: " + ret);
                // The render-mode parameters are sent only when callback or external rendering was
                // requested, with 1 meaning external; e.g. a video callback alone sends 0.
                if (mIsVideoDataCallback || mIsVideoRenderExternal) {
                    setParam(285213488, mIsVideoRenderExternal ? 1 : 0);
                }
                if (mIsAudioDataCallback || mIsAudioRenderExternal) {
                    setParam(285213489, mIsAudioRenderExternal ? 1 : 0);
                }
            }
        }
    }

    /**
     * Sets PLAYING before the native call, whatever that call returns. On a live stream resumed
     * after pause, one catch-up parameter is sent first.
     */
    public void start() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("start")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    start();
                }
            };
            mPendingTasks.add(new PendingTask(task, "start"));
            Logger.i(TAG, "start *");
        } else {
            Logger.i(TAG, "start + State: " + mPlayerState);
            mPlayerState = PlayerState.PLAYING;
            if (mIsLiveStreaming && mIsNeedChaseFrame) {
                setParam(285212709, 0);
                mIsNeedChaseFrame = false;
            }
            nativePlay(mNativeContext);
            Logger.i(TAG, "start -");
        }
    }

    public void pause() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("pause")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    pause();
                }
            };
            mPendingTasks.add(new PendingTask(task, "pause"));
            Logger.i(TAG, "pause *");
        } else {
            Logger.i(TAG, "pause + State: " + mPlayerState);
            // The state becomes PAUSED and info 30008 is sent only when nativePause returns 0; a
            // live stream is marked for catch-up either way.
            if (nativePause(mNativeContext) == 0) {
                mPlayerState = PlayerState.PAUSED;
                onInfo(this, 30008, 0);
            }
            if (mIsLiveStreaming) {
                mIsNeedChaseFrame = true;
            }
            Logger.i(TAG, "pause -");
        }
    }

    /**
     * Moves to COMPLETED and allows seeking again before stopping natively.
     */
    public void stop() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("stop")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    stop();
                }
            };
            mPendingTasks.add(new PendingTask(task, "stop"));
            Logger.i(TAG, "stop *");
        } else {
            Logger.i(TAG, "stop + State: " + mPlayerState);
            mPlayerState = PlayerState.COMPLETED;
            mIsReadyToSeek = true;
            nativeStop(mNativeContext);
            Logger.i(TAG, "stop -");
        }
    }

    /**
     * Never queued. Unregisters the receiver once, frees the native context, the audio track and
     * the queue, and drops every listener; the state becomes DESTROYED only when nativeUninit
     * returns 0, and once DESTROYED a second release just reports -2008.
     */
    public void release() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else {
            Logger.i(TAG, "release + State: " + mPlayerState);
            synchronized (this){
                // Clearing both fields makes a repeated release skip the unregister, which throws
                // for a receiver that is no longer registered.
                if ((mAppContext != null) && (mNetworkStatusReceiver != null)) {
                    mAppContext.unregisterReceiver(mNetworkStatusReceiver);
                    mNetworkStatusReceiver = null;
                    mAppContext = null;
                }
                if (nativeUninit(mNativeContext) == 0) {
                    onInfo(this, 30009, 0);
                    mPlayerState = PlayerState.DESTROYED;
                }
                if (mAudioRender != null) {
                    mAudioRender.releaseTrack();
                    mAudioRender = null;
                }

                mPendingTasks.clear();
                mCurrentTask = null;
                mIsRunningPendingTasks = false;

                if (mOnPreparedListener != null) {
                    mOnPreparedListener = null;
                }

                if (mOnInfoListener != null) {
                    mOnInfoListener = null;
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener = null;
                }
                if (mOnErrorListener != null) {
                    mOnErrorListener = null;
                }
                if (mOnBufferingUpdateListener != null) {
                    mOnBufferingUpdateListener = null;
                }
                if (mOnVideoSizeChangedListener != null) {
                    mOnVideoSizeChangedListener = null;
                }
                if (mOnSeekCompleteListener != null) {
                    mOnSeekCompleteListener = null;
                }
                if (mOnVideoFrameListener != null) {
                    mOnVideoFrameListener = null;
                }
                if (mOnAudioFrameListener != null) {
                    mOnAudioFrameListener = null;
                }
                if (mOnImageCapturedListener != null) {
                    mOnImageCapturedListener = null;
                }
            }
            Logger.i(TAG, "release -");
        }
    }


    public long getDuration() {
        return nativeGetDuration(mNativeContext);
    }

    /**
     * While the player is preparing, seeks are queued and run once it is prepared.
     * @param pos
     */
    public void seekTo(final int pos) {
        // The state is read once so every branch tests the same value. Unlike the isPending-based
        // calls, seekTo queues only in PREPARING, not while the queue drains, and an in-flight
        // seek makes a new one fail with info 565 instead of waiting.
        final PlayerState playerState = mPlayerState;
        if (playerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (!mIsReadyToSeek) {
            onInfo(this, 565, 0);
        } else if (playerState == PlayerState.PREPARING) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    seekTo(pos);
                }
            };
            mPendingTasks.add(new PendingTask(task, "seekTo"));
            Logger.i(TAG, "seekTo *");
        } else {
            Logger.i(TAG, "seekTo " + pos);
            // mStartTimestampMs now measures from this seek for onPrepared and the first-frame
            // infos.
            mStartTimestampMs = System.currentTimeMillis();
            mIsReadyToSeek = false;
            nativeSetPos(mNativeContext, pos);
            Logger.i(TAG, "seekTo -");
        }
    }

    public long getCurrentPosition() {
        return nativeGetPos(mNativeContext);
    }

    /**
     * Volume is scaled by 100 and truncated, e.g. 0.5 gives 50 and 0.333 gives 33, and is stored
     * for re-use in onPrepared; negative values and NaN fail the range test and are only logged.
     */
    public void setVolume(final float volume) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("setVolume")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setVolume(volume);
                }
            };
            mPendingTasks.add(new PendingTask(task, "setVolume"));
            Logger.i(TAG, "setVolume *");
        } else if (volume >= 0) {
            int vol = (int) (volume * 100);
            mVolume = vol;
            setParam(257, vol);
        } else {
            Logger.e(TAG, "Invalid volume value");
        }
    }

    /**
     * Returns true only when the speed is sent now; a queued request returns false though it runs
     * later, and without a native context or on a live stream nothing happens.
     */
    public boolean setPlaySpeed(final int speed) {
        if (mNativeContext != 0 && !mIsLiveStreaming) {
            if (isPending("setPlaySpeed")) {
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        setPlaySpeed(speed);
                    }
                };
                mPendingTasks.add(new PendingTask(task, "setPlaySpeed"));
                Logger.i(TAG, "setPlaySpeed *");
                return false;
            } else {
                setParam(285212674, speed);
                Logger.i(TAG, "setPlaySpeed: " + Integer.toHexString(speed));
                return true;
            }
        }
        return false;
    }

    /**
     * No DESTROYED check here; the native flag is inverted, so enabling sends 0.
     */
    public void setVideoEnabled(final boolean enabled) {
        if (isPending("setVideoEnabled")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setVideoEnabled(enabled);
                }
            };
            mPendingTasks.add(new PendingTask(task, "setVideoEnabled"));
            Logger.i(TAG, "setVideoEnabled *");
        } else {
            setParam(285212675, enabled ? 0 : 1);
        }
    }

    /**
     * Not queued and not state-checked: the four values go to native at once as an int array in x,
     * y, width, height order.
     */
    public void setVideoArea(int x, int y, int width, int height) {
        Logger.i(TAG, "setVideoArea +");
        int[] area = new int[4];
        area[0] = x;
        area[1] = y;
        area[2] = width;
        area[3] = height;
        nativeSetParam(mNativeContext, 285212689, 0, area);
        Logger.i(TAG, "setVideoArea -");
    }

    public boolean isPlaying() {
        return mPlayerState == PlayerState.PLAYING || mPlayerState == PlayerState.PLAYING_CACHE;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    /**
     * A null holder clears both the native view and mSurface; otherwise mSurface is set before
     * setSurface, so even when setSurface is queued, the next prepareAsync uses the new surface.
     */
    public void setDisplay(SurfaceHolder sh) {
        if (sh == null) {
            setSurface(null);
            mSurface = null;
        } else {
            mSurface = sh.getSurface();
            setSurface(sh.getSurface());
        }
    }

    /**
     * When run at once, stores the surface and hands it to native; when a direct call is queued,
     * mSurface keeps its old value until the replay.
     */
    public void setSurface(Surface surface) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("setSurface")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setSurface(surface);
                }
            };
            mPendingTasks.add(new PendingTask(task, "setSurface"));
            Logger.i(TAG, "setSurface *");
        } else {
            Logger.i(TAG, "setSurface + State: " + mPlayerState);
            mSurface = surface;
            nativeSetView(mNativeContext, surface);
            Logger.i(TAG, "setSurface -");
        }
    }

    /**
     * Not queued: the flag is stored for isLooping and sent to native at once.
     */
    public void setLooping(boolean looping) {
        Logger.i(TAG, "setLooping " + looping);
        mIsLooping = looping;
        setParam(285213504, looping ? 1 : 0);
    }

    public boolean isLooping() {
        return mIsLooping;
    }

    /**
     * Replaces any existing wake lock with one of the new mode plus ON_AFTER_RELEASE, releasing
     * the old one first; the new lock is acquired only if the old one was held, so switching modes
     * keeps the holding state.
     */
    public void setWakeMode(Context context, int mode) {
        boolean isHeld = false;
        if (mWakeLock != null) {
            if (mWakeLock.isHeld()) {
                isHeld = true;
                mWakeLock.release();
            }
            mWakeLock = null;
        }

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(mode | PowerManager.ON_AFTER_RELEASE, PLMediaPlayer.class.getName());
        mWakeLock.setReferenceCounted(false);
        if (isHeld) {
            mWakeLock.acquire();
        }
    }

    /**
     * The native flag is inverted: 1 disables buffering.
     * @param enable whether buffering is enabled
     */
    public void setBufferingEnabled(boolean enable) {
        Logger.i(TAG, "setBufferingEnabled +");
        setParam(285212721, enable ? 0 : 1);
        Logger.i(TAG, "setBufferingEnabled -");
    }

    /**
     * Each recognized option is applied only when its key is present, except the four
     * data-callback and render flags at the end, which are reassigned every time and default to
     * off.
     */
    public void setAVOptions(AVOptions options) {
        if (options == null) {
            Logger.i(TAG, "Null AVOptions param");
            return;
        }
        if (options.containsKey("log-level")) {
            int logLevel = options.getInteger("log-level", 2);
            Logger.setLevel(logLevel);
            Logger.i(TAG, "log level: " + logLevel);

            // -1 maps to native level 5; other values are mirrored as Logger.LEVEL_NUM minus the
            // level, so a higher Java level sends a lower native value.
            if (logLevel == -1) {
                setParam(285213472, 5);
            } else {
                setParam(285213472, Logger.LEVEL_NUM - logLevel);
            }
        }

        if (options.containsKey("dns-server")) {
            String dnsServer = options.getString("dns-server");
            setParam(285213192, dnsServer);
            Logger.i(TAG, "setAVOptions dns server: " + options.getString("dns-server"));
        }

        // Each domain is sent as its own parameter call; a null or empty array sends nothing.
        if (options.containsKey("domain-list")) {
            String[] list = options.getStringArray("domain-list");
            if (list != null && list.length > 0) {
                for (String item : list) {
                    setParam(285213193, item);
                }
            }
        }

        // Sets both the configured and the remaining retry counts, so retries apply from the first
        // open.
        if (options.containsKey("open-retry-times")) {
            mOpenRetryTimes = options.getInteger("open-retry-times");
            mCurrentOpenRetryTimes = options.getInteger("open-retry-times");
            Logger.i(TAG, "setAVOptions open retry times: " + mCurrentOpenRetryTimes);
        }

        if (options.containsKey("accurate-seek")) {
            mSeekMode = options.getInteger("accurate-seek");
            Logger.i(TAG, "setAVOptions seek mode " + mSeekMode);
        }

        if (options.containsKey("live-streaming")) {
            mIsLiveStreaming = options.getInteger("live-streaming", 0) == 1;
        }

        if (options.containsKey("timeout")) {
            int prepareTimeout = options.getInteger("timeout");
            setParam(285213184, prepareTimeout);
            Logger.i(TAG, "setAVOptions KEY_PREPARE_TIMEOUT: " + prepareTimeout);
        }

        if (options.containsKey("cache-buffer-duration")) {
            int cacheBufferDuration = options.getInteger("cache-buffer-duration", 500);
            setParam(285213202, cacheBufferDuration);
            Logger.i(TAG, "setAVOptions KEY_CACHE_BUFFER_DURATION: " + cacheBufferDuration);
        }

        if (options.containsKey("max-cache-buffer-duration")) {
            int maxCacheBufferDuration = options.getInteger("max-cache-buffer-duration", 2000);
            setParam(285213201, maxCacheBufferDuration);
            Logger.i(TAG, "setAVOptions KEY_MAX_CACHE_BUFFER_DURATION: " + maxCacheBufferDuration);
        }

        if (options.containsKey("drm-key")) {
            byte[] bytes = options.getByteArray("drm-key");
            nativeSetParam(mNativeContext, 285213441, 0, bytes);
            Logger.i(TAG, "setAVOptions KEY_DRM_KEY");
        }

        if (options.containsKey("comp-key")) {
            String compKey = options.getString("comp-key");
            setParam(285213443, compKey);
            Logger.i(TAG, "setAVOptions COMP_DRM_KEY");
        }

        // The cache extension and file-name encoding are considered only when a cache directory is
        // given, and are sent before the directory itself.
        if (options.containsKey("cache-dir")) {
            String cacheDir = options.getString("cache-dir");
            if (options.containsKey("cache-ext")) {
                String ext = options.getString("cache-ext");
                setParam(285212770, ext);
                Logger.i(TAG, "setAVOptions cache ext: " + ext);
            }
            if (options.containsKey("cache-filename_encode")) {
                int fileNameEncode = options.getInteger("cache-filename_encode");
                setParam(285212771, fileNameEncode);
                Logger.i(TAG, "setAVOptions cache file name encode: " + fileNameEncode);
            }
            setParam(285212768, 0x6);
            setParam(285212769, cacheDir);
            Logger.i(TAG, "setAVOptions cache dir: " + cacheDir);
        }
        if (options.containsKey("prefer-format")) {
            int preferFormat = options.getInteger("prefer-format");
            setParam(285212752, preferFormat);
            Logger.i(TAG, "setAVOptions prefer format: " + preferFormat);
        }
        // Presence alone enables fast open; the option's value is not read.
        if (options.containsKey("fast-open")) {
            mIsFastOpen = true;
        }
        if (options.containsKey("start-position")) {
            int startPosInMs = options.getInteger("start-position");
            setParam(285212706, startPosInMs);
            Logger.i(TAG, "setAVOptions start pos: " + startPosInMs);
        }
        if (options.containsKey("mp4-preload")) {
            int preloadSize = options.getInteger("mp4-preload");
            setParam(833, preloadSize);
            Logger.i(TAG, "setAVOptions mp4 preload: " + preloadSize);
        }
        // The id is written to the qos preferences under deviceId with a synchronous commit; it is
        // not sent to native here, and recordBasicInfo has already run in init.
        if (options.containsKey("sdk-id")) {
            String deviceId = options.getString("sdk-id");
            SharedPreferences sp = mAppContext.getSharedPreferences("qos", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("deviceId", deviceId);
            editor.commit();
            Logger.i(TAG, "setAVOptions sdk id: " + deviceId);
        }

        // A later setAVOptions call without these keys turns all four back off.
        mIsVideoDataCallback = options.getInteger("video-data-callback", 0) == 1;
        mIsAudioDataCallback = options.getInteger("audio-data-callback", 0) == 1;
        mIsVideoRenderExternal = options.getInteger("video-render-external", 0) == 1;
        mIsAudioRenderExternal = options.getInteger("audio-render-external", 0) == 1;
        Logger.i(TAG, "setAVOptions [v_callback, a_callback, v_render, a_render]: " + mIsVideoDataCallback + ", " + mIsAudioDataCallback + ", " + mIsVideoRenderExternal + ", " + mIsAudioRenderExternal);
    }

    /**
     * addCache, setIOCacheSize, addIOCache, delCache and delIOCache share the same DESTROYED
     * check, queueing and immediate send, each with its own parameter key.
     */
    public void addCache(final String cache) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("addCache")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    addCache(cache);
                }
            };
            mPendingTasks.add(new PendingTask(task, "addCache"));
            Logger.i(TAG, "addCache *");
        } else {
            setParam(285213264, cache);
            Logger.i(TAG, "add Cache: " + cache);
        }
    }

    public void setIOCacheSize(final Long size) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("setIOCacheSize")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    setIOCacheSize(size);
                }
            };
            mPendingTasks.add(new PendingTask(task, "setIOCacheSize"));
            Logger.i(TAG, "setIOCacheSize *");
        } else if (size >= 0) {
            setParam(285213271, size.longValue());
            Logger.i(TAG, "set IOCache size: " + size);
        } else {
            Logger.e(TAG, "Invalid size value");
        }
    }

    public void addIOCache(final String cache) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("addIOCache")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    addIOCache(cache);
                }
            };
            mPendingTasks.add(new PendingTask(task, "addIOCache"));
            Logger.i(TAG, "addIOCache *");
        } else {
            setParam(285213269, cache);
            Logger.i(TAG, "add IOCache: " + cache);
        }
    }

    public void delCache(final String cache) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("delCache")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    delCache(cache);
                }
            };
            mPendingTasks.add(new PendingTask(task, "delCache"));
            Logger.i(TAG, "delCache *");
        } else {
            setParam(285213265, cache);
            Logger.i(TAG, "del Cache: " + cache);
        }
    }

    public void delIOCache(final String cache) {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("delIOCache")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    delIOCache(cache);
                }
            };
            mPendingTasks.add(new PendingTask(task, "delIOCache"));
            Logger.i(TAG, "delIOCache *");
        } else {
            setParam(285213270, cache);
            Logger.i(TAG, "del IOCache: " + cache);
        }
    }

    /**
     * Copies the parsed metadata into a new map on each call, or returns null when none has
     * arrived; keys whose read throws are logged and left out.
     */
    public HashMap<String, String> getMetadata() {
        HashMap<String, String> map = null;
        if (mMetadata == null) {
            Logger.e(TAG, "Null metadata");
        } else {
            map = new HashMap<String, String>();
            for (Iterator<String> iterator = mMetadata.keys(); iterator.hasNext(); ) {
                try {
                    String key = iterator.next();
                    map.put(key, mMetadata.getString(key));
                } catch (JSONException e) {
                    Logger.e(TAG, "Error when parsing metadata");
                }
            }
        }
        return map;
    }


    public void setOnPreparedListener(PLOnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(PLOnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(PLOnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnBufferingUpdateListener(PLOnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    public void setOnVideoSizeChangedListener(PLOnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public void setOnSeekCompleteListener(PLOnSeekCompleteListener listener) {
        mOnSeekCompleteListener = listener;
    }

    /**
     * Returns -1 when destroyed or queued; a queued replay calls this again and its result is
     * discarded. Otherwise the native integer is widened to long.
     */
    public long getRtmpVideoTimestamp() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("getRtmpVideoTimestamp")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRtmpVideoTimestamp();
                }
            };
            mPendingTasks.add(new PendingTask(task, "getRtmpVideoTimestamp"));
            Logger.i(TAG, "getRtmpVideoTimestamp *");
            return -1;
        } else {
            return getParam(285212788, 0);
        }
        return -1;
    }

    /**
     * Same pattern as getRtmpVideoTimestamp, reading the audio parameter.
     */
    public long getRtmpAudioTimestamp() {
        if (mPlayerState == PlayerState.DESTROYED) {
            onError(-2008);
        } else if (isPending("getRtmpAudioTimestamp")) {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    getRtmpAudioTimestamp();
                }
            };
            mPendingTasks.add(new PendingTask(task, "getRtmpAudioTimestamp"));
            Logger.i(TAG, "getRtmpAudioTimestamp *");
            return -1;
        } else {
            return getParam(285212787, 0);
        }
        return -1;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public String getDataSource() {
        return mVideoPath;
    }

    public void setOnVideoFrameListener(PLOnVideoFrameListener listener) {
        mOnVideoFrameListener = listener;
    }

    public void setOnAudioFrameListener(PLOnAudioFrameListener listener) {
        mOnAudioFrameListener = listener;
    }

    public int getAudioSampleRate() {
        return mAudioSampleRate;
    }

    public int getAudioChannels() {
        return mAudioChannels;
    }

    public void setOnImageCapturedListener(PLOnImageCapturedListener listener) {
        mOnImageCapturedListener = listener;
    }

    /**
     * The captured image comes back later through videoDataFromNative with rotation 16 and reaches
     * the image-captured listener.
     */
    public void captureImage(long mask) {
        Logger.i(TAG, "captureImage +");
        setParam(285213456, mask);
    }

    /**
     * Holds at most one AudioTrack for native PCM output; startTrack builds it on each
     * audio-format event and release frees it.
     */
    private class AudioRenderer {
        private MediaPlayer player;
        private AudioTrack track;

        AudioRenderer(Context appContext, MediaPlayer player) {
            this.player = player;
            track = null;
            AudioManager am = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
            if (am != null) {
                am.isBluetoothA2dpOn();
            }
        }

        /**
         * Releases any previous track, then builds a stream-mode 16-bit track whose buffer is
         * twice the platform minimum with an 8192-byte floor. Returns -1 only when the minimum
         * cannot be computed; an uninitialized track still returns 0, which is why the caller also
         * checks its state.
         */
        int startTrack(int sampleRate, int channels) {
            if (track != null) {
                releaseTrack();
            }
            // One channel selects mono; every other count selects stereo, though the latency below
            // uses the real count.
            int channelConfig = (channels == 1) ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO;
            int minBufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT);
            if (minBufferSize == AudioTrack.ERROR_BAD_VALUE
                    || minBufferSize == AudioTrack.ERROR) {
                return -1;
            }
            int bufferSize = minBufferSize * 2;
            if (bufferSize < 8192) {
                bufferSize = 8192;
            }
            track = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);

            // Latency in ms is the buffer divided by the byte rate, e.g. 44100 Hz stereo with a
            // minimum of 14144 gives a buffer of 28288 and 28288000 / 176400 = 160 ms; 8000 Hz
            // mono with a minimum of 1024 hits the 8192 floor and gives 512 ms. The top bit is
            // then set before sending.
            int latencyMs = bufferSize * 1000 / (sampleRate * channels * 2);
            latencyMs |= 0x80000000;
            player.setParam(285212704, latencyMs);

            // Only an initialized track is started; otherwise the uninitialized track stays stored
            // for the caller's check.
            if (track != null && (track.getState() == AudioTrack.STATE_INITIALIZED)) {
                track.play();
            }
            return 0;
        }

        /**
         * Any track is released and dropped; only a track in STATE_INITIALIZED is stopped first.
         */
        void releaseTrack() {
            if (track != null) {
                if (track.getState() == AudioTrack.STATE_INITIALIZED) {
                    track.stop();
                }
                track.release();
                track = null;
            }
        }

        /**
         * Data is skipped without a track or for sizes of 0 or less; the size is cut to int, and
         * in stream mode this write blocks until the data is queued.
         */
        void writeData(byte[] data, long size) {
            if (track != null && size > 0) {
                track.write(data, 0, (int) size);
            }
        }

        AudioTrack getTrack() {
            return track;
        }
    }
}
