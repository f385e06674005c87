/*
 * Runs the billing calls of AppActivity against a fake billing client loaded with a catalogue,
 * with a paying or an unpaying user, and checks the scripts sent to the game. Purchases report a
 * success script whose last argument is the token, and the tests reuse that token to check fetch,
 * history and consume. Because the catalogue is read at launch, a test sets it and the user before
 * launch, and launches again after changing it.
 */
package com.cocos.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PayingUser;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetails.PricingPhase;
import com.android.billingclient.api.ProductDetails.SubscriptionOfferDetails;

import org.junit.Test;

import java.util.List;

public class PurchaseTest extends AppCase {
    /**
     * Two base plans with prices in micros: 90_000_000_000 micros is 90,000 a month, and
     * 600_000_000_000 micros is 600,000 a year.
     */
    private static final ProductDetails VIP = new ProductDetails("vipmember", "subs", "VIP", "VIP", "All levels", null, List.of(
            new SubscriptionOfferDetails("monthly", null, "offer-m", List.of(new PricingPhase("Rp 90.000", 90_000_000_000L, "IDR", "P1M"))),
            new SubscriptionOfferDetails("yearly", null, "offer-y", List.of(new PricingPhase("Rp 600.000", 600_000_000_000L, "IDR", "P1Y")))));
    /**
     * A one-time product with no subscription offers.
     */
    private static final ProductDetails COINS = new ProductDetails("coins_100", "inapp", "100 Coins", "100 Coins", "A bag of coins",
            new ProductDetails.OneTimePurchaseOfferDetails("Rp 15.000", 15_000_000_000L, "IDR"), null);

    /**
     * Returns the last script that starts with the prefix, or null when there is none.
     */
    private static String last(String prefix) {
        List<String> found = scripts().stream().filter(s -> s.startsWith(prefix)).collect(java.util.stream.Collectors.toList());
        return found.isEmpty() ? null : found.get(found.size() - 1);
    }

    /** The purchase token, the last argument of window.onPurchaseSuccess. */
    private static String token() {
        String success = last("window.onPurchaseSuccess(");
        // Takes the text between the last ", '" and the closing "');", so
        // "window.onPurchaseSuccess(..., 'coins_100', 'abc');" gives "abc".
        return success.substring(success.lastIndexOf(", '") + 3, success.lastIndexOf("');"));
    }

