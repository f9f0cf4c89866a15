/*
 * Stand-in for the ad SDK's entry point (outside code, not rebuilt here). There is no ad network to
 * sign in to, so init has nothing to do.
 */
package com.qq.e.comm.managers;

import android.content.Context;

public class GDTAdSdk {
    public static void init(Context context, String appId) {
    }
}
