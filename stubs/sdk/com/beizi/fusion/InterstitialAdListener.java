// Stand-in for the Beizi / AdScope interstitial listener (com.beizi.fusion.InterstitialAdListener).
package com.beizi.fusion;

public interface InterstitialAdListener {
    void onAdLoaded();

    void onAdFailed(int errorCode);

    void onAdShown();

    void onAdClick();

    void onAdClosed();
}
