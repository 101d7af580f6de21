// Stand-in for the Umeng/Agoo mezu vendor push channel (org.android.agoo.mezu.MeizuRegister), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.mezu;

import android.content.Context;
import android.util.Log;

public class MeizuRegister {

    private MeizuRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
        Log.i("AgooVendor", "mezu push channel not available here");
    }
}
