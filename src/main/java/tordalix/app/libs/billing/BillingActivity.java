/*
 * Runs an in-app purchase for one product through either Google Play billing or the T store
 * plugin, chosen by the market value in the app settings. For google, onCreate loads the license
 * keys, offers a retry dialog if a payment is flagged as undelivered, builds a BillingHelper and
 * binds the Play billing service. The listener objects built as fields then receive the helper's
 * callbacks. For tstore, onCreate gets the plugin and immediately requests payment for the
 * intent's product_id extra. Purchase results return through onActivityResult to the helper,
 * verifyPurchase posts the stored signed data to the server, and onDestroy releases whichever
 * backend was created.
 */
package tordalix.app.libs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.skplanet.dev.guide.helper.ParamsBuilder;
import com.skplanet.dodo.IapPlugin;

import tordalix.app.libs.App;
import tordalix.app.libs.dialog.MessageDialog;
import tordalix.app.libs.http.MultipartRequest;
import tordalix.app.libs.update.PaymentListener;

import java.io.File;
import java.util.HashMap;

public final class BillingActivity extends Activity {
    /**
     * Names of the log files inside the iab_log directory on external storage; deleteLog resolves
     * its argument against that same directory.
     */
    public static String logFileName = "log";
    public static String missedLogFileName = "log_missed";
    private static Handler uploadHandler = new LogUploadHandler();
    private static Handler missedUploadHandler = new MissedLogUploadHandler();

    String[] licenseKeys = null;
    /**
     * Created in onCreate only when the market is google, and set to null by onDestroy after the
     * service is unbound.
     */
    public BillingHelper helper;
    /**
     * Every entry is copied into each verification request by verifyPurchase; a repeated key keeps
     * only its last value.
     */
    HashMap<String, String> extraParams = new HashMap<String, String>();
    protected PaymentListener listener = null;

    /***
     * google
     **/
    InventoryListener inventoryListener = new LicenseInventoryListener(this);
    /**
     * Passed to launchPurchaseFlow, so the helper reports the outcome of the purchase this
     * activity starts to it.
     */
    private PurchaseListener purchaseFinishedListener = new PurchaseFinishedListener(this);
    ConsumeListener pendingCallback = new ConsumeFinishedListener(this);
    /**
     * Receives the server's reply to the inapp.pay.verify request sent by verifyPurchase.
     */
    Handler verifyHandler = new ServerResponseHandler(this);

    /***
     * T store
     ***/
    private IapPlugin iapPlugin;
    /**
     * Set by launchPurchase before requestTStorePayment runs, because buildPaymentParams reads the
     * product from this field rather than from an argument.
     */
    private String productId;


    private static int getResponseCode(Intent data) {
        Bundle bundle = data.getExtras();
        Object code = bundle.get("RESPONSE_CODE");
        int responseCode = 0;
        if (code == null) {
            responseCode = 0;
        } else if (code instanceof Integer) {
            responseCode = ((Integer) code).intValue();
        } else if (code instanceof Long) {
            responseCode = (int) ((Long) code).longValue();
        } else {
            throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
        }
        return responseCode;
    }

    static void clearState() {

    }

    static void logger() {

    }

    /**
     * 결제 로그 업로드
     */
    private static void uploadLogs(final Context context) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
        File f = new File(dir, BillingActivity.logFileName);

        if (f.exists()) {
            MultipartRequest r = new MultipartRequest(context);
            r.disableDialog(false);
            r.setFile(f, 0);
            r.setSuccessHandler(BillingActivity.uploadHandler);
            r.invoke("upload.log");
        }

        File d2 = new File(dir, BillingActivity.missedLogFileName);

