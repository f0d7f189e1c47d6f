/*
 * Exercises MultipartRequest against a local AppServer under Robolectric. Each test builds a
 * request on a freshly set-up BaseActivity, invokes an API method, then waits on the main looper
 * for a reply or a MessageDialog. Replies reach the shared collect handler, which appends each
 * message's JSONObject to replies, so waitFor polls that list. Tests also check the loading dialog
 * the request shows, swap CryptoHelper's static key holder by reflection, switch to an app config
 * with testDeploy set, and point the request at a socket that accepts but never answers.
 */
package tordalix.app.libs.http;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tordalix.app.libs.DialogWaits.waitFor;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import server.AppServer;
import tordalix.app.libs.App;
import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.crypto.CryptoHelper;
import tordalix.app.libs.crypto.SimpleKeyHolder;
import tordalix.app.libs.DialogWaits;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.settings.AppSettings;

@RunWith(RobolectricTestRunner.class)
public class MultipartRequestTest {

    @AppSettings(config = com.global.videochat.R.xml.app_config,
            appKey = "@k@05TyRb1cbTRoQCA1vL5u9YeEsOCbZbtYwDVQgMnIueY@e@o", extraKey = "", buildType = "release",
            market = "tstore", senderId = "YOUR_SENDER_ID", host = "www.app-server.example",
            apiPath = "/office/api.php", testDeploy = "true",
            keyResourceId = com.global.videochat.R.raw.rsa_public_key)
    public static class TestDeployApp extends App {
    }

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards, so the uploaded file
     * never outlives its test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * JUnit builds a new test instance per test, so this list starts empty each time.
     */
    private final List<JSONObject> replies = new ArrayList<>();
    /**
     * Runs on the main looper and casts each message's obj to JSONObject. The lambda returns the
     * result of add, which is true, so every message counts as handled.
     */
    private final Handler collect = new Handler(Looper.getMainLooper(), m -> replies.add((JSONObject) m.obj));

    @Test
    public void requestCarriesParamsFileAndMetadata() throws Exception {
        AppServer server = AppServer.start();
        try {
            File file = tmp.newFile("log.txt");
            Files.write(file.toPath(), "line 1\n".getBytes());
            MultipartRequest request = new MultipartRequest(Robolectric.setupActivity(BaseActivity.class));
            // The space, ampersand, equals sign and non-ASCII letter check that the value survives
            // encoding unchanged.
            request.addParam("note", "a b&c=ü");
            request.setFile(file, 0);
            request.setMetaData("meta1", 0);
            request.addMetaData("tag", "meta2");
            request.setSuccessHandler(collect);
            request.invoke("upload.log");
            // Taken right after invoke, so this is the loading dialog, and it must already be
            // showing before any reply.
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            // Waits for both conditions, since the reply can arrive before the loading dialog is
            // dismissed.
            waitFor(() -> !replies.isEmpty() && !loading.isShowing());
            AppServer.Request got = server.lastRequest("upload.log");
            assertEquals("a b&c=ü", got.params().get("note"));
            // The metadata set at index 0 arrives as hash[1]. The added tag arrives both as
            // hash[2] and under its own name.
            assertEquals("meta1", got.params().get("hash[1]")); // every part reaches the server
            assertEquals("meta2", got.params().get("hash[2]"));
            assertEquals("meta2", got.params().get("tag"));
            // With the default app config, by_order is "mobile_android". Compare the TestDeployApp
            // case below.
            assertEquals("mobile_android", got.params().get("by_order"));
            // Uploads are keyed by file name, and the contents are compared byte for byte.
            assertArrayEquals("line 1\n".getBytes(), server.uploads().get("log.txt"));
        } finally {
            // Stopping in finally frees the server even when an assertion fails.
            server.stop();
        }
    }

    @Test
    public void useHttpsGoesOverHttps() throws Exception {
        // The HTTP port is given as 0 and HTTPS as 443, so a reply can only come back if the
        // request really used HTTPS.
        AppServer server = AppServer.start(0, 443); // nothing on port 80
        try {
            MultipartRequest request = new MultipartRequest(Robolectric.setupActivity(BaseActivity.class));
            request.useHttps(true);
            request.setSuccessHandler(collect);
            request.invoke("set.path.inflow");
            // A reply arriving is the whole check.
            waitFor(() -> !replies.isEmpty());
        } finally {
            server.stop();
        }
    }

