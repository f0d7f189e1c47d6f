/*
 * Tests BillingActivity's Google in-app flow against StandInBillingService and a local AppServer.
 * bindStandIn registers and binds the service in the package manager, start builds the activity
 * with a product id, and deliverBuyResult hands the service's last buy answer back through
 * onActivityResult. Outcomes are read from the "HandaIabManager" log, from default
 * SharedPreferences and from the server's inapp.pay.verify requests. A null product id makes the
 * activity ask whether to resend a saved payment, which the last test answers three times.
 */
package tordalix.app.libs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordalix.app.libs.DialogWaits.waitFor;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.android.vending.billing.StandInBillingService;
import com.global.videochat.R;

import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    /**
     * A new server per test, stopped in tearDown, so request lists never carry over.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The service's answers and results are static, so they are cleared before each test.
        StandInBillingService.reset();
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void purchaseThroughPlayStoreEndsUnpaid() throws Exception {
        bindStandIn();
        BillingActivity activity = start("item1");
        // The buy request starts only after the inventory query, so its result can't be delivered
        // before this log line.
        waitFor(() -> logged("Query inventory was successful."));
        deliverBuyResult(activity);
        assertTrue(logged("Error purchasing: IabResult: User canceled."));
        // One unbound connection shows that the activity released its billing service binding.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        // Gives a request sent by mistake time to arrive before the server is checked for none.
        settle();
        assertFalse(prefs().getBoolean("exist_payment_info", false));
        assertTrue(verifyRequests().isEmpty());
    }

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsBought() {
        // Without bindStandIn no billing service resolves, so setup fails and no purchase intent
        // is ever launched.
        BillingActivity activity = start("item1");
        assertTrue(logged("Problem setting up in-app billing."));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    /** MyApplication carries no public key, so neither an owned item nor a paid buy passes the check. */
    @Test
    public void signatureCheckRefusesEveryPurchaseWithShippedSettings() throws Exception {
        bindStandIn();
        // The owned item and the paid answer carry the same fixed signature string, and both fail
        // verification.
        StandInBillingService.addOwnedPurchase(purchase("item0", "t0"), "c2lnbmF0dXJl");
        StandInBillingService.answerNextBuyPaid(purchase("item1", "t1"), "c2lnbmF0dXJl");
        deliverBuyResult(start("item1"));
        assertTrue(logged("Signature verification failed for sku item1"));
        waitFor(() -> logged("Query inventory was successful."));
        assertTrue(logged("Purchase signature verification FAILED. Not adding item."));
        settle();
        assertFalse(prefs().getBoolean("exist_payment_info", false));
        assertTrue(verifyRequests().isEmpty());
    }

    @Test
    public void savedPaymentIsSentAgainOnlyWhenAskedAndClearedOnlyWhenAccepted() throws Exception {
        // "params" lists extra keys whose values are stored under those keys; here mem_no = "1" is
        // sent with the retry.
        prefs().edit().putBoolean("exist_payment_info", true).putString("signed_data", "{\"productId\":\"item1\"}")
                .putString("signature", "c2ln").putStringSet("params", Set.of("mem_no")).putString("mem_no", "1")
                .commit();
        // Cancel sends nothing, which is why only two verify requests are counted at the end.
        answerQuestion(R.id.btnCancel);
        answerQuestion(R.id.btnOk);
        // The server refuses the first retry, so a message is shown and the saved flag stays set.
        waitFor(() -> shownMessage("결제가 확인되지 않았습니다.") != null);
        assertTrue(prefs().getBoolean("exist_payment_info", false));
        server.acceptPayments(true);
        answerQuestion(R.id.btnOk);
        // The flag is cleared only after the server accepts; signed_data is emptied to "".
        waitFor(() -> !prefs().getBoolean("exist_payment_info", true));
        assertEquals("", prefs().getString("signed_data", null));
        List<AppServer.Request> sent = verifyRequests();
        assertEquals(2, sent.size());
        // Index 1 is the accepted retry; yn_retry "Y" marks it as a resend.
        assertEquals("Y", sent.get(1).params().get("yn_retry"));
        assertEquals("{\"productId\":\"item1\"}", sent.get(1).params().get("signed_data"));
        assertEquals("c2ln", sent.get(1).params().get("signature"));
        assertEquals("1", sent.get(1).params().get("mem_no"));
    }

    /**
     * Each call builds a new activity with a null product id, which shows the resend question
     * instead of starting a purchase.
     */
    private void answerQuestion(int button) {
        start(null);
        Dialog question = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) question.findViewById(R.id.txtMsg)).getText().toString().contains("재지급 요청"));
        question.findViewById(button).performClick();
    }

    private List<AppServer.Request> verifyRequests() {
        return server.requests().stream().filter(r -> r.method().equals("inapp.pay.verify"))
                .collect(Collectors.toList());
    }

    /**
     * The service is registered in the com.android.vending package with the billing BIND action,
     * so an intent for that action resolves; binding it returns the binder of a service already
     * set up here.
     */
    private static void bindStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending", StandInBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(StandInBillingService.class).onBind(null));
    }

    /**
     * The product id may be null, and answerQuestion relies on that.
     */
    static BillingActivity start(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        return Robolectric.buildActivity(BillingActivity.class, intent.putExtra("product_id", productId)).setup().get();
    }

    private static void deliverBuyResult(BillingActivity activity) {
        // Uses the request code of the activity's last intent-sender launch, so the activity
        // matches the result to its purchase request.
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                StandInBillingService.lastBuyResultCode(), StandInBillingService.lastBuyResultData());
    }

    /**
     * Builds the minimal purchase JSON with only productId and purchaseToken, with no escaping of
     * its arguments.
     */
    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Searches every dialog shown so far for an exact txtMsg match, skipping dialogs without that
     * view; returns null if none matches.
     */
    static Dialog shownMessage(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(R.id.txtMsg);
            if (message != null && message.getText().toString().equals(text)) {
                return dialog;
            }
        }
        return null;
    }

    static boolean logged(String text) {
        // Substring match against all entries of that tag so far.
        return ShadowLog.getLogsForTag("HandaIabManager").stream().anyMatch(item -> item.msg.contains(text));
    }


    /** Lets a request that should not have been sent reach the server if it was. */
    static void settle() throws InterruptedException {
        // waitFor idles the looper in 20 ms steps until 500 ms of wall time pass, so both
        // background threads and posted callbacks get to run.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
