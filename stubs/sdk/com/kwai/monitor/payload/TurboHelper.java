// Stand-in for the Kwai (Kuaishou) ad-attribution channel reader
// (com.kwai.monitor.payload.TurboHelper), which no registry serves. No Kwai payload is written
// into this build's APK, so there is no channel.
package com.kwai.monitor.payload;

import android.content.Context;

public final class TurboHelper {

    private TurboHelper() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
