// Stand-in for the ToBid / WindMill SDK init configuration (com.velrilio.sdk.WMAdConfig).
package com.velrilio.sdk;

public class WMAdConfig {

    public static class Builder {
        public WMAdConfig build() {
            return new WMAdConfig();
        }
    }
}