    @Test
    public void subscriptionIsOfferedAndNotBoughtUnpaid() {
        BillingClient.setCatalogue(VIP);
        launch();
        // getBasePrice returns JSON with spaces after its separators, while getSubscriptionPrice
        // returns compact JSON, hence an exact match here and a contains check below.
        assertTrue(AppActivity.isAvailableProduct());
        assertEquals("{\"formattedPrice\": \"Rp 90.000\", \"priceCurrencyCode\": \"IDR\", \"billingPeriod\": \"P1M\", "
                + "\"priceAmountMicros\": 90000000000}", AppActivity.getBasePrice("monthly"));
        assertTrue(AppActivity.getSubscriptionPrice("monthly").contains("\"formattedPrice\":\"Rp 90.000\""));

        AppActivity.purchaseSubscription("monthly");
        idle();
        // The default user leaves the flow unpaid, so the game gets onPurchaseFailed with the
        // cancel message and the subscription stays off.
        assertEquals("window.onPurchaseFailed('Pembayaran dibatalkan oleh pengguna.');", last("window.onPurchaseFailed("));
        assertFalse(AppActivity.isSubscribed());

        AppActivity.openSubscriptionPage();
        // The subscription page URL is built from the product id and the app's package name.
        assertEquals("https://play.google.com/store/account/subscriptions?sku=vipmember&package=com.solitekids.superapp",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void subscriptionPricesFollowTheStorePlans() {
        launch();
        // With the empty default catalogue nothing is available and the price is null.
        assertFalse(AppActivity.isAvailableProduct());
        assertNull(AppActivity.getSubscriptionPrice("yearly"));

        BillingClient.setCatalogue(VIP);
        // Launched again because the catalogue set just before is only read at launch.
        launch();
        assertNull(AppActivity.getBasePrice("weekly"));
        String yearly = AppActivity.getSubscriptionPrice("yearly");
        // The yearly plan is shown per month: 600,000 / 12 = 50,000, formatted as "Rp50.000,00";
        // the monthly plan gets an empty monthlyPrice.
        assertTrue(yearly, yearly.contains("\"monthlyPrice\":\"Rp50.000,00\""));
        assertTrue(AppActivity.getSubscriptionPrice("monthly").contains("\"monthlyPrice\":\"\""));
    }

    @Test
    public void paidSubscriptionIsAcknowledgedAndFetched() {
        BillingClient.setCatalogue(VIP);
        PayingUser.pays(true);
        launch();
        AppActivity.purchaseSubscription("yearly");
        idle();
        assertTrue(last("window.onPurchaseSuccess(").contains("', 'vipmember', '"));

        AppActivity.fetchPurchase();
        idle();
        String fetched = last("window.onPurchaseFetched(");
        assertTrue(fetched, fetched.contains("\"products\":[\"vipmember\"]"));
        // A paid subscription is acknowledged by the time it is fetched.
        assertTrue(fetched, fetched.contains("\"acknowledged\":true"));
        assertTrue(AppActivity.isSubscribed());
        assertEquals("vipmember", AppActivity.getCurrentProductID());
        assertEquals(token(), AppActivity.getCurrentPurchaseToken());

        AppActivity.copyPurchaseHistory();
        idle();
        // The copied history is logged as a JSON array that contains the same token.
        assertTrue(logs("cocos").stream().anyMatch(l -> l.startsWith("copyPurchaseHistory: [{") && l.contains(token())));
    }

    @Test
    public void fetchPurchaseWithNoSubscription() {
        launch();
        AppActivity.fetchPurchase();
        idle();
        // With nothing owned, the game receives the string 'null' and the current product id is
        // null.
        assertEquals("window.onPurchaseFetched('null');", last("window.onPurchaseFetched("));
        assertFalse(AppActivity.isSubscribed());
        assertNull(AppActivity.getCurrentProductID());
    }

    @Test
    public void inAppProductIsQueriedBoughtAndConsumed() {
        BillingClient.setCatalogue(COINS);
        PayingUser.pays(true);
        launch();
        AppActivity.queryInAppProduct("coins_100");
        idle();
        String query = last("window.onQueryInAppSuccess(");
        // The query script carries the product id first, then the product details as JSON.
        assertTrue(query, query.startsWith("window.onQueryInAppSuccess('coins_100', '{"));
        assertTrue(query, query.contains("\"formattedPrice\":\"Rp 15.000\""));
        assertTrue(AppActivity.getInAppProductDetailsList().contains("\"productId\":\"coins_100\""));

        AppActivity.purchaseInAppProduct("coins_100");
        idle();
        assertTrue(last("window.onPurchaseSuccess(").contains("', 'coins_100', '"));
        // Consumed with the token the success script carried.
        AppActivity.consumeProduct("coins_100", token());
        idle();
        assertEquals("window.onConsumeSucceed('coins_100');", last("window.onConsumeSucceed("));
    }

    @Test
    public void ownedProductCannotBeBoughtUntilConsumed() {
        BillingClient.setCatalogue(COINS);
        PayingUser.pays(true);
        launch();
        AppActivity.queryInAppProduct("coins_100");
        idle();
        AppActivity.purchaseInAppProduct("coins_100");
        idle();
        String first = token();
        AppActivity.purchaseInAppProduct("coins_100");
        idle();
        // The second purchase fails because the first unit is still owned.
        assertEquals("window.onPurchaseFailed('Item sudah dimiliki.');", last("window.onPurchaseFailed("));

        // No idle runs between consume and purchase, so a new token below shows the consume took
        // effect before the queued purchase was handled.
        AppActivity.consumeProduct("coins_100", first);
        AppActivity.purchaseInAppProduct("coins_100");
        idle();
        // A fresh purchase gets a different token.
        assertFalse(token().equals(first));
    }
}
