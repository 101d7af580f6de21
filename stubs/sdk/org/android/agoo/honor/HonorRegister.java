// Stand-in for the Umeng/Agoo honor vendor push channel (org.android.agoo.honor.HonorRegister), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.honor;

import android.content.Context;
import android.util.Log;

public class HonorRegister {

    private HonorRegister() {
    }

    public static void register(Context context) {
        Log.i("AgooVendor", "honor push channel not available here");
    }
}
