// Stand-in for the NetEase Yidun one-click login UI click listener
// (com.netease.nis.quicklogin.listener.ClickEventListener).
package com.netease.nis.quicklogin.listener;

public interface ClickEventListener {
    void onClick(int viewType, int code);
}
