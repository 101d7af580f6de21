// Stand-in for the NetEase Yidun one-click (carrier) login SDK (com.netease.nis.quicklogin.QuickLogin),
// which no registry serves. After init with a business id, prefetchMobileNumber reports a masked
// number with a plain Yidun token ("yd-…"); onePass (after a prefetch) hands back that token and a
// plain operator access code ("op-…") on the main thread, as if the user tapped "login" on the
// authorisation page. Without init or prefetch it reports an error; a test can make prefetch fail.
package com.netease.nis.quicklogin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {

    /** Test switch of the stand-in: false makes prefetch report that no carrier number is available. */
    public static volatile boolean carrierAvailable = true;

    private static final QuickLogin INSTANCE = new QuickLogin();

    private final Handler main = new Handler(Looper.getMainLooper());
    private volatile String businessId;
    private volatile String ydToken;
    private boolean debugMode;
    private UnifyUiConfig uiConfig;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
    }

    public void init(Context context, String businessId) {
        this.businessId = businessId;
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        main.post(() -> {
            if (businessId == null) {
                listener.onGetMobileNumberError("", "QuickLogin not initialised");
            } else if (!carrierAvailable) {
                ydToken = null;
                listener.onGetMobileNumberError("", "no carrier number available");
            } else {
                ydToken = "yd-" + UUID.randomUUID();
                listener.onGetMobileNumberSuccess(ydToken, "***********");
            }
        });
    }

    public void setUnifyUiConfig(UnifyUiConfig config) {
        this.uiConfig = config;
    }

    public void onePass(final QuickLoginTokenListener listener) {
        main.post(() -> {
            String token = ydToken;
            if (token == null) {
                listener.onGetTokenError("", -1, "prefetch the mobile number first");
            } else {
                ydToken = null;
                listener.onGetTokenSuccess(token, "op-" + UUID.randomUUID());
            }
        });
    }

    public void quitActivity() {
    }
}
