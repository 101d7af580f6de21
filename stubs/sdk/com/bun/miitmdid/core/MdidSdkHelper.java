// Stand-in for the MSA OAID SDK entry (com.bun.miitmdid.core.MdidSdkHelper), which no registry
// serves. InitSdk answers through the listener at once: the OAID is a UUID derived from the
// device's ANDROID_ID (stable per device), or "not supported" when a test sets supported to false.
package com.bun.miitmdid.core;

import android.content.Context;
import android.provider.Settings;

import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

import java.util.UUID;

public final class MdidSdkHelper {

    public static final int INIT_INFO_RESULT_OK = 0;
    public static final int INIT_ERROR_DEVICE_NOSUPPORT = 1008612;

    /** Test switch of the stand-in: false makes this device report OAID as not supported. */
    public static volatile boolean supported = true;

    private MdidSdkHelper() {
    }

    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        final boolean isSupported = supported;
        final String oaid = isSupported ? oaidOf(context) : null;
        IdSupplier supplier = new IdSupplier() {
            @Override
            public boolean isSupported() {
                return isSupported;
            }

            @Override
            public String getOAID() {
                return oaid;
            }
        };
        if (listener != null) listener.OnSupport(isSupported, supplier);
        return isSupported ? INIT_INFO_RESULT_OK : INIT_ERROR_DEVICE_NOSUPPORT;
    }

    private static String oaidOf(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId == null) androidId = context.getPackageName();
        return UUID.nameUUIDFromBytes(("oaid:" + androidId).getBytes()).toString();
    }
}
