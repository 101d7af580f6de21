// Stand-in for the Umeng/Agoo huawei vendor push channel (org.android.agoo.huawei.HuaWeiRegister), which no
// registry serves. The vendor's push service is not on this device, so registering does nothing.
package org.android.agoo.huawei;

import android.content.Context;
import android.util.Log;

public class HuaWeiRegister {

    private HuaWeiRegister() {
    }

    public static void register(Context context) {
        Log.i("AgooVendor", "huawei push channel not available here");
    }
}
