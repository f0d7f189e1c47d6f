/*
 * Tests BillingActivity's T store purchase path through IapPlugin, switching markets and build
 * types with DebugApp and ReleaseApp via @Config. IapPlugin is reset before each test; it records
 * the mode and request parameters it was given and answers paid only when told to. Results are
 * read from IapPlugin's records, the shared "HandaIabManager" log and the server's
 * tstore.inapp.pay.verify requests. The helper methods come from GooglePurchaseTest.
 */
package tordalix.app.libs.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tordalix.app.libs.billing.GooglePurchaseTest.logged;
import static tordalix.app.libs.billing.GooglePurchaseTest.settle;
import static tordalix.app.libs.billing.GooglePurchaseTest.shownMessage;
import static tordalix.app.libs.billing.GooglePurchaseTest.start;
import static tordalix.app.libs.DialogWaits.waitFor;

import android.content.Intent;

import com.global.videochat.R;
import com.skplanet.dodo.IapPlugin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import server.AppServer;
import tordalix.app.libs.App;
import tordalix.app.libs.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class TStorePurchaseTest {
    /** MyApplication's settings with market "tstore", a debug build and an app id. */
    @AppSettings(config = R.xml.app_config, appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o",
            extraKey = "", buildType = "debug", market = "tstore", senderId = "YOUR_SENDER_ID",
            host = "www.app-server.example", apiPath = "/office/api.php", keyResourceId = R.raw.rsa_public_key,
            appId = "APP0001")
    public static class DebugApp extends App {
    }

    /** The same with a release build. */
    @AppSettings(config = R.xml.app_config, appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o",
            extraKey = "", buildType = "release", market = "tstore", senderId = "YOUR_SENDER_ID",
            host = "www.app-server.example", apiPath = "/office/api.php", keyResourceId = R.raw.rsa_public_key,
            appId = "APP0001")
    public static class ReleaseApp extends App {
    }

    /**
     * A new server per test, stopped in tearDown.
     */
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        // The plugin's answers and records are static, so they are cleared before each test.
        IapPlugin.reset();
        server = AppServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    @Config(application = DebugApp.class)
    public void paidAnswerIsSentForVerification() throws Exception {
        // Without this call the plugin answers unpaid, as the next test relies on.
        IapPlugin.answerPaid("TX1", "RECEIPT1");
        start("item1");
        // The server does not accept this verification, so the flow ends with the
        // unconfirmed-payment message; waiting for it makes sure the request was handled.
        waitFor(() -> shownMessage("결제가 확인되지 않았습니다.") != null);
        // A debug build sets the plugin's mode to "development".
        assertEquals("development", IapPlugin.lastMode());
        // Only the prefix is fixed; further parameters follow the trailing "&".
        assertTrue(IapPlugin.lastParams().startsWith("appid=APP0001&product_id=item1&"));
        AppServer.Request sent = server.lastRequest("tstore.inapp.pay.verify");
        assertEquals("APP0001", sent.params().get("appid"));
        assertEquals("TX1", sent.params().get("txid"));
        assertEquals("RECEIPT1", sent.params().get("signdata"));
        // Marks the order as a T store mobile purchase in the verify request.
        assertEquals("mobile_tstore", sent.params().get("by_order"));
    }

    @Test
    @Config(application = DebugApp.class)
    public void unpaidAnswerIsOnlyLogged() throws Exception {
        start("item1");
        waitFor(() -> logged("Failed to request to purchase a item"));
        // settle gives any request time to arrive, so an empty request list proves none was sent.
        settle();
        assertTrue(server.requests().isEmpty());
    }

    @Test
    @Config(application = ReleaseApp.class)
    public void releaseBuildUsesReleaseModeAndDestroyExitsThePlugin() throws Exception {
        IapPlugin.answerPaid("TX1", "RECEIPT1");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BillingActivity.class).putExtra("product_id", "item1");
        // Only create runs, without start or resume.
        ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class, intent).create();
        assertEquals("release", IapPlugin.lastMode());
        // The paid answer has not come back as a response after create alone.
        assertFalse(logged("onResponse()"));
        controller.destroy();
        settle();
        // After destroy the answer still never arrives, so no verify request is sent.
        assertFalse(logged("onResponse()"));
        assertNull(server.lastRequest("tstore.inapp.pay.verify"));
    }
}
