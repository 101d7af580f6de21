// Stand-in for the ByteDance Hume channel reader (com.bytedance.hume.readapk.HumeSDK), which no
// registry serves. No Hume channel is written into this build's APK, so there is no channel.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {

    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
