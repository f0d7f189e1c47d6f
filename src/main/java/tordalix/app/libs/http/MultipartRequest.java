/*
 * Builds a multipart HTTP POST to the app's configured API server and routes the JSON reply to
 * handlers supplied by the caller. Callers fill the parameter, bitmap, file and metadata lists
 * through the add and set methods, then call invoke, which appends an encrypted key parameter and
 * calls execute. execute starts a daemon thread whose task is given this instance, and send does
 * the blocking network work: it writes each list as form parts in a fixed order, parses the first
 * reply line as JSON and sends it to successHandler or errorHandler according to its boolean
 * result field. failHandler is signalled when no reply can be read or parsed. Static helpers read
 * device values and cache them in default shared preferences.
 */
package tordalix.app.libs.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.util.Log;
import android.widget.EditText;

import tordalix.app.libs.App;
import tordalix.app.libs.activity.BaseActivity;
import tordalix.app.libs.crypto.CryptoHelper;
import tordalix.app.libs.crypto.Encryptor;
import tordalix.app.libs.dialog.LoadingDialog;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.bouncycastle.util.encoders.Base64;
import org.json.JSONObject;

/**
 *
 * Multipart Request Helper
 * <p/> Bitmap File 지원
 *       https 지원
 *
 */
public class MultipartRequest {

    /**
     * API method name, set by invoke; send puts it in the logged URL query and also adds it as a
     * form parameter named method.
     */
    String method;

    /**
     * Parallel lists: entry i of paramNames pairs with entry i of paramValues, so they must grow
     * together, as addParam and addMetaData do; send indexes paramValues using the size of
     * paramNames.
     */
    ArrayList<String> paramNames;
    ArrayList<String> paramValues;

    /**
     * Gets a Message whose obj is the parsed JSONObject when the reply's result field is true; if
     * null, a successful reply is dropped.
     */
    Handler successHandler;
    /**
     * Gets the parsed reply when result is false; if null while showDialog is true, send creates a
     * MainHandler on the main looper and keeps it here.
     */
    Handler errorHandler;
    /**
     * Created only by the context constructor; gets empty message 0 when the reply is missing or
     * unparseable, and only while showDialog is true.
     */
    Handler failHandler;
    /**
     * Slot i goes out as part upload_file[i+1]; null slots, such as setBitmap padding, are skipped
     * but still use up their index.
     */
    ArrayList<Bitmap> bitmaps;
    /**
     * Written after the bitmaps, with the same upload_file[i+1] naming; null entries are skipped.
     */
    ArrayList<File> files;
    /**
     * Each non-null entry becomes part hash[i+1]; its value is carried in the filename attribute
     * and the part body is empty.
     */
    ArrayList<String> metaDatas;
    /**
     * When non-null, host and path replace the host and API path from the app settings.
     */
    String host;
    String path;
    /**
     * Non-cancelable progress dialog shown by execute and closed by dismissDialog; it exists only
     * if a non-null context was given.
     */
    LoadingDialog progressDialog;

    Context context;
    private Handler handler;
    /**
     * true by default in the context constructor; it decides whether execute shows the dialog and
     * whether the fallback error and failure messages are sent.
     */
    boolean showDialog;
    /**
     * Selects the https scheme and an HttpsURLConnection in send.
     */
    boolean secure;

    /**
     * Initialises nothing: the lists, handlers, context and dialog all stay null.
     */
    public MultipartRequest() {
    }

    /**
     * The lists are allocated before the null-context check, so a null context still gives working
     * add and set methods, but leaves no context, failHandler or dialog for send, invoke and
     * execute.
     */
    public MultipartRequest(Context context) {

        paramNames = new ArrayList<String>();
        paramValues = new ArrayList<String>();
        bitmaps = new ArrayList<Bitmap>();
        files = new ArrayList<File>();
        metaDatas = new ArrayList<String>();
        showDialog = true;

        if (context == null) {
            return;
        }

        this.context = context;

        this.failHandler = new ResultHandler(MultipartRequest.this);

        // For a BaseActivity context, its finishHandler is replaced with an ErrorCallback bound to
        // this request, overwriting the callback of any earlier request on that activity.
        if (this.context instanceof BaseActivity) {
            ((BaseActivity) this.context).finishHandler = new ErrorCallback(MultipartRequest.this);
        }

        progressDialog = new LoadingDialog(this.context);
        // Non-cancelable, so the back key cannot hide the dialog while the request thread runs.
        progressDialog.setCancelable(false);
    }


