// Stand-in for the Umeng/Agoo xiaomi vendor push channel (org.android.agoo.xiaomi.MiPushRegistar), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.xiaomi;

import android.content.Context;
import android.util.Log;

public class MiPushRegistar {

    private MiPushRegistar() {
    }

    public static void register(Context context, String appId, String appKey, boolean checkManifest) {
        Log.i("AgooVendor", "xiaomi push channel not available here");
    }
}
