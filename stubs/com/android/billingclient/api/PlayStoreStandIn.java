/*
 * Stand-in for the Google Play store behind the billing client. Whoever plays the store (a test, a run)
 * lists its subscriptions and their base plans; each base plan is offered under a token of the store's.
 * Its checkout answers unpaid (USER_CANCELED, no purchase); only a test may set another checkout.
 */
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class PlayStoreStandIn {
    /** Answers a purchase of a product's base plan for an account, adding what was bought to purchases. */
    public interface Checkout {
        BillingResult answer(String productId, String basePlanId, String accountId, List<Purchase> purchases);
    }

    public static final Checkout UNPAID =
            (productId, basePlanId, accountId, purchases) -> new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED);

    public static volatile Checkout checkout = UNPAID;

    private static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<>();
    private static final Map<String, String[]> offers = new ConcurrentHashMap<>();

    private PlayStoreStandIn() {
    }

    public static void list(String productId, String... basePlanIds) {
        List<ProductDetails.SubscriptionOfferDetails> plans = new ArrayList<>();
        for (String basePlanId : basePlanIds) {
            String offerToken = UUID.randomUUID().toString();
            offers.put(offerToken, new String[]{productId, basePlanId});
            plans.add(new ProductDetails.SubscriptionOfferDetails(basePlanId, offerToken));
        }
        catalogue.put(productId, new ProductDetails(plans));
    }

    public static void clear() {
        catalogue.clear();
        offers.clear();
        checkout = UNPAID;
    }

    static ProductDetails details(String productId, String productType) {
        return BillingClient.ProductType.SUBS.equals(productType) ? catalogue.get(productId) : null;
    }

    static BillingResult checkout(BillingFlowParams params, List<Purchase> purchases) {
        String[] offer = params.productDetailsParamsList.isEmpty() ? null
                : offers.get(params.productDetailsParamsList.get(0).offerToken);
        if (offer == null) {
            return new BillingResult(BillingClient.BillingResponseCode.DEVELOPER_ERROR);
        }
        return checkout.answer(offer[0], offer[1], params.obfuscatedAccountId, purchases);
    }
}