        if (d2.exists()) {
            MultipartRequest r2 = new MultipartRequest(context);
            r2.disableDialog(false);
            r2.setFile(d2, 0);
            r2.setSuccessHandler(BillingActivity.missedUploadHandler);
            r2.invoke("upload.log");
        }
    }

    private void setListener(final PaymentListener l) {
        this.listener = l;
    }

    /**
     * Assigned before the asynchronous request is sent, so it holds the purchase whose
     * verification is still pending.
     */
    Purchase lastPurchase;

    /**
     * The proof sent is read from the signed_data and signature keys in default shared
     * preferences, not from p. Missing values go out as empty strings, and every extraParams entry
     * is added before them.
     */
    void verifyPurchase(final Purchase p) {
        this.lastPurchase = p;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        new StringBuilder("process=send info to server data=").append(prefs.getString("signed_data", ""));
        MultipartRequest request = new MultipartRequest(this);

        for (String key : this.extraParams.keySet()) {
            request.addParam(key, this.extraParams.get(key));
        }

        request.addParam("signed_data", prefs.getString("signed_data", ""));
        request.addParam("signature", prefs.getString("signature", ""));
        request.setSuccessHandler(this.verifyHandler);
        request.invoke("inapp.pay.verify");
    }

    /**
     * Deletes one file from the iab_log directory; the result of delete is ignored, so a missing
     * file does nothing.
     */
    static void deleteLog(final String targetFile) {
        File dir = new File(Environment.getExternalStorageDirectory() + "/iab_log");
        File targetF = new File(dir, targetFile);
        targetF.delete();
    }

    private void addExtraParam(final String key, final String value) {
        this.extraParams.put(key, value);
    }

    /**
     * 미 결제 처리 팝업
     */
    private void checkPendingPayment() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs.getBoolean("exist_payment_info", false)) {
            MessageDialog msd = new MessageDialog(BillingActivity.this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
            msd.setOnDismissListener(new PaymentRetryListener(this, msd, prefs));
            msd.show();
        }
    }

    /**
     * Request code 10001 is the code launchPurchase passes to launchPurchaseFlow.
     */
    @Override
    protected final void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        if (requestCode != 10001) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle bundle = data.getExtras();
                Object code = bundle.get("RESPONSE_CODE");
                int responseCode = 0;
                if (code == null) {
                    responseCode = 0;
                } else if (code instanceof Integer) {
                    responseCode = ((Integer) code).intValue();
                } else if (code instanceof Long) {
                    responseCode = (int) ((Long) code).longValue();
                } else {
                    throw new RuntimeException("Unexpected type for intent response code: " + code.getClass().getName());
                }
                if (responseCode == 0) {

                    final String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    final String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    new StringBuilder("purchase_data:").append(purchaseData).append("\tdata signature:").append(dataSignature);
                }
            }
        }

        // The helper handles results of the purchase flow it started; any result it does not claim
        // is passed on to the framework. On RESULT_OK with another request code, a RESPONSE_CODE
        // extra that is neither Integer nor Long throws before this point.
        if (!this.helper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }

    }


    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The market string selects the backend; any value other than google or tstore leaves the
        // activity with no backend at all.
        if (((App) this.getApplicationContext()).getSettings().market().equals("google")) {

            this.licenseKeys = ((App) this.getApplicationContext()).getSettings().licenseKeys();

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            // A true exist_payment_info flag marks a payment that was made but not delivered. The
            // dialog asks whether to request redelivery, and PaymentRetryListener acts on the
            // answer when the dialog closes.
            if (prefs.getBoolean("exist_payment_info", false)) {
                MessageDialog msd = new MessageDialog(BillingActivity.this, "결제되었지만 지급되지 않은 항목이있습니다.\n재지급 요청을 하시겠습니까?", true);
                msd.setOnDismissListener(new PaymentRetryListener(this, msd, prefs));
                msd.show();
            }

            // The helper is built with the public key from the app settings.
            this.helper = new BillingHelper(this, ((App) this.getApplicationContext()).getSettings().publicKey());

            // billing service setup
            BillingHelper billingHelper = this.helper;
            SetupListener setupListener = new BillingSetupListener(this);
            // A helper may be set up only once; onDestroy clears setupDone.
            if (billingHelper.setupDone) {
                throw new IllegalStateException("IAB helper is already set up.");
            }
            billingHelper.logDebug("Starting in-app billing setup.");
            billingHelper.serviceConnection = new BillingServiceConnection(billingHelper, setupListener);
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            // Binding happens only when some service answers the Play billing bind action, and
            // setPackage restricts it to com.android.vending. Otherwise the setup listener is told
            // setup finished with no service bound.
            if (!billingHelper.context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()) {
                serviceIntent.setPackage("com.android.vending");
                billingHelper.context.bindService(serviceIntent, billingHelper.serviceConnection, Context.BIND_AUTO_CREATE);
            } else {
                new OperationResult(3, "Billing service unavailable on device.");
                setupListener.onSetupFinished();
            }
        } else if (((App) this.getApplicationContext()).getSettings().market().equals("tstore")) {
            try {

                // Debug builds open the plugin in development mode; every other build type uses
                // release.
                if (((App) this.getApplicationContext()).getSettings().buildType().equals("debug")) {
                    this.iapPlugin = IapPlugin.getPlugin(this, "development");
                } else {
                    this.iapPlugin = IapPlugin.getPlugin(this, "release");
                }
            } catch (NoClassDefFoundError e) {
                e.printStackTrace();
            } catch (ExceptionInInitializerError e) {
                e.printStackTrace();
            }
            // T store buys at once; Google buys after billing setup (BillingSetupListener).
            if (this.iapPlugin != null) {
                launchPurchase(getIntent().getStringExtra("product_id"));
            }
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Each backend is released only if onCreate actually created it.
        if (this.iapPlugin != null) {
            this.iapPlugin.exit();
        }

        if (this.helper != null) {
            // release the billing service
            BillingHelper billingHelper = this.helper;
            billingHelper.logDebug("Disposing.");
            // Clearing setupDone lets the helper be set up again. Dropping the connection, service
            // and listener leaves later callbacks with nothing to reach.
            billingHelper.setupDone = false;
            if (billingHelper.serviceConnection != null) {
                billingHelper.logDebug("Unbinding from service.");
                if (billingHelper.context != null) {
                    // The helper's context is this activity, so the unbind matches the bind made
                    // in onCreate.
                    billingHelper.context.unbindService(billingHelper.serviceConnection);
                }
                billingHelper.serviceConnection = null;
                billingHelper.service = null;
                billingHelper.purchaseListener = null;
            }
        }

        this.helper = null;
    }

    /**
     * For google, the helper's asyncInProgress flag is cleared and an inapp purchase is launched
     * with request code 10001 and an empty payload. The result then arrives in onActivityResult.
     */
    void launchPurchase(String productId) {
        if (((App) this.getApplicationContext()).getSettings().market().equals("google")) {
            for (String key : this.extraParams.keySet()) {
                new StringBuilder("process=buyItem function setted param=").append(String.format("[key : %s, value : %s]", key, this.extraParams.get(key)));
            }

            this.helper.asyncInProgress = false;
            this.helper.launchPurchaseFlow(this, productId, "inapp", 10001, this.purchaseFinishedListener, "");
        } else if (((App) this.getApplicationContext()).getSettings().market().equals("tstore")) {


            // The T store parameters are built from this field.
            this.productId = productId;
            boolean requestResult = requestTStorePayment();
            if (!requestResult) {
            }
        }
    }

    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        String packageName = getApplicationInfo().packageName;
        int versionCode = 0;
        try {
            versionCode = pm.getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionCode;
    }

    /**
     * TStoreRequestCallback receives the payment outcome later. The method returns true only when
     * the plugin gives back a bundle with a non-empty req.id; a null bundle or an empty req.id
     * both give false.
     */
    private boolean requestTStorePayment() {

        String params = buildPaymentParams();
        Log.d("HandaIabManager", "parameter:" + params);
        Bundle bundle = iapPlugin.sendPaymentRequest(params, new TStoreRequestCallback(this));

        if (bundle == null) {
            return false;
        }

        String requestId = bundle.getString("req.id");
        return (requestId != null && requestId.length() != 0);
    }


    /**
     * The appid comes from the settings and product_id from the productId field; product_name, tid
     * and bpinfo are always sent empty.
     */
    private String buildPaymentParams() {
        ParamsBuilder builder = new ParamsBuilder();

        builder.put("appid", ((App) this.getApplicationContext()).getSettings().appId())
                .put("product_id", productId);

        if (!TextUtils.isEmpty("")) {
            builder.put("product_name", "");
        } else {
            builder.put("product_name", "");
        }

        if (!TextUtils.isEmpty("")) {
            builder.put("tid", "");
        } else {
            builder.put("tid", "");

        }
        if (!TextUtils.isEmpty("")) {
            builder.put("bpinfo", "");

        } else {
            builder.put("bpinfo", "");

        }
        return builder.build();
    }
}