    /**
     * Returns the UUID stored under device_uuid, or derives one and stores it on first call;
     * UUID.nameUUIDFromBytes is deterministic, so the same ID string always gives the same UUID.
     */
    public static String getDeviceUuid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String id = prefs.getString("device_uuid", null);
        UUID uuid;
        if (id != null) {
            // A stored value that is not valid UUID text makes UUID.fromString throw
            // IllegalArgumentException.
            uuid = UUID.fromString(id);
        } else {
            // Order of preference: telephony device ID, then ANDROID_ID unless it equals the
            // excluded constant, then a random UUID, which is new on each first run.
            String deviceId = ((TelephonyManager) context.getSystemService(
                    Context.TELEPHONY_SERVICE)).getDeviceId();
            String androidId = android.provider.Settings.Secure.getString(
                    context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
            try {
                if (deviceId != null) {
                    uuid = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"));
                } else if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    uuid = UUID.randomUUID();
                }
            } catch (UnsupportedEncodingException e) {
                // utf8 is a standard alias of UTF-8, so this wrapper only satisfies the checked
                // exception.
                throw new RuntimeException(e);
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("device_uuid", uuid.toString());
            // commit writes synchronously, so the value is stored before the UUID is returned.
            editor.commit();
        }
        return uuid.toString();
    }

