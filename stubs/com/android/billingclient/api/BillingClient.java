// Stand-in for the Play Billing Library (a billing service is not rebuilt here).
// The store works on its own data: a catalogue that is empty until a test's own call fills it, and the
// purchases of one signed-in user, who owns nothing at first. It answers unpaid: the user leaves the billing
// flow without paying. Answers arrive posted to the main looper, as the library's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    public interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int FEATURE_NOT_SUPPORTED = -2;
        int OK = 0;
        int USER_CANCELED = 1;
        int SERVICE_UNAVAILABLE = 2;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private static final List<ProductDetails> catalogue = new ArrayList<>();

    /** The user at the billing flow: the purchase they pay for, or null as they leave it unpaid. */
    interface User {
        Purchase pay(Context context, ProductDetails product);
    }

    static final User UNPAID = (context, product) -> null;
    static User user = UNPAID;

    /** For tests only: what the store sells. */
    public static void setCatalogue(ProductDetails... products) {
        catalogue.clear();
        catalogue.addAll(Arrays.asList(products));
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private final List<Purchase> owned = new ArrayList<>();
    private boolean ready = false;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Ignores the params and records nothing, where the library's build() throws unless
         * pending purchases were enabled.
         */
        public Builder enablePendingPurchases(PendingPurchasesParams params) {
            return this;
        }

        /**
         * Builds without a listener too, where the library's build() throws.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static BillingResult result(int code) {
        return new BillingResult(code, code == BillingResponseCode.OK ? "" : "Response code " + code);
    }

    /**
     * Always succeeds on a later main-looper turn with no service behind it, so setup never
     * reports an error and onBillingServiceDisconnected is never called, unlike the library.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            Log.d("BillingClient", "billing setup finished: connected");
            stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> found = new ArrayList<>();
        for (ProductDetails product : catalogue) {
            for (QueryProductDetailsParams.Product wanted : params.productList) {
                if (wanted.productId.equals(product.getProductId()) && wanted.productType.equals(product.getProductType())) {
                    found.add(product);
                }
            }
        }
        post(() -> responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> found = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                found.add(purchase);
            }
        }
        post(() -> responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), found));
    }

    /**
     * Shows no billing screen: the activity is ignored, only the first product is read, and the
     * outcome reaches the builder's listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails product = params.productDetailsParamsList.get(0).productDetails;
        for (Purchase purchase : owned) {
            if (purchase.getProducts().contains(product.getProductId())) {
                post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.ITEM_ALREADY_OWNED), null));
                return result(BillingResponseCode.OK);
            }
        }
        Purchase purchase = user.pay(context, product);
        if (purchase == null) {
            post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null));
            return result(BillingResponseCode.OK);
        }
        owned.add(purchase);
        post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK), Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (int i = 0; i < owned.size(); i++) {
            if (owned.get(i).getPurchaseToken().equals(params.purchaseToken)) {
                owned.set(i, owned.get(i).acknowledge());
                code = BillingResponseCode.OK;
            }
        }
        BillingResult billingResult = result(code);
        post(() -> responseListener.onAcknowledgePurchaseResponse(billingResult));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        BillingResult billingResult = result(consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
        post(() -> responseListener.onConsumeResponse(billingResult, params.purchaseToken));
    }
}
