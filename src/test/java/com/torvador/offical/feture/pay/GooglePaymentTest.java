/*
 * Tests GooglePayment's in-app billing flow with UnpaidBillingService bound as the billing
 * service. init sets up the helper and consumes purchases already owned. pay launches the purchase
 * through an IntentSender with request code 10059. The activity result sends PaymentSuccess, with
 * purchase data and signature, or PaymentError to Unity, and a successful purchase is then
 * consumed. When setup fails the static helper stays null, pay launches nothing, and a later init
 * tries again.
 */
package com.torvador.offical.feture.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.UnpaidBillingService;
import com.torvador.offical.TestSupport;
import com.torvador.offical.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GooglePaymentTest {
    /**
     * Purchase data for product gem with token t9, returned as the result's INAPP_PURCHASE_DATA.
     */
    static final String JSON = "{\"productId\":\"gem\",\"purchaseToken\":\"t9\"}";
    UnityPlayerActivity activity;
    UnpaidBillingService billing = new UnpaidBillingService(RuntimeEnvironment.getApplication());
    Field payment;

    @Before
    public void reset() throws Exception {
        // PAYMENT is GooglePayment's static helper; nulling it before each test keeps an earlier
        // test's helper out.
        payment = GooglePayment.class.getDeclaredField("PAYMENT");
        payment.setAccessible(true);
        payment.set(null, null);
        activity = TestSupport.start().get();
    }

    void bind() {
        // Binding the billing intent aimed at the vending package resolves to the local billing
        // service; without this, setup fails.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "Billing"), billing);
    }

    static void await(String tag, String text) throws Exception {
        // Setup and consumption finish off the calling thread, so the log is polled with a bound
        // of 200.
        TestSupport.await(200, () -> logged(tag, text));
    }

    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(l -> l.msg.contains(text));
    }

    void result(int resultCode, Intent data) {
        // 10059 is the purchase request code asserted on the intent sender.
        shadowOf(activity).callOnActivityResult(10059, resultCode, data);
    }

    @Test
    public void initConsumesLeftoversThenPaysAndConsumes() throws Exception {
        bind();
        // A purchase left from before, which init consumes.
        billing.addOwnedPurchase("{\"productId\":\"old\",\"purchaseToken\":\"t1\"}", "s1");
        GooglePayment.init();
        await("GooglePayment", "onConsumeMultiFinished success: {\"productId\":\"old\"");
        GooglePayment.pay("gem", "r123");
        assertEquals(10059, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        result(Activity.RESULT_CANCELED, null);
        assertTrue(TestSupport.unity().contains("Firefly.PaymentError(Purchase canceled.)"));
        GooglePayment.pay("gem", "r124");
        // Owned before the result arrives, so the consume that follows success finds it.
        billing.addOwnedPurchase(JSON, "sig");
        result(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", JSON).putExtra("INAPP_DATA_SIGNATURE", "sig"));
        assertTrue(TestSupport.unity().contains("Firefly.PaymentSuccess(" + JSON + "|sig)"));
        await("GooglePayment", "onConsumeFinished success: " + JSON);
        // Nothing stays owned after consumption.
        assertTrue(billing.getPurchases(3, "", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
    }

    @Test
    public void failedSetupLeavesNoHelperAndInitRetries() throws Exception {
        GooglePayment.init();
        // With nothing bound, setup fails with response 3.
        await("GooglePayment", "Google play init fail.Billing unavailable.,3");
        assertNull(payment.get(null));
        GooglePayment.pay("gem", "r1");
        // Without a helper, pay launches nothing.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        bind();
        GooglePayment.init();
        await("GooglePayment", "Google play init success.");
    }

    @Test
    public void purchaseFailures() throws Exception {
        bind();
        GooglePayment.init();
        // Waits until init's consume pass ends, so the helper is free to start a purchase.
        await("IabHelper", "Ending consume");
        GooglePayment.pay("gem", "r1");
        // A second pay while the first is pending is refused and only logged.
        GooglePayment.pay("gem", "r2");
        assertTrue(logged("GooglePayment", "launchPurchaseFlow fail: Can't start launchPurchaseFlow because launchPurchaseFlow is in progress."));
        // Response code 6 in the result is reported as Purchase failed.
        result(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 6));
        assertTrue(TestSupport.unity().contains("Firefly.PaymentError(Purchase failed.)"));
        // Owning gem already makes the next purchase fail with response 7.
        billing.addOwnedPurchase(JSON, "sig");
        GooglePayment.pay("gem", "r3");
        await("GooglePayment", "onIabPurchaseFinished fail.IabResult: Unable to buy item gem. (response 7)");
        assertTrue(TestSupport.unity().contains("Firefly.PaymentError(Unable to buy item gem.)"));
    }
}