    /**
     * Request Task Run
     */
    final void execute() {

        // Both branches hand this instance to a daemon thread, so the caller is not blocked. In
        // the dialog branch, progressDialog.show runs on the calling thread before the thread
        // starts, which needs a context-built instance.
        if (showDialog) {
            progressDialog.show();
            Thread thread = new Thread(new ShowDialogTask(MultipartRequest.this));
            thread.setDaemon(true);
            thread.start();
        } else {
            Thread thread = new Thread(new RequestTask(MultipartRequest.this));
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * EditText filter 입력 제어
     *
     * @param editText
     * @param bContainAlp
     * @param bContainKor
     * @param bContainNum
     */
    private static void setInputFilter(EditText editText, boolean bContainAlp,
                                       boolean bContainKor, boolean bContainNum) {
        // Builds a regex character-class fragment from the flags; for example, alphabet and number
        // flags give a-zA-Z0-9. The Korean flag adds Hangul syllable and jamo ranges plus some
        // punctuation, and the text goes to CharacterFilter.
        String strText = "";
        if (bContainAlp)
            strText += "a-zA-Z";
        if (bContainNum)
            strText += "0-9";
        if (bContainKor)
            strText += "\uac00-\ud7a3\u3131-\u314e\u314f-\u3163\u318d\u119e\u11a2\u2022\u2025a\u00b7\ufe55";


        editText.setFilters(new InputFilter[]{new CharacterFilter(strText)});
    }

    /**
     * @param usetime
     * @return
     */
    private static String formatTime(int usetime) {

        // Integer division splits seconds into minutes and remainder: 125 gives min 2, sec 5 and
        // returns 02:05. Minutes are not capped, so 3600 gives 60:00; -5 gives min 0 and a
        // negative sec, printed as 00:00.
        int min = usetime / 60;
        int sec = usetime - (min * 60);

        String str = "";
        str += twoDigits(min) + ":";

        if (sec >= 0) {
            str += twoDigits(sec);
        } else {
            str += twoDigits(0);
        }
        return str;
    }

    /**
     * @param n
     * @return
     */
    private static String twoDigits(int n) {
        // Only prefixes 0 below ten, so 7 gives 07 and 123 stays 123.
        return (n < 10) ? ("0" + n) : (n + "");
    }

    /**
     * 단말기 이름 반환
     *
     * @param context Application context
     * @return return device name
     */
    public static String getDeviceName(Context context) {

        // Caches Build.MODEL under device_name; a stored literal "null" string counts as missing
        // and is overwritten.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String deviceName = pref.getString("device_name", null);

        if (deviceName == null || deviceName.equals("null")) {
            deviceName = "" + android.os.Build.MODEL;
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("device_name", deviceName);
            editor.commit();
        }
        return deviceName;
    }

    /**
     * Send data to server
     */
    final void send() {
        // Blocks the calling thread for the whole connection, so it runs on the background thread
        // that execute starts.
        String httpResult = null;
        HttpURLConnection urlConnection = null;

        try {

            String type = "http://";
            if (secure) {
                type = "https://";
            }
            String _host = ((App) context.getApplicationContext()).getSettings().host();

            if (host != null) {
                _host = host;
            }

            String url = ((App) context.getApplicationContext()).getSettings().apiPath();

            if (path != null) {
                url = path;
            }

            String strUrl = type + _host + url;

            // strPost is used only for the debug log below and holds the raw, unencoded values.
            String strPost = strUrl + "?method=" + method + "&";
            // These appends change the shared lists, so every send adds another method and
            // by_order pair.
            this.addParam("method", method);
            // Maps the settings market: google gives mobile_android, tstore gives mobile_tstore,
            // and any other value gives an empty string.
            this.addParam("by_order", (((App) context.getApplicationContext()).getSettings().market().equals("google") ? "mobile_android" : (((App) context.getApplicationContext()).getSettings().market().equals("tstore") ? "mobile_tstore" : "")));

            // Boolean.valueOf accepts only a case-insensitive true. That branch posts a
            // URL-encoded form of the name-value pairs only, without bitmaps, files or metadata
            // parts.
            boolean testDeploy = Boolean.valueOf(((App) context.getApplicationContext()).getSettings().testDeploy());

            if (testDeploy) {
                try {
                    HttpClient client = new DefaultHttpClient();
                    HttpPost request = new HttpPost(new URI(strUrl));
                    List<NameValuePair> values = new ArrayList<NameValuePair>();
                    int vSize = paramNames.size();
                    for (int i = 0; i < vSize; i++) {
                        values.add(new BasicNameValuePair(paramNames.get(i), paramValues.get(i)));
                        strPost += "" + paramNames.get(i) + "=" + paramValues.get(i) + "&";
                    }

                    request.setEntity(new UrlEncodedFormEntity(values, "utf-8"));
                    HttpResponse response = client.execute(request);
                    // Reads the whole response body, unlike the multipart branch, which keeps only
                    // the first line.
                    httpResult = EntityUtils.toString(response.getEntity());
                } catch (Exception e) {
                    Log.e("trace", "" + e);
                    e.printStackTrace();
                }
            } else {
                try {
                    URL url2 = new URL(strUrl);
                    // An https URL opens an HttpsURLConnection, so the cast holds; both kinds then
                    // share the HttpURLConnection setup below.
                    if (secure) {
                        HttpsURLConnection urlc2 = (HttpsURLConnection) url2.openConnection();
                        urlConnection = urlc2;
                    } else {
                        urlConnection = (HttpURLConnection) url2.openConnection();
                    }

                    urlConnection.setRequestMethod("POST");
                    urlConnection.setUseCaches(false);
                    urlConnection.setDoOutput(true);
                    urlConnection.setDoInput(true);

                    // If the 10-second connect or read limit is exceeded, an exception is thrown
                    // and caught below, which leaves httpResult null and takes the failure path.
                    urlConnection.setConnectTimeout(10000);
                    urlConnection.setReadTimeout(10000);
                    // Each part starts with -- plus the boundary plus CRLF, and the body ends with
                    // -- boundary -- CRLF, matching the Content-Type header.
                    String boundary = "*****";
                    urlConnection.setRequestProperty("Content-Type",
                            new StringBuilder().append("multipart/form-data;boundary=").append(boundary).toString());
                    DataOutputStream outputStream = new DataOutputStream(urlConnection.getOutputStream());

                    int vSize = paramNames.size();
                    for (int i = 0; i < vSize; i++) {

                        outputStream.writeBytes(new StringBuilder().append("--")
                                .append(boundary).append("\r\n").toString());
                        // Values are URL-encoded first, so "a b" arrives as a+b and the server has
                        // to decode it. writeBytes keeps only the low byte of each char, which
                        // leaves this ASCII output intact.
                        outputStream.writeBytes(
                                "Content-Disposition: form-data; " +
                                        "name=\"" + paramNames.get(i) + "\"" +
                                        "\r\n\r\n" +
                                        URLEncoder.encode(paramValues.get(i), "UTF-8"));

                        outputStream.writeBytes("\r\n");
                        strPost += "" + paramNames.get(i) + "=" + paramValues.get(i) + "&";
                    }

                    // For entries [null, "x"], only part hash[2] is written, because null slots
                    // keep their index.
                    if (metaDatas.size() > 0) {

                        Log.d("DATA", "=======================================start==================================");
                        vSize = metaDatas.size();
                        for (int i = 0; i < vSize; i++) {
                            String data = metaDatas.get(i);
                            Log.v("DATA", "http_metaData:" + data);
                            if (data != null) {
                                outputStream.writeBytes(new StringBuilder().append("--")
                                        .append(boundary).append("\r\n").toString());
                                outputStream.writeBytes("Content-Disposition: form-data; " +
                                        "name=\"hash" + "[" + (i + 1) + "]\"" +
                                        ";filename=\"" + metaDatas.get(i) + "\"\r\n");
                                outputStream.writeBytes("\r\n");
                                Log.d("DATA", "data:" + metaDatas.get(i));
                            }
                        }
                        Log.d("DATA", "=======================================end==================================");
                    }

                    if (bitmaps.size() > 0) {
                        vSize = bitmaps.size();
                        for (int i = 0; i < vSize; i++) {
                            Bitmap bitmap = bitmaps.get(i);

                            if (bitmap != null) {
                                outputStream.writeBytes(new StringBuilder().append("--")
                                        .append(boundary).append("\r\n").toString());
                                outputStream.writeBytes("Content-Disposition: form-data; " +
                                        "name=\"upload_file" + "[" + (i + 1) + "]\"" +
                                        ";filename=\"file.jpg\"\r\n");
                                outputStream.writeBytes("\r\n");

                                /*
                                 * 파일 업로드가 아닌 Bitmap 이 추가된 경우는
                                 *
                                 * FileInputStream 을 받아서는 진행이 안되고
                                 *
                                 * ByteArrayOutputStream , ByteArrayInputStream 을 사용한다.
                                 *
                                 * Bitmap 을 압출하여 ByteArrayOutputStream 에 담는다.
                                 *
                                 * ByteArrayOutputStream 는 Byte[] 로 생성된다.
                                 *
                                 * ByteArrayInputStream 는 ByteArrayOutputStream 생성된 Byte[] 을 담는다.
                                 *
                                 * ByteArrayInputStream 에서 읽은 Byte[] 을 작성하면 된다.
                                 *
                                 * */
                                ByteArrayOutputStream bitmapArrayStream = new ByteArrayOutputStream();

                                // The whole image is compressed as JPEG at quality 100 into memory
                                // before any of it is written.
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bitmapArrayStream);

                                byte[] bitmapArr = bitmapArrayStream.toByteArray();

                                ByteArrayInputStream byteInput = new ByteArrayInputStream(bitmapArr);
                                int bytesAvailable = byteInput.available();


                                Log.d("trace", "image byte is " + bytesAvailable);

                                int maxBufferSize = 1024;
                                // Copies in chunks of at most 1024 bytes: 2500 bytes go out as
                                // 1024, 1024 and 452. Once available reaches 0, the next read
                                // returns no bytes and the loop ends; an empty image writes
                                // nothing.
                                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                byte[] buffer = new byte[bufferSize];

                                int bytesRead = byteInput.read(buffer, 0, bufferSize);

                                while (bytesRead > 0) {
                                    outputStream.write(buffer, 0, bufferSize);
                                    bytesAvailable = byteInput.available();
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                    bytesRead = byteInput.read(buffer, 0, bufferSize);
                                }

                                outputStream.writeBytes("\r\n");

                                bitmapArrayStream.close();
                                byteInput.close();
                            }
                        }
                        Log.d("trace", "Bitmap is writting");
                    }

                    // If a file is missing, FileInputStream throws, and the outer catch drops the
                    // whole request, not just that part.
                    if (files.size() > 0) {
                        vSize = files.size();
                        for (int i = 0; i < vSize; i++) {
                            File file_obj = (File) files.get(i);

                            if (file_obj != null) {
                                outputStream.writeBytes(new StringBuilder().append("--")
                                        .append(boundary).append("\r\n").toString());
                                outputStream.writeBytes("Content-Disposition: form-data; " +
                                        "name=\"upload_file" + "[" + (i + 1) + "]\"" +
                                        ";filename=\"" + file_obj.getName() + "\"\r\n");
                                outputStream.writeBytes("\r\n");

                                FileInputStream fileInputStream = new FileInputStream(file_obj);
                                // For a regular file, available gives the bytes left, which drives
                                // the same 1024-byte chunking as the bitmap loop.
                                int bytesAvailable = fileInputStream.available();

                                Log.d("trace", "file byte is " + bytesAvailable);

                                int maxBufferSize = 1024;
                                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                byte[] buffer = new byte[bufferSize];

                                int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

                                while (bytesRead > 0) {
                                    outputStream.write(buffer, 0, bufferSize);
                                    bytesAvailable = fileInputStream.available();
                                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                                }

                                outputStream.writeBytes("\r\n");

                                fileInputStream.close();
                            }
                        }
                        Log.d("trace", "file is writting");
                    }

                    // The closing boundary must come after every part; the stream is then closed
                    // so the response can be read.
                    outputStream.writeBytes(new StringBuilder().append("--")
                            .append(boundary).append("--").append("\r\n").toString());
                    outputStream.flush();
                    outputStream.close();

                    // For an HTTP error status, getInputStream throws, so the catch below runs and
                    // the failure path follows.
                    InputStream ins = urlConnection.getInputStream();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(ins));

                    // Only the first line is kept, so a JSON reply split over several lines fails
                    // to parse and goes to failHandler.
                    String s = reader.readLine();
                    httpResult = s;

                    reader.close();

                } catch (Exception e) {
                    Log.e("trace", "" + e);
                    e.printStackTrace();
                } finally {
                    // Runs after success or failure, so the connection is released before the
                    // reply is dispatched.
                    if (urlConnection != null) {
                        urlConnection.disconnect();
                    }
                }
            }

            try {
                Log.d("trace", "HttpPost:" + strPost);
                Log.d("trace", "HttpResult:" + httpResult);
            } catch (Exception e0) {

            }

            if (httpResult != null) {

                try {
                    JSONObject root = new JSONObject(httpResult);

                    // A fresh Message is used because a Message can be sent only once; obj carries
                    // the parsed root object.
                    Message msg = new Message();
                    msg.obj = root;

                    // getBoolean throws when result is missing or not a boolean; org.json also
                    // accepts the strings true and false. A throw goes to the catch below.
                    boolean result = root.getBoolean("result");

                    if (result) {
                        if (successHandler != null) {
                            successHandler.sendMessage(msg);
                        }
                    } else {
                        if (errorHandler != null) {
                            errorHandler.sendMessage(msg);
                        } else if (showDialog) {
                            // The new MainHandler is kept in errorHandler, so later failed replies
                            // on this instance reuse it.
                            errorHandler = new MainHandler(MultipartRequest.this, Looper.getMainLooper());
                            errorHandler.sendMessage(msg);
                        }
                    }


                } catch (Exception e) {
                    Log.e("trace", "HttpResult Passing Error");
                    // With the dialog disabled, parse failures and missing replies send nothing,
                    // so the caller gets no callback.
                    if (failHandler != null && showDialog) {
                        failHandler.sendEmptyMessage(0);
                    }
                }
            } else {
                if (failHandler != null && showDialog) {
                    failHandler.sendEmptyMessage(0);
                }
            }

        } catch (Exception e) {
            // Catches setup errors such as a null context or settings lookup failures; they are
            // only printed, and no handler fires.
            e.printStackTrace();
        }
    }

