/*
 * Tests subscription purchases started from the web app's /mobile-app/purchase link against
 * PlayStoreStandIn. Before each test the store lists sharegene_premium with two base plans. Its
 * checkout is replaced to record product/basePlan/account in flows and to reply according to
 * answer. After each test the store is cleared so its catalogue and checkout don't leak into other
 * tests. buy opens the link and idles the main looper, because the billing client posts its
 * results to the main thread.
 */
package com.ralvalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PlayStoreStandIn;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class PurchaseTest extends BrowserTestCase {
    private final List<String> flows = new ArrayList<>();
    /**
     * Null means the store's default unpaid outcome.
     */
    private BillingResult answer;

    @Before
    public void playTheStore() {
        PlayStoreStandIn.list("sharegene_premium", "premium-monthly", "premium-yearly");
        // Only the tests make a checkout paid or failed: the store itself answers unpaid.
        PlayStoreStandIn.checkout = (product, basePlan, account, purchases) -> {
            flows.add(product + "/" + basePlan + "/" + account);
            if (answer == null) {
                return PlayStoreStandIn.UNPAID.answer(product, basePlan, account, purchases);
            }
            if (answer.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Only an OK answer carries a purchase; any other code leaves the list empty,
                // which the client reports as null purchases.
                purchases.add(new Purchase(Purchase.PurchaseState.PURCHASED));
            }
            return answer;
        };
    }

    @After
    public void closeTheStore() {
        PlayStoreStandIn.clear();
    }

    private void buy(String productName) {
        // subscriptionId reaches checkout as the account, as the recorded flows show with sub42.
        assertTrue(open(appUrl + "/mobile-app/purchase?subscriptionId=sub42&productName=" + productName));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void anUnpaidFlowForTheMappedPlanLeavesThePage() {
        start();
        String home = loaded();
        buy("Yearly");
        // Yearly maps to the premium-yearly base plan.
        assertEquals(List.of("sharegene_premium/premium-yearly/sub42"), flows);
        assertEquals(home, loaded());
        // An unpaid flow leaves the loaded page unchanged and shows no toast.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void aPaidFlowLoadsPurchaseInProgress() {
        // Set before start so the checkout already answers paid on the first flow.
        answer = new BillingResult(BillingClient.BillingResponseCode.OK);
        start();
        buy("Monthly");
        assertEquals(List.of("sharegene_premium/premium-monthly/sub42"), flows);
        assertEquals(appUrl + "/purchase/in-progress", loaded());
    }

    @Test
    public void aFailedFlowShowsTheBillingErrorWithItsCode() {
        answer = new BillingResult(6);
        start();
        buy("Monthly");
        // The toast shows the raw response code, here 6.
        assertEquals("Billing error: 6", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noFlowStartsBeforeBillingIsReadyOrForAnUnmappedProduct() {
        start();
        // Weekly maps to no base plan, so no flow starts and nothing is shown.
        buy("Weekly");
        assertNull(ShadowToast.getLatestToast());

        // With the catalogue cleared, the product query finds nothing, so billing never becomes
        // ready and Monthly is refused with a toast.
        PlayStoreStandIn.clear();
        start();
        buy("Monthly");
        assertEquals("Billing unavailable", ShadowToast.getTextOfLatestToast());
        assertTrue(flows.isEmpty());
    }
}
