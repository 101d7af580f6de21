// Stand-in for the Baidu OAuth SDK callback type (com.baidu.oauth.sdkbqt.callback.OauthCallback),
// which no registry serves. The app only extends it (oauth/OauthCallback*), calling no member.
package com.baidu.oauth.sdkbqt.callback;

public interface OauthCallback {
}
