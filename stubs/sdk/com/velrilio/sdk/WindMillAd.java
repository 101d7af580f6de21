// Stand-in for the ToBid / WindMill ad aggregator SDK (com.velrilio.sdk.WindMillAd), which no
// registry serves. Only the members the app calls. Initialisation succeeds at once; the ad classes
// beside it load a plain placeholder ad, or fail to fill when a test sets fillAds to false. The
// local strategy (an asset: JSON object, placement id -> custom adapter class name) names the
// placements that load through a custom-network adapter instead.
package com.velrilio.sdk;

import android.content.Context;

import com.velrilio.sdk.custom.WMCustomAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WindMillAd {

    /** Test switch of the stand-in: false makes every ad load report a no-fill error. */
    public static volatile boolean fillAds = true;

    private static final WindMillAd SHARED = new WindMillAd();

    private static final Map<String, String> CUSTOM_ADAPTERS = new ConcurrentHashMap<>();

    private volatile boolean started;

    public interface WindMillAdInitListener {
        void onInitSuccess();

        void onInitFailed(int code, String msg);
    }

    public static WindMillAd sharedAds() {
        return SHARED;
    }

    public void startWithAppId(Context context, String appId, WMAdConfig config, WindMillAdInitListener listener) {
        if (appId == null || appId.trim().isEmpty()) {
            if (listener != null) listener.onInitFailed(WindMillError.ERROR_INIT.getErrorCode(), WindMillError.ERROR_INIT.getMessage());
            return;
        }
        started = true;
        if (listener != null) listener.onInitSuccess();
    }

    public boolean isStarted() {
        return started;
    }

    public void setLocalStrategyAssetPath(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            JSONObject strategy = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> ids = strategy.keys(); ids.hasNext(); ) {
                String id = ids.next();
                CUSTOM_ADAPTERS.put(id, strategy.getString(id));
            }
        } catch (IOException | JSONException e) {
            // No readable local strategy: every placement fills a placeholder itself.
        }
    }

    /** The custom adapter the local strategy names for the placement, created by its class name; null when none is named. */
    public static <T extends WMCustomAdapter> T customAdapter(String placementId, Class<T> type) {
        String className = CUSTOM_ADAPTERS.get(placementId);
        if (className == null) return null;
        try {
            return type.cast(Class.forName(className).getDeclaredConstructor().newInstance());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("custom adapter " + className + " of " + placementId, e);
        }
    }

    public void setAdult(boolean adult) {
    }

    public void setPersonalizedAdvertisingOn(boolean on) {
    }

    public void setDebugEnable(boolean enable) {
    }
}