    /**
     * OS 버젼 반환
     *
     * @param context Application context
     * @return return os versioin
     */
    public static String getOsVersion(Context context) {

        // Writes the current release to device_os_version so other readers of the default
        // preferences see it.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

        String osVer = pref.getString("device_os_version", null);

        // the stored value is always refreshed
        if (osVer == null || "null".equals("null")) {
            osVer = "" + android.os.Build.VERSION.RELEASE;
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("device_os_version", osVer);
            editor.commit();
        }
        return osVer;
    }

    /**
     * SSL Cetificates validated by the platform's default trust managers
     */
    private static void trustAllCertificates() {
        // Use the platform's default trust managers, which validate certificate chains
        TrustManager[] trustAllCerts = null;

        SSLContext sc;
        try {
            // With a null trust manager array, SSLContext.init uses the installed default trust
            // managers. setDefaultSSLSocketFactory changes the factory for every later
            // HttpsURLConnection in the process.
            sc = SSLContext.getInstance("TLS");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * 전화번호 반환
     *
     * @param context Application context
     * @return return phone number
     */
    private static String getPhoneNumber(Context context) {
        // Replaces +82 anywhere in the number with 0, so a number starting +8210 starts 010;
        // returns null when the platform gives no number.
        String phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        if (phone != null) {
            phone = phone.replace("+82", "0");
        }
        return phone;
    }

    /**
     * 대화창 제거
     */
    final void dismissDialog() {

        // The null check covers instances built without a context; cancel is called only while the
        // dialog is showing.
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.cancel();
            }
        }
    }

