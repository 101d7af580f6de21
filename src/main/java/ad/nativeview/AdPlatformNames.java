/*
 * Maps numeric platform ids to display names and builds an ad label from an id by appending the 广告
 * suffix. PLATFORM_NAMES is filled once, when the class loads, from id-name pairs, and getAdLabel
 * is the method here that reads it.
 */
package ad.nativeview;

import java.util.Map;

import tuples.PairFactory;

import kotlin.collections.MapsKt;

/**
 * 外显平台名称
 */
public final class AdPlatformNames {
    public static final AdPlatformNames INSTANCE = new AdPlatformNames();

    /**
     * Raw Map built from PairFactory pairs whose keys are boxed Integers, so an int passed to get
     * autoboxes to a matching key. The ids are sparse rather than contiguous.
     */
    public static final Map PLATFORM_NAMES = MapsKt.mapOf(
            PairFactory.pairOf(1, "Mobvista"),
            PairFactory.pairOf(4, "Vungle"),
            PairFactory.pairOf(5, "Applovin"),
            PairFactory.pairOf(6, "Unityadsq"),
            PairFactory.pairOf(7, "ironSource"),
            PairFactory.pairOf(9, "Sigmob"),
            PairFactory.pairOf(13, "Csj"),
            PairFactory.pairOf(16, "Ylh"),
            PairFactory.pairOf(19, "Kuaishou"),
            PairFactory.pairOf(20, "KLevin"),
            PairFactory.pairOf(21, "BAIDU"),

            PairFactory.pairOf(22, "gromore"),
            PairFactory.pairOf(25, "Huawei"),
            PairFactory.pairOf(27, "AdScope"), PairFactory.pairOf(28, "Qumeng"),
            PairFactory.pairOf(29, "Taptap"), PairFactory.pairOf(30, "Pangle"),
            PairFactory.pairOf(31, "APPLOVIN_MAX")
            , PairFactory.pairOf(33, "Rrklamup")
            , PairFactory.pairOf(35, "AdMate"),
            PairFactory.pairOf(36, "Honor"),
            PairFactory.pairOf(37, "INMOBI")
            , PairFactory.pairOf(38, "VIVOADN")
            , PairFactory.pairOf(39, "BILLOWLINK")
            , PairFactory.pairOf(41, "OCTOPUS")
            , PairFactory.pairOf(42, "MERCURY")
            , PairFactory.pairOf(43, "HUAWEI_LITE")

            , PairFactory.pairOf(999, "TOBID_ADX")

            , PairFactory.pairOf(10760, "Umeng")
            , PairFactory.pairOf(10900, "JuTui")
            , PairFactory.pairOf(10898, "LingYe")

            , PairFactory.pairOf(11058, "Fission")
    );

    /**
     * No entry in PLATFORM_NAMES has this id, so getAdLabel(8) returns only the suffix.
     */
    public static final int DEFAULT_PLATFORM_ID = 8;

    /**
     * 外显平台名称加 "广告" 后缀，未知平台只返回后缀
     */
    public final String getAdLabel(int key) {
        // The int key is boxed for the lookup, and an id with no entry yields null.
        String adPlatformName = (String) PLATFORM_NAMES.get(key);
        // A missing name becomes an empty string, so the label is never prefixed with "null".
        // Example: 4 gives its mapped name followed by 广告, while 2 has no entry and gives 广告
        // alone.
        if (adPlatformName == null) {
            adPlatformName = "";
        }
        return adPlatformName + "广告";
    }

}
