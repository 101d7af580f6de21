// Stand-in for the Umeng push agent (com.umeng.message.PushAgent). No push server is reachable here:
// register() hands back a plain device token (made once per process) through the callback on the
// main thread, or a failure when a test sets registerFails.
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushRegisterCallback;

import java.util.UUID;

public class PushAgent {

    /** Test switch of the stand-in: true makes register() report a failure. */
    public static volatile boolean registerFails = false;

    /** Umeng common's UMConfigure.checkShareSdk looks this field up by name to recognise a push SDK of 6.2.0 or later. */
    private static boolean isZyb;

    private static PushAgent instance;

    private final Context context;
    private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
    private UmengNotificationClickHandler notificationClickHandler;
    private int appStarts;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent(context.getApplicationContext());
        return instance;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public void register(final UPushRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (registerFails) {
                callback.onFailure("-1", "push register failed");
            } else {
                callback.onSuccess(deviceToken);
            }
        });
    }

    public void onAppStart() {
        appStarts++;
    }

    public int getAppStartCount() {
        return appStarts;
    }
}