    /**
     * Always http with a trailing slash, built from the settings host only; the host and secure
     * fields of an instance are not used.
     */
    private static String getBaseUrl(Context context) {
        String host = ((App) context.getApplicationContext()).getSettings().host() + "/";
        String urlFormat = "http://" + host;
        return urlFormat;
    }

    /**
     * Bitmap 추가
     *
     * @param bitmap
     */
    public void addBitmap(Bitmap bitmap) {
        // Appended at the next index, so it is sent as upload_file[size after adding].
        bitmaps.add(bitmap);
    }

    public void setBitmap(Bitmap bitmap, int idx) {

        // Pads with nulls up to idx: on an empty list, idx 2 gives [null, null, bitmap], sent as
        // upload_file[3]. A negative idx makes set throw IndexOutOfBoundsException.
        for (int i = 0; i <= idx; i++) {
            if (i >= bitmaps.size()) {
                bitmaps.add(null);
            }
        }

        bitmaps.set(idx, bitmap);
    }

    /**
     * 전송 성공 Handler 설정 (* @param handler)
     */
    public void setSuccessHandler(Handler handler) {
        this.successHandler = handler;
    }

    /**
     * File 추가
     *
     * @param file
     */
    public void setFile(File file, int idx) {

        for (int i = 0; i <= 0; i++) {
            if (files.size() <= 0) {
                files.add(null);
            }
        }

        files.set(0, file);
    }

