// Stand-in for the Beizi / AdScope self-render listener (com.beizi.fusion.NativeUnifiedAdListener).
package com.beizi.fusion;

public interface NativeUnifiedAdListener {
    void onAdLoaded(NativeUnifiedAdResponse response);

    void onAdFailed(int errorCode);

    void onAdClick();

    void onAdShown();
}