    @Test
    public void wrongOrMissingKeyIsRefusedWithErrmsg() throws Exception {
        // keyHolder is static and process-wide, so it is saved here and restored in finally;
        // otherwise later tests would run with the generated key.
        Object saved = ReflectionHelpers.getStaticField(CryptoHelper.class, "keyHolder");
        AppServer server = AppServer.start();
        try {
            BaseActivity screen = Robolectric.setupActivity(BaseActivity.class);
            // A freshly generated RSA public key is not the key the server accepts, so the server
            // answers with an errmsg.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            ReflectionHelpers.setStaticField(CryptoHelper.class, "keyHolder",
                    new SimpleKeyHolder(generator.generateKeyPair().getPublic()));
            MultipartRequest request = new MultipartRequest(screen);
            // Only an error handler is set, so the refusal's JSON lands in replies.
            request.setErrorHandler(collect);
            request.invoke("set.path.inflow");
            waitFor(() -> !replies.isEmpty());
            assertEquals("인증키가 올바르지 않습니다.", replies.get(0).getString("errmsg"));

            // no key: no key parameter; with no error handler the errmsg shows in a MessageDialog
            ReflectionHelpers.setStaticField(CryptoHelper.class, "keyHolder", new SimpleKeyHolder(null));
            // A SimpleKeyHolder with a null key means no key at all. This request has no handlers
            // either.
            new MultipartRequest(screen).invoke("set.path.inflow");
            assertEquals("인증키가 없습니다.", awaitMessage());
            // Neither refused request left an inflow on the server.
            assertTrue(server.inflows().isEmpty());
        } finally {
            ReflectionHelpers.setStaticField(CryptoHelper.class, "keyHolder", saved);
            server.stop();
        }
    }

    @Test
    @Config(application = TestDeployApp.class)
    public void testDeploySendsFormEncodedWithTstoreOrder() throws Exception {
        AppServer server = AppServer.start();
        try {
            MultipartRequest request = new MultipartRequest(Robolectric.setupActivity(BaseActivity.class));
            // The same awkward value as above, sent here through the form encoding.
            request.addParam("path_inflow", "a b&c=ü");
            request.setMetaData("meta1", 0);
            request.setSuccessHandler(collect);
            request.invoke("set.path.inflow");
            waitFor(() -> !replies.isEmpty());
            AppServer.Request got = server.lastRequest("set.path.inflow");
            assertEquals("a b&c=ü", got.params().get("path_inflow"));
            assertEquals("mobile_tstore", got.params().get("by_order"));
            // Metadata set on the request does not reach the server as a hash part when the app is
            // in test deploy.
            assertFalse(got.params().containsKey("hash[1]")); // a form carries no parts
        } finally {
            server.stop();
        }
    }

    @Test
    public void noReplyShowsNetworkFailureAndClosesLoading() throws Exception {
        // No server is started in this test, so nothing answers the request.
        MultipartRequest request = new MultipartRequest(Robolectric.setupActivity(BaseActivity.class));
        request.setSuccessHandler(collect);
        request.setErrorHandler(collect);
        request.invoke("set.path.inflow");
        Dialog loading = ShadowDialog.getLatestDialog();
        // The network-failure message shows in a MessageDialog even though an error handler is
        // set.
        assertEquals("네트워크 연결이 원활하지 않습니다.\n잠시 후 다시 시도해주세요.", awaitMessage());
        waitFor(() -> !loading.isShowing());
        // Neither handler received anything for the failed request.
        assertTrue(replies.isEmpty());
    }

    @Test
    public void loadingClosesWhenOwnerIsDestroyed() throws Exception {
        // Building through an ActivityController lets the test drive the owner through pause, stop
        // and destroy.
        ActivityController<BaseActivity> owner = Robolectric.buildActivity(BaseActivity.class).setup();
        MultipartRequest request = new MultipartRequest(owner.get());
        Socket peer;
        // Listens on loopback on a free port with a backlog of one. The request is pointed there
        // through setHost before invoke.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            request.setHost("127.0.0.1:" + silent.getLocalPort());
            request.invoke("set.path.inflow");
            // The timeout makes accept fail after ten seconds instead of hanging if the request
            // never connects.
            silent.setSoTimeout(10000);
            peer = silent.accept(); // and never answers
        }
        // The listening socket is already closed, but the accepted connection stays open, so the
        // request is still waiting while the owner is destroyed.
        try (peer) {
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(loading.isShowing());
            owner.pause().stop().destroy();
            // Runs the main-looper tasks queued by destroy before the dialog is checked.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(loading.isShowing());
        }
        // Waiting here keeps the failure message inside this test.
        awaitMessage(); // the closed connection ends the request
    }

    /**
     * Waits for a MessageDialog and returns its text.
     */
    private static String awaitMessage() throws InterruptedException {
        return DialogWaits.text(DialogWaits.await(MessageDialog.class));
    }

}
