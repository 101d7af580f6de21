// Stand-in for the Umeng vendor-channel click helper (com.umeng.message.UmengNotifyClick): onCreate
// reads the push body that the vendor channel put in the intent (extra "body", JSON) and hands the
// message to onMessage.
package com.umeng.message;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import org.json.JSONObject;

public abstract class UmengNotifyClick {

    public void onCreate(Activity activity, Intent intent) {
        if (intent == null) return;
        String body = intent.getStringExtra("body");
        if (body == null || body.isEmpty()) return;
        try {
            onMessage(new UMessage(new JSONObject(body)));
        } catch (Exception e) {
            Log.w("UmengNotifyClick", "bad push body", e);
        }
    }

    public abstract void onMessage(UMessage msg);
}
