// Stand-in for the ToBid / WindMill SDK number helper (com.velrilio.sdk.common.util.NumberUtils).
package com.velrilio.sdk.common.util;

public final class NumberUtils {

    private NumberUtils() {
    }

    public static int parseInt(Object value) {
        if (value instanceof Number) return ((Number) value).intValue();
        return Integer.parseInt(String.valueOf(value).trim());
    }
}
