// Stand-in for the QQ Connect SDK entry (com.tencent.tauth.Tencent), which no registry serves.
// login(): without the QQ app on the device it reports "not installed"; with it, it hands back a
// plain access token and open id ({"ret":0,"access_token":"qq-…","openid":"qq-open-…",
// "expires_in":"7776000"}) on the main thread. Sharing reports a cancel.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {

    public static final int ERROR_NOT_INSTALLED = -6;

    private static boolean permissionGranted;

    private final String appId;
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static void setIsPermissionGranted(boolean granted, String model) {
        permissionGranted = granted;
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId, context.getApplicationContext());
    }

    /**
     * The QQ Connect SDK passes the result in data to the listener; this ignores it and returns
     * false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public QQToken getQQToken() {
        return token;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (!isQqInstalled(activity)) {
            main.post(() -> listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装 QQ", null)));
            return ERROR_NOT_INSTALLED;
        }
        final String accessToken = "qq-" + UUID.randomUUID();
        // Built from the app id and package name alone, not from a QQ account as in QQ Connect, so
        // every login yields the same open id.
        final String openId = "qq-open-" + UUID.nameUUIDFromBytes((appId + activity.getPackageName()).getBytes());
        token.setAccessToken(accessToken, "7776000");
        token.setOpenId(openId);
        main.post(() -> {
            try {
                JSONObject json = new JSONObject();
                json.put("ret", 0);
                json.put("access_token", accessToken);
                json.put("openid", openId);
                json.put("expires_in", "7776000");
                listener.onComplete(json);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(listener::onCancel);
    }

    private static boolean isQqInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
