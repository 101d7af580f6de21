// Stand-in for the vivo push client (com.vivo.push.PushClient), which no registry serves. The vivo
// push service is not on this device, so isSupport() is false.
package com.vivo.push;

import android.content.Context;

public class PushClient {

    private static PushClient instance;

    private PushClient() {
    }

    public static synchronized PushClient getInstance(Context context) {
        if (instance == null) instance = new PushClient();
        return instance;
    }

    public boolean isSupport() {
        return false;
    }
}
