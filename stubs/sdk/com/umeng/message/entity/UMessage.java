// Stand-in for the Umeng push message (com.umeng.message.entity.UMessage); the served Umeng push
// package lacks the API this app calls (UPushRegisterCallback, UmengNotifyClick).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

    public static final String NOTIFICATION_GO_APP = "go_app";
    public static final String NOTIFICATION_GO_URL = "go_url";
    public static final String NOTIFICATION_GO_ACTIVITY = "go_activity";
    public static final String NOTIFICATION_GO_CUSTOM = "go_custom";

    private final JSONObject raw;
    public String after_open;
    public String url;
    public String activity;
    public String custom;

    /**
     * Parses only after_open, url, activity and custom, unlike Umeng's UMessage, which also reads
     * title, text and extra.
     */
    public UMessage(JSONObject raw) throws JSONException {
        this.raw = raw;
        JSONObject body = raw.optJSONObject("body");
        if (body != null) {
            after_open = body.optString("after_open", NOTIFICATION_GO_APP);
            url = body.optString("url", null);
            activity = body.optString("activity", null);
            custom = body.optString("custom", null);
        }
    }

    public JSONObject getRaw() {
        return raw;
    }
}
