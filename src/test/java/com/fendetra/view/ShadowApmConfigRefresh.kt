package com.fendetra.view

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * The test host has no route to Umeng's servers. Umeng APM (served jar, started by Umeng common
 * once its asms part is present) asks for its remote config again 3 s after each failed try, on
 * Robolectric's clock, which the tests move on by minutes; each try leaves a socket open until a
 * GC. Here that remote refresh finds nothing, as on a device offline to those servers.
 */
@Implements(className = "com.efs.sdk.base.core.config.a.c", isInAndroidSdk = false)
class ShadowApmConfigRefresh {
    @Implementation
    protected fun e() = Unit
}
