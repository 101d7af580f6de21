// Stand-in for the Umeng/Agoo vivo vendor push channel (org.android.agoo.vivo.VivoRegister), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.vivo;

import android.content.Context;
import android.util.Log;

public class VivoRegister {

    private VivoRegister() {
    }

    public static void register(Context context) {
        Log.i("AgooVendor", "vivo push channel not available here");
    }
}
