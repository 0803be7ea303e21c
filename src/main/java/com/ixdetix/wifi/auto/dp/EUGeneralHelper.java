package com.ixdetix.wifi.auto.dp;

/**
 * Ids shared by the ad and billing code: the ad-removal product and the ad units.
 */
public class EUGeneralHelper {

    public static final String REMOVE_ADS_PRODUCT_ID = "remove_ads";

    public static final String ad_mob_banner_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_mob_banner_rectangle_ad_id = "ca-app-pub-3940256099942544/6300978111";
    public static final String ad_mob_interstitial_ad_id = "ca-app-pub-3940256099942544/1033173712";
    public static final String ad_mob_native_ad_id = "ca-app-pub-3940256099942544/2247696110";

    /**
     * Cleared whenever a full-screen ad has just been shown, so no app-open ad follows it.
     */
    public static boolean is_show_open_ad = true;
}
