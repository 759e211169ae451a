/*
 * Drives a Play subscription purchase. The constructor reads PurchaseConfig and, when it is
 * available, connects a BillingClient. Once setup succeeds, queryProducts fetches the
 * subscription's ProductDetails, with delayed retries, and marks the processor ready. process then
 * maps an internal item id to a base plan offer and launches the billing flow for the given user,
 * and purchasesUpdatedListener reports the outcome to the PurchaseResultListener. The steps share
 * the fetched product, the readiness flag polled through isPaymentsProcessorReady, and
 * isPaymentInitialised, which links a launch to its result.
 */
package com.ralvalor;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PurchaseProcessor {
    private final Activity parent;

    /**
     * Set just before a billing flow launches and cleared on the first purchased item, so
     * onSuccess fires once per process call and not for purchases this object did not start.
     */
    private Boolean isPaymentInitialised = false;

    // Callback for payment result
    private PurchaseResultListener resultListener;

    // Payment processor
    private BillingClient billingClient;

    private BillingClientStateListener billingClientStateListener;

    private Boolean isPaymentsProcessorReady = false;

    private ProductDetails product;

    // Purchase configuration
    private final PurchaseConfig purchaseConfig;

    /**
     * Field initializers run before this body, so purchasesUpdatedListener is already set when it
     * is passed to the billing client builder.
     */
    public PurchaseProcessor(Activity parent, PurchaseResultListener resultListener) {
        this.parent = parent;

        this.resultListener = resultListener;
        purchaseConfig = new PurchaseConfig(parent);

        // Without a usable config, no billing client is built or connected, and
        // isPaymentsProcessorReady stays false.
        if (!purchaseConfig.isAvailable()) {
            return;
        }

        PendingPurchasesParams pendingPurchasesParams = PendingPurchasesParams.newBuilder()
                .enablePrepaidPlans()
                .enableOneTimeProducts()
                .build();

        // Configure Google Play
        billingClient = BillingClient.newBuilder(parent)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases(pendingPurchasesParams)
                .build();

        billingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Only a successful setup starts the product query; this listener does not retry a
                // failed setup.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProducts(1);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Reconnects with the same listener, so a successful reconnect runs the product
                // query again, which returns at once if the product is already fetched.
                billingClient.startConnection(this);
            }
        };

        billingClient.startConnection(billingClientStateListener);
    }


    private void queryProducts(int retry) {
        if (product != null) {
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        productList.add(
                QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(purchaseConfig.getGooglePlaySubscriptionName())
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build()
        );

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(ImmutableList.copyOf(productList))
                        .build();

        billingClient.queryProductDetailsAsync(queryProductDetailsParams,
                (billingResult, productDetailsResult) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Takes only the first ProductDetails, since the query names a single
                        // product id.
                        product = productDetailsResult.getProductDetailsList().get(0);
                        isPaymentsProcessorReady = true;
                    } else {
                        // The first call uses retry 1. After failures, retries 2 to 5 wait 5, 10,
                        // 15 and 20 seconds, and a failure at retry 5 stops, so at most five
                        // queries run.
                        if (retry >= 5) {
                            return;
                        }

                        ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
                        scheduler.schedule(() -> {
                            queryProducts(retry + 1);
                        }, 5 * retry, TimeUnit.SECONDS);

                        // shutdown still lets the already scheduled task run, then lets the single
                        // thread end instead of staying alive.
                        scheduler.shutdown();
                    }
                });
    }


    public void process(String userId, String itemId) {
        // An unknown item id returns silently, without calling the listener.
        String googlePlaySubscriptionPlanId = purchaseConfig.getGooglePlaySubscriptionPlanName(itemId);
        if (googlePlaySubscriptionPlanId == null) {
            return;
        }

        ProductDetails.SubscriptionOfferDetails planDetails = null;

        // Compares the configured base plan id with each offer of the fetched subscription; the
        // first match wins, and no match also returns silently.
        for (ProductDetails.SubscriptionOfferDetails p : product.getSubscriptionOfferDetails()) {
            if (p.getBasePlanId().equals(googlePlaySubscriptionPlanId)) {
                planDetails = p;
                break;
            }
        }

        if (planDetails == null) {
            return;
        }

        String offerToken = planDetails.getOfferToken();

        // Create the billing flow.
        ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(product)
                                .setOfferToken(offerToken)
                                .build()
                );

        BillingFlowParams billingFlowParams =
                BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(userId)
                        .build();

        // Set before the launch, so a result arriving right after it is already recognised.
        isPaymentInitialised = true;

        // Launch billing flow
        billingClient.launchBillingFlow(parent, billingFlowParams);
    }

    // Google Play Billing callback
    private PurchasesUpdatedListener purchasesUpdatedListener = ((billingResult, purchases) -> {

        // An OK result with a null purchase list skips this branch and reaches the final else,
        // which reports the OK code through onError.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {

            // Several purchased items in one update still give a single onSuccess, because the
            // flag clears on the first; pending purchases give no callback at all.
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && isPaymentInitialised) {
                    isPaymentInitialised = false;
                    resultListener.onSuccess();
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            resultListener.onCancel();
        } else {
            resultListener.onError(billingResult.getResponseCode());
        }
    });

    public boolean isPaymentsProcessorReady() {
        return isPaymentsProcessorReady;
    }
}
