package config;

import java.util.HashMap;
import java.util.Map;

/**
 * The in-app defaults of the remote config keys, the same values AnalyticsModel holds before its
 * first fetch, so a fetch that brings nothing new changes no answer.
 */
public final class RemoteConfigDefaults {
    public static final Map<String, Object> DEFAULTS = new HashMap<>();

    static {
        DEFAULTS.put("show_banner_ad", false);
        DEFAULTS.put("show_interstitial_more", false);
        DEFAULTS.put("show_purchase_offer_more", false);
        DEFAULTS.put("rate_and_review_offer", false);
        DEFAULTS.put("vip_usage_duration_in_minutes", 3);
        DEFAULTS.put("vip_usage_notification_in_minutes", 1);
        DEFAULTS.put("discount_data", "{\"monthly\":90000,\"annual\":590000}");
        DEFAULTS.put("promo_data", "{\"monthly\":40000,\"annual\":125000}");
    }
}
