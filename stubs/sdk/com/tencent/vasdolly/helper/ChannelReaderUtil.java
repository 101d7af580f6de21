// Stand-in for the VasDolly channel reader (com.tencent.vasdolly.helper.ChannelReaderUtil), which
// no registry serves. No channel block is written into this build's APK, so there is no channel.
package com.tencent.vasdolly.helper;

import android.content.Context;

public final class ChannelReaderUtil {

    private ChannelReaderUtil() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
