// Stand-in for the Umeng/Agoo oppo vendor push channel (org.android.agoo.oppo.OppoRegister), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.oppo;

import android.content.Context;
import android.util.Log;

public class OppoRegister {

    private OppoRegister() {
    }

    public static void register(Context context, String appKey, String appSecret) {
        Log.i("AgooVendor", "oppo push channel not available here");
    }
}
