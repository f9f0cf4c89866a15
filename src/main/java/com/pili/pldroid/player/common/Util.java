package com.pili.pldroid.player.common;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

/**
 * Device, app and network facts the player reports to its engine.
 */
public class Util {

    /**
     * "WIFI", "MOBILE", "None" without a connection, or "Unknown".
     */
    public static String netType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "None";
            }
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "WIFI";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "MOBILE";
            }
        } catch (SecurityException e) {
            // no permission for it: the fallback below
        }
        return "Unknown";
    }

    /**
     * [SSID, RSSI in dBm]; both null when they cannot be read.
     */
    public static String[] getWifiInfo(Context context) {
        String[] result = new String[2];
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            if (info != null) {
                result[0] = info.getSSID();
                result[1] = String.valueOf(info.getRssi());
            }
        } catch (SecurityException e) {
            // no permission for it: what was not read stays null
        }
        return result;
    }

    /**
     * [carrier name, signal level 0-4]; null where they cannot be read.
     */
    public static String[] getPhoneInfo(Context context) {
        String[] result = new String[2];
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            result[0] = tm.getNetworkOperatorName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                SignalStrength strength = tm.getSignalStrength();
                if (strength != null) {
                    result[1] = String.valueOf(strength.getLevel());
                }
            }
        } catch (SecurityException e) {
            // no permission for it: what was not read stays null
        }
        return result;
    }

    public static String replaceNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * The id stored from the "sdk-id" option, else ANDROID_ID.
     */
    public static String getDeviceId(Context context) {
        String stored = context.getSharedPreferences("qos", Context.MODE_PRIVATE).getString("deviceId", null);
        return stored != null ? stored : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String appName(Context context) {
        return context.getPackageManager().getApplicationLabel(context.getApplicationInfo()).toString();
    }

    public static String appVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static boolean isNumber(String s) {
        return s != null && s.matches("-?\\d{1,9}");
    }
}