    /**
     * Host 주소 지정 (* @param value)
     */
    public void setHost(String host) {
        this.host = host;
    }

    public void setMetaData(String value, int idx) {

        // Same padding as setBitmap, so idx 1 on an empty list leaves slot 0 null, and only
        // hash[2] is sent.
        for (int i = 0; i <= idx; i++) {
            if (i >= metaDatas.size()) {
                metaDatas.add(null);
            }
        }

        metaDatas.set(idx, value);
        Log.i("DATA", "_metaDatas:" + metaDatas.size() + "\tidx, metaData:" + value);
    }

    /**
     * 파라미터 추가 (* @param key, * @param value)
     */
    public void addParam(String key, String value) {
        // Duplicates are kept and order is preserved, so the same name can appear in several
        // parts.
        paramNames.add(key);
        paramValues.add(value);
    }

    /**
     * 대화창 제거 (* @param disable)
     */
    public void disableDialog(boolean disable) {
        this.showDialog = false;
    }

    /**
     * Error Handler 설정 (* @param handler)
     */
    public void setErrorHandler(Handler handler) {
        this.errorHandler = handler;
    }

    /**
     * Path 설정 (* @param value)
     */
    public void setPath(String value) {
        this.path = value;
    }


    /**
     * Metadata 요청 추가
     */
    public void addMetaData(String key, String value) {
        // The value is sent twice: once as a normal key part and once as a hash part, whose index
        // counts any padding left by setMetaData.
        paramNames.add(key);
        paramValues.add(value);
        metaDatas.add(value);
    }

    /* * Request SSL On/Off (* @param arg)
     */
    public void useHttps(boolean arg) {
        this.secure = true;
    }

    /**
     * 메소드 실행 (* @param method)
     */
    public void invoke(String method) {
        // Parameters must be added before this call, because execute hands the shared lists to a
        // background thread.
        this.method = method;

        Encryptor en1 = CryptoHelper.getEncryptor();

        try {
            // Takes chosen character ranges of the settings app key, encrypts their
            // default-charset bytes with this context's key holder and Base64-encodes the result.
            // Any exception, including a too-short key, is only printed, and the request still
            // runs without this parameter.
            String otp_key = new String(Base64.encode(en1.encrypt(((((App) context.getApplicationContext()).getSettings().appKey()).substring(1, 2)
                    + ((((App) context.getApplicationContext()).getSettings().appKey()).substring(3, (((App) context.getApplicationContext()).getSettings().appKey()).length() - 4))
                    + ((((App) context.getApplicationContext()).getSettings().appKey()).substring((((App) context.getApplicationContext()).getSettings().appKey()).length() - 3, (((App) context.getApplicationContext()).getSettings().appKey()).length() - 2))
                    + ((((App) context.getApplicationContext()).getSettings().appKey()).substring((((App) context.getApplicationContext()).getSettings().appKey()).length() - 1))
            ).getBytes(), CryptoHelper.getKeyHolder(context))));
            this.addParam("o" + "tp" + "_" + "ke" + "y", otp_key);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs last, so the encrypted parameter is in the lists before the request thread reads
        // them.
        execute();
    }

}
