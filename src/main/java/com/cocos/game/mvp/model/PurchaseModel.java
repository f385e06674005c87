/*
 * Wraps Google Play Billing for one subscription product and any number of one-time products, and
 * reports outcomes through a single PurchaseListener. The constructor starts the billing
 * connection; once setup succeeds, the subscription's details are queried and its offers are
 * indexed by base plan, and the price getters and purchaseSubscription read from that index.
 * One-time products are fetched on demand and cached in a list that purchaseInAppProduct searches.
 * Purchase outcomes arrive at onPurchasesUpdated, which acknowledges new purchases or turns error
 * codes into failure messages. fetchPurchase separately looks up the owned subscription and stores
 * it as the current purchase that the getCurrent methods and isSubscribed read.
 */
package com.cocos.game.mvp.model;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.mvp.handler.PurchaseListener;
import com.google.firebase.crashlytics.internal.model.ImmutableList;
import com.google.gson.Gson;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PurchaseModel implements PurchasesUpdatedListener {

    private static final String TAG = "cocos";
    private final Context context;
    private final BillingClient billingClient;
    /**
     * The one subscription product this class queries; fetchPurchase also ignores owned
     * subscriptions whose first product id differs from it.
     */
    private final String PRODUCT_ID = "vipmember";
    /**
     * Keyed by base plan id, then by offer id; the base plan's own entry has a null offer id, so
     * it sits under the null key, which HashMap permits.
     */
    private final HashMap<String, HashMap<String, ProductDetails.SubscriptionOfferDetails>> subscriptionBasePlans = new HashMap<>();
    /**
     * Null until the first successful subscription query; the offer-token billing flow needs it
     * set.
     */
    private ProductDetails subscriptionProductDetails;
    private final Gson gson = new Gson();
    /**
     * Cache of one-time products, grown by one entry for each successful queryInAppProduct network
     * lookup and searched by purchaseInAppProduct.
     */
    private ArrayList<ProductDetails> inAppProductDetailsList = new ArrayList<>();
    private PurchaseListener listener = null;
    /**
     * The subscription found by the last fetchPurchase; null means not subscribed or not yet
     * fetched.
     */
    private Purchase purchase;

    /**
     * Billing flow for a one-time product, which needs no offer token. The context must be an
     * Activity, or the cast throws ClassCastException.
     */
    private void launchBillingFlow(ProductDetails productDetails) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails).build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
    }

    /**
     * Billing flow for a subscription offer: Play Billing requires an offer token for subscription
     * products, so the token picks which base plan or offer is bought.
     */
    private void launchBillingFlow(String offerToken) {
        ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(subscriptionProductDetails).setOfferToken(offerToken).build()
        );

        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(productDetailsParamsList)
                .build();

        billingClient.launchBillingFlow((Activity) context, billingFlowParams);
    }


    /**
     * Reacts to the asynchronous result of startConnection.
     */
    class BillingSetupListener implements BillingClientStateListener {
        @Override
        public void onBillingSetupFinished(BillingResult billingResult) {
            // Zero is BillingResponseCode.OK; product details can only be queried once the client
            // is connected.
            if (billingResult.getResponseCode() == 0) {
                queryAvailableProducts();
            } else {
                Log.e(TAG, "Error in billing setup: " + billingResult.getResponseCode());
            }
        }

        @Override
        public void onBillingServiceDisconnected() {
            // No reconnect is attempted here, so later billing calls run against a disconnected
            // client until startConnection is called again.
            Log.d(TAG, "Billing service disconnected.");
        }
    }

    /**
     * The connection starts right away, so the listener should be set soon after construction;
     * callbacks that fire while it is still null are skipped.
     */
    public PurchaseModel(Context context) {
        this.context = context;
        // Allows one-time purchases to complete in the PENDING state; handlePurchase acts only on
        // PURCHASED, so pending ones produce no callback until they change.
        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build();

        billingClient = BillingClient
                .newBuilder(context)
                .setListener(this)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();

        billingClient.startConnection(new BillingSetupListener());
    }

    /**
     * Formats an amount in a locale chosen for the currency, so separators and symbol placement
     * match that region; unknown codes fall back to the device locale. For example, 9.99 with
     * "USD" uses Locale.US and gives "$9.99". Currency.getInstance throws IllegalArgumentException
     * for an invalid ISO 4217 code.
     */
    private String formatPrice(double amount, String currencyCode) {
        Locale locale;
        switch (currencyCode) {
            case "USD":
                locale = Locale.US;
                break;
            case "EUR":
                locale = new Locale("de", "DE");
                break;
            case "IDR":
                locale = new Locale("id", "ID");
                break;
            case "GBP":
                locale = new Locale("en", "GB");
                break;
            case "SGD":
                locale = new Locale("en", "SG");
                break;
            case "MYR":
                locale = new Locale("ms", "MY");
                break;
            case "AUD":
                locale = new Locale("en", "AU");
                break;
            default:
                locale = Locale.getDefault();
                break;
        }

        NumberFormat formatter = NumberFormat.getCurrencyInstance(locale);
        formatter.setCurrency(Currency.getInstance(currencyCode));
        return formatter.format(amount);
    }

    /**
     * Returns the first non-null entry for the base plan in HashMap iteration order, which is not
     * insertion order. When a plan has both its base entry and promotional offers, the pick
     * depends on the keys' hashes.
     */
    private ProductDetails.SubscriptionOfferDetails getPossiblyOfferDetails(String basePlanId) {
        HashMap<String, ProductDetails.SubscriptionOfferDetails> baseOffers =
                subscriptionBasePlans.get(basePlanId);

        if (baseOffers == null) {
            return null;
        }

        for (ProductDetails.SubscriptionOfferDetails offer : baseOffers.values()) {
            if (offer != null) {
                return offer;
            }
        }

        return null;
    }

    /**
     * Only PURCHASED purchases are handled; PENDING and other states are ignored without a
     * callback. Play Billing expects each purchase to be acknowledged, so success is reported only
     * after acknowledgement succeeds, or at once if it was already acknowledged. The
     * current-purchase field is not updated here.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams
                                .newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();

                billingClient.acknowledgePurchase(
                        acknowledgePurchaseParams,
                        billingResult -> {
                            // Zero again means OK; any other code reports a failure carrying the
                            // library's debug message.
                            if (billingResult.getResponseCode() == 0) {
                                if (listener != null) listener.onPurchaseSuccess(purchase);
                            } else {
                                if (listener != null) listener.onPurchaseFailed("Acknowledgement failed: " + billingResult.getDebugMessage());
                            }
                        }
                );
            } else {
                if (listener != null) listener.onPurchaseSuccess(purchase);
            }
        }
    }

    /**
     * Groups an offer under its base plan, creating the inner map on the plan's first offer. An
     * offer with the same id replaces the earlier one, so re-running the query refreshes entries
     * rather than adding duplicates.
     */
    private void handleSubscriptionOfferDetails(ProductDetails.SubscriptionOfferDetails offerDetails) {
        String basePlanId = offerDetails.getBasePlanId();
        String offerId = offerDetails.getOfferId();

        HashMap<String, ProductDetails.SubscriptionOfferDetails> baseOffers;
        if (!subscriptionBasePlans.containsKey(basePlanId)) {
            baseOffers = new HashMap<>();
            subscriptionBasePlans.put(basePlanId, baseOffers);
        } else {
            baseOffers = subscriptionBasePlans.get(basePlanId);
        }

        baseOffers.put(offerId, offerDetails);
    }

    /**
     * Packs a one-time product's name, text and price into a JSON object for the listener.
     * priceAmountMicros is the price times one million, so 15,000 IDR arrives as 15000000000. The
     * caller must ensure the one-time offer details are non-null, which the network path in
     * queryInAppProduct checks.
     */
    private void handleSuccessQueryInAppProduct(ProductDetails productDetails) {
        ProductDetails.OneTimePurchaseOfferDetails pricingPhase = productDetails.getOneTimePurchaseOfferDetails();

        String name = productDetails.getName();
        String title = productDetails.getTitle();
        String description = productDetails.getDescription();
        String type = productDetails.getProductType();
        String formattedPrice = pricingPhase.getFormattedPrice();
        String currencyCode = pricingPhase.getPriceCurrencyCode();
        long priceAmountMicros = pricingPhase.getPriceAmountMicros();

        HashMap<String, Object> details = new HashMap<>();
        details.put("name", name);
        details.put("title", title);
        details.put("description", description);
        details.put("type", type);
        details.put("formattedPrice", formattedPrice);
        details.put("currencyCode", currencyCode);
        details.put("priceAmountMicros", priceAmountMicros);

        String jsonDetails = gson.toJson(details);
        Log.d(TAG, "handleSuccessQueryInAppProduct: " + jsonDetails);

        if (listener != null) listener.onQueryInAppSuccess(productDetails.getProductId(), jsonDetails);
    }

    /**
     * Consumes a one-time purchase so it can be bought again. productId is used only to tell the
     * listener which item was consumed; a failed consume produces no callback.
     */
    public void consumeProduct(String productId, String purchaseToken) {
        ConsumeParams consumeParams =
                ConsumeParams
                        .newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();

        // Named like the field, so the field is reached through this.listener inside the lambda.
        ConsumeResponseListener listener = (billingResult, outToken) -> {
            if (billingResult.getResponseCode() == 0) {
                if (this.listener != null) this.listener.onConsumedSucceed(productId);
            }
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Only logs the owned subscription purchases as JSON; nothing is returned or passed to the
     * listener.
     */
    public void copyPurchaseHistory() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            String jsonList = gson.toJson(list);
            Log.d(TAG, "copyPurchaseHistory: " + jsonList);
        });
    }

    /**
     * Clears the stored purchase, then asks for owned subscriptions. If the result is not OK or no
     * listener is set, nothing is reported and the stored purchase stays null.
     */
    public void fetchPurchase() {
        if (!billingClient.isReady()) {
            listener.onPurchaseFetched(null);
            return;
        }

        purchase = null;
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder().setProductType("subs").build();
        billingClient.queryPurchasesAsync(params, (billingResult, list) -> {
            if (billingResult.getResponseCode() == 0 && listener != null) {
                // This local shadows the field, so the null assignment below leaves the field
                // alone; the field was already cleared before the query.
                Purchase purchase;
                if (list.isEmpty()) {
                    purchase = null;
                    listener.onPurchaseFetched(null);
                } else {
                    // Only the first owned subscription is checked. If its first product is not
                    // PRODUCT_ID, the method returns with no callback and the current purchase
                    // stays null.
                    purchase = list.get(0);

                    String productId = purchase.getProducts().get(0);
                    if (!productId.equals(PRODUCT_ID)) return;

                    this.purchase = purchase;
                    // Both callbacks fire for an owned subscription, so a listener that grants
                    // access on purchase success also runs on every fetch.
                    listener.onPurchaseSuccess(purchase);
                    listener.onPurchaseFetched(purchase);
                }
            }
        });
    }

    /**
     * Prices the base plan alone, ignoring offers, from its first pricing phase. Returns null when
     * the plan is unknown or has no entry without an offer id. The result is a single JSON object
     * such as {"formattedPrice": "$4.99", "priceCurrencyCode": "USD", "billingPeriod": "P1M",
     * "priceAmountMicros": 4990000}.
     */
    public String getBasePrice(String basePlanId) {
        HashMap<String, ProductDetails.SubscriptionOfferDetails> baseOffers = subscriptionBasePlans.get(basePlanId);
        if (baseOffers == null) return null;

        // The base plan itself is stored without an offer id
        ProductDetails.SubscriptionOfferDetails offerDetails = baseOffers.get(null);
        if (offerDetails == null) return null;

        ProductDetails.PricingPhase pricingPhase = offerDetails.getPricingPhases().getPricingPhaseList().get(0);
        String formattedPrice = pricingPhase.getFormattedPrice();
        String billingPeriod = pricingPhase.getBillingPeriod();
        String currencyCode = pricingPhase.getPriceCurrencyCode();
        long priceAmountMicros = pricingPhase.getPriceAmountMicros();

        return String.format(
                Locale.getDefault(),
                "{\"formattedPrice\": \"%s\", \"priceCurrencyCode\": \"%s\", \"billingPeriod\": \"%s\", \"priceAmountMicros\": %d}",
                formattedPrice,
                currencyCode,
                billingPeriod,
                priceAmountMicros
        );
    }

    /**
     * These getters read the purchase stored by fetchPurchase and return null until one has been
     * found.
     */
    public String getCurrentPackageName() {
        return purchase != null ? purchase.getPackageName() : null;
    }

    public String getCurrentProductID() {
        // Only the first product of the purchase is reported.
        return purchase != null ? purchase.getProducts().get(0) : null;
    }

    public String getCurrentPurchaseToken() {
        return purchase != null ? purchase.getPurchaseToken() : null;
    }

    /**
     * Serialises the whole cached ProductDetails objects with Gson's reflection, not the trimmed
     * map used by handleSuccessQueryInAppProduct.
     */
    public String getInAppProductDetailsList() {
        return gson.toJson(inAppProductDetailsList);
    }

    public String getProductID() {
        return PRODUCT_ID;
    }

    /**
     * Returns a JSON array with one object per pricing phase of the offer picked by
     * getPossiblyOfferDetails; a free trial followed by a yearly price gives two elements. Returns
     * null when the base plan is unknown.
     */
    public String getSubscriptionPrice(String basePlanId) {
        ProductDetails.SubscriptionOfferDetails offerDetails = getPossiblyOfferDetails(basePlanId);
        if (offerDetails == null) return null;

        List<ProductDetails.PricingPhase> pricingPhases = offerDetails
                .getPricingPhases()
                .getPricingPhaseList();

        List<Object> formattedPriceList = new ArrayList<>();
        for (ProductDetails.PricingPhase pricingPhase : pricingPhases) {
            String formattedPrice = pricingPhase.getFormattedPrice();
            String billingPeriod = pricingPhase.getBillingPeriod();
            String currencyCode = pricingPhase.getPriceCurrencyCode();
            long priceAmountMicros = pricingPhase.getPriceAmountMicros();

            String monthlyPrice = null;
            // Only yearly phases get a monthly equivalent. For example, 119990000 micros is
            // 119.99, divided by 12 gives about 9.9992, which formats in USD as "$10.00".
            if ("P1Y".equalsIgnoreCase(billingPeriod)) {
                double monthlyAmount = (priceAmountMicros / 1_000_000.0) / 12.0;
                monthlyPrice = formatPrice(monthlyAmount, currencyCode);
            }

            // monthlyPrice is an empty string rather than null for non-yearly phases, so the key
            // is always present in each element.
            String jsonPrice = String.format(
                    Locale.getDefault(),
                    "{\"formattedPrice\": \"%s\", \"priceCurrencyCode\": \"%s\", \"billingPeriod\": \"%s\", \"priceAmountMicros\": %d, \"monthlyPrice\": \"%s\"}",
                    formattedPrice,
                    currencyCode,
                    billingPeriod,
                    priceAmountMicros,
                    monthlyPrice != null ? monthlyPrice : ""
            );


            // The hand-built string is parsed back into an object so the list serialises as a JSON
            // array of objects rather than an array of strings.
            formattedPriceList.add(gson.fromJson(jsonPrice, Object.class));
            Log.d(TAG, "getSubscriptionPrice: phase formatted price " + formattedPrice);
        }

        Log.d(TAG, "getSubscriptionPrice: " + gson.toJson(formattedPriceList));
        return gson.toJson(formattedPriceList);
    }

    /**
     * True once a successful subscription query has recorded at least one base plan; the map is
     * never cleared.
     */
    public boolean isAvailableProduct() {
        return !subscriptionBasePlans.isEmpty();
    }

    /**
     * Reflects only the last fetchPurchase result, not purchases completed through
     * onPurchasesUpdated since then.
     */
    public boolean isSubscribed() {
        return purchase != null;
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        // Receives the result of every billing flow. OK hands each purchase to handlePurchase; a
        // user cancel has its own callback; every other code becomes a failure message, and
        // unknown codes include the code and debug message.
        switch (billingResult.getResponseCode()) {
            case BillingResponseCode.OK:
                if (list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    // An OK result with a null list is treated as a failed purchase.
                    if (listener != null) listener.onPurchaseFailed("Pembelian gagal: tidak ada item yang ditemukan.");
                }
                break;
            case BillingResponseCode.USER_CANCELED:
                if (listener != null) listener.onPurchaseCancel();
                break;
            case BillingResponseCode.ITEM_ALREADY_OWNED:
                if (listener != null) listener.onPurchaseFailed("Item sudah dimiliki.");
                break;
            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                if (listener != null) listener.onPurchaseFailed("Fitur pembelian tidak didukung.");
                break;
            case BillingResponseCode.SERVICE_DISCONNECTED:
                if (listener != null) listener.onPurchaseFailed("Terputus dari layanan. Coba lagi nanti.");
                break;
            case BillingResponseCode.SERVICE_UNAVAILABLE:
                if (listener != null) listener.onPurchaseFailed("Layanan tidak tersedia. Coba lagi nanti.");
                break;
            case BillingResponseCode.BILLING_UNAVAILABLE:
                if (listener != null) listener.onPurchaseFailed("Fitur pembelian tidak didukung di perangkat ini.");
                break;
            case BillingResponseCode.ITEM_UNAVAILABLE:
                if (listener != null) listener.onPurchaseFailed("Item tidak tersedia untuk dibeli.");
                break;
            case BillingResponseCode.DEVELOPER_ERROR:
                if (listener != null) listener.onPurchaseFailed("Terjadi kesalahan pengembang. Coba lagi atau hubungi dukungan.");
                break;
            case BillingResponseCode.ERROR:
                if (listener != null) listener.onPurchaseFailed("Terjadi kesalahan tak terduga. Coba lagi nanti.");
                break;
            default:
                if (listener != null) listener.onPurchaseFailed("Kode kesalahan tidak dikenal: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                break;
        }
    }

    /**
     * Searches only products already cached by queryInAppProduct; an id that was never queried
     * successfully launches nothing, and no callback reports it.
     */
    public void purchaseInAppProduct(String productId) {
        for (ProductDetails productDetails : inAppProductDetailsList) {
            String id = productDetails.getProductId();
            if (id.equals(productId)) {
                launchBillingFlow(productDetails);
                break;
            }
        }
    }

    /**
     * Both guards return silently: before the subscription query succeeds, or for an unknown base
     * plan, no flow starts and the listener hears nothing.
     */
    public void purchaseSubscription(String basePlanId) {
        if (subscriptionProductDetails == null) return;
        if (!subscriptionBasePlans.containsKey(basePlanId)) return;

        ProductDetails.SubscriptionOfferDetails offerDetails = getPossiblyOfferDetails(basePlanId);
        if (offerDetails != null) launchBillingFlow(offerDetails.getOfferToken());
    }

    /**
     * Called once setup succeeds, and callable again to refresh; only the first returned product
     * is used, and its offers are merged into the existing map.
     */
    public void queryAvailableProducts() {
        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.from(
                QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(PRODUCT_ID)
                        .setProductType("subs")
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == 0 && productDetailsList != null && !productDetailsList.isEmpty()) {
                subscriptionProductDetails = productDetailsList.get(0);
                // For a subscription product this list holds every base plan and offer the user is
                // eligible for, each passed to handleSubscriptionOfferDetails.
                for (ProductDetails.SubscriptionOfferDetails offerDetails : subscriptionProductDetails.getSubscriptionOfferDetails()) {
                    handleSubscriptionOfferDetails(offerDetails);
                }

                if (listener != null) listener.onQuerySuccess();
            } else {
                if (listener != null) listener.onQueryFailure("Failed to fetch products: " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Serves a cached product without a network call. Otherwise it queries Play and caches the
     * result only if it has one-time offer details. A failed or empty query gives the listener no
     * callback.
     */
    public void queryInAppProduct(String productId) {
        if (!inAppProductDetailsList.isEmpty()) {
            for (ProductDetails productDetails : inAppProductDetailsList) {
                if (productDetails == null) continue;
                String id = productDetails.getProductId();
                if (id.equals(productId)) {
                    handleSuccessQueryInAppProduct(productDetails);
                    return;
                }
            }
        }

        ImmutableList<QueryProductDetailsParams.Product> productList = ImmutableList.from(
                QueryProductDetailsParams.Product
                        .newBuilder()
                        .setProductId(productId)
                        .setProductType("inapp")
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder().setProductList(productList).build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            if (billingResult.getResponseCode() == 0 && !productDetailsList.isEmpty()) {
                ProductDetails productDetails = productDetailsList.get(0);
                if (productDetails.getOneTimePurchaseOfferDetails() != null) {
                    inAppProductDetailsList.add(productDetails);
                    handleSuccessQueryInAppProduct(productDetails);
                }
            }
        });
    }

    /**
     * Replaces any previous listener; passing null silences most callbacks.
     */
    public void setListener(PurchaseListener listener) {
        this.listener = listener;
    }
}
