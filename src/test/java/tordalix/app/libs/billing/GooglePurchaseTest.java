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

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import server.AppServer;
import tordalix.app.libs.App;
import tordalix.app.libs.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class GooglePurchaseTest {
    /** A test-only RSA key pair: the public key (X.509, base64) and the private exponent. */
    static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCJxFCzyn9R8ov7qnLy9vaYYbT+Mj7hgC5CX/CvinhcpjvXPh4FYAqVMv/swfOtlZCPyNoxmJQuYiFPI5d1vwxoPgij8V4syviMug/S9UAQjv6ZOY2RmO4mH4PKEgB1t3Y1JukX9ohuaZe6Eom14KGtuJxnhHTC35hDMC3wip82MwIDAQAB";
    static final String PRIVATE_EXPONENT = "JBzEtsw+4aE9lmOQrCWWcE00X2mWWA/8kEOL2MfoUwj0KLDMt8X8IC31Lf+NO5Q4B6izoUqIlTv91TvUKPZCbvIkCAQZSwatpkdxMIggeLqiiDRvZxNf16C5SQPob/uHPdco3KC3qh3Rif9GoTeil8YNeIcXOH0HLY3dy9CpfHE=";

    /** MyApplication's settings plus the test key and two licence items. */
    @AppSettings(config = R.xml.app_config, appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o",
            extraKey = "", buildType = "release", market = "google", senderId = "YOUR_SENDER_ID",
            host = "www.app-server.example", apiPath = "/office/api.php", keyResourceId = R.raw.rsa_public_key,
            publicKey = PUBLIC_KEY, licenseKeys = {"lic.a", "lic.b"})
    public static class KeyedApp extends App {
    }

    private AppServer server;

    @Before
    public void setUp() throws Exception {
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
        waitFor(() -> logged("Query inventory was successful."));
        deliverBuyResult(activity);
        assertTrue(logged("Error purchasing: IabResult: User canceled."));
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
        settle();
        assertFalse(prefs().getBoolean("exist_payment_info", false));
        assertTrue(verifyRequests().isEmpty());
    }

    @Test
    public void withoutBillingServiceSetupFailsAndNothingIsBought() {
        BillingActivity activity = start("item1");
        assertTrue(logged("Problem setting up in-app billing."));
        assertNull(shadowOf(activity).getLastIntentSenderRequest());
        assertNull(StandInBillingService.lastBuyResultData());
    }

    /** MyApplication carries no public key, so even a correctly signed purchase is refused. */
    @Test
    public void signatureCheckRefusesEveryPurchaseWithShippedSettings() throws Exception {
        bindStandIn();
        String data = purchase("item1", "t1");
        StandInBillingService.answerNextBuyPaid(data, sign(data));
        deliverBuyResult(start("item1"));
        assertTrue(logged("Signature verification failed for sku item1"));
        settle();
        assertFalse(prefs().getBoolean("exist_payment_info", false));
        assertTrue(verifyRequests().isEmpty());
    }

    @Test
    @Config(application = KeyedApp.class)
    public void withTheRightKeySignedItemsAreConsumedAndSentForVerification() throws Exception {
        bindStandIn();
        String owned = purchase("lic.b", "good");
        StandInBillingService.addOwnedPurchase(purchase("lic.a", "bad"), sign(owned));
        StandInBillingService.addOwnedPurchase(owned, sign(owned));
        String bought = purchase("lic.a", "buy");
        StandInBillingService.answerNextBuyPaid(bought, sign(bought));
        deliverBuyResult(start("lic.a"));
        waitFor(() -> StandInBillingService.consumedTokens().containsAll(List.of("good", "buy")));
        waitFor(() -> shownMessage("payment not verified") != null);
        assertFalse(StandInBillingService.consumedTokens().contains("bad"));
        AppServer.Request sent = verifyRequests().get(0);
        assertEquals(bought, sent.params().get("signed_data"));
        assertEquals(sign(bought), sent.params().get("signature"));
        assertTrue(prefs().getBoolean("exist_payment_info", false));
        assertEquals(bought, prefs().getString("signed_data", null));
    }

    @Test
    public void savedPaymentIsSentAgainOnlyWhenAskedAndClearedOnlyWhenAccepted() throws Exception {
        prefs().edit().putBoolean("exist_payment_info", true).putString("signed_data", "{\"productId\":\"item1\"}")
                .putString("signature", "c2ln").putStringSet("params", Set.of("mem_no")).putString("mem_no", "1")
                .commit();
        answerQuestion(R.id.btnCancel);
        answerQuestion(R.id.btnOk);
        waitFor(() -> shownMessage("payment not verified") != null);
        assertTrue(prefs().getBoolean("exist_payment_info", false));
        server.acceptPayments(true);
        answerQuestion(R.id.btnOk);
        waitFor(() -> !prefs().getBoolean("exist_payment_info", true));
        assertEquals("", prefs().getString("signed_data", null));
        List<AppServer.Request> sent = verifyRequests();
        assertEquals(2, sent.size());
        assertEquals("Y", sent.get(1).params().get("yn_retry"));
        assertEquals("{\"productId\":\"item1\"}", sent.get(1).params().get("signed_data"));
        assertEquals("c2ln", sent.get(1).params().get("signature"));
        assertEquals("1", sent.get(1).params().get("mem_no"));
    }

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

    private static void bindStandIn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName("com.android.vending", StandInBillingService.class.getName());
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(name);
        shadowOf(app.getPackageManager()).addIntentFilterForService(name,
                new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
        shadowOf(app).setComponentNameAndServiceForBindService(name,
                Robolectric.setupService(StandInBillingService.class).onBind(null));
    }

    static BillingActivity start(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class);
        return Robolectric.buildActivity(BillingActivity.class, intent.putExtra("product_id", productId)).setup().get();
    }

    private static void deliverBuyResult(BillingActivity activity) {
        activity.onActivityResult(shadowOf(activity).getLastIntentSenderRequest().requestCode,
                StandInBillingService.lastBuyResultCode(), StandInBillingService.lastBuyResultData());
    }

    private static String purchase(String sku, String token) {
        return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"" + token + "\"}";
    }

    private static String sign(String data) throws Exception {
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        RSAPublicKey pub = (RSAPublicKey) rsa.generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PUBLIC_KEY)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(rsa.generatePrivate(new RSAPrivateKeySpec(pub.getModulus(),
                new BigInteger(1, Base64.getDecoder().decode(PRIVATE_EXPONENT)))));
        signature.update(data.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(signature.sign());
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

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
        return ShadowLog.getLogsForTag("HandaIabManager").stream().anyMatch(item -> item.msg.contains(text));
    }


    /** Lets a request that should not have been sent reach the server if it was. */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() >= end);
    }
}
