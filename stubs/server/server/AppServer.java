// Stands in for the app's server (the maker's, at the settings host + apiPath, e.g.
// www.app-server.example/office/api.php), which is not available. Written from the app's callers of
// MultipartRequest.invoke; on the test class path only. JDK HttpServer/HttpsServer plus the project's
// Encryptor. Data: stubs/server/data.txt; otp_key private key: stubs/server/rsa_private_key.pem.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tordalix.app.libs.KeyHolder;
import tordalix.app.libs.crypto.Encryptor;

public final class AppServer {

    /** One received request: the method name, its parameters (decoded) and its files (name -> bytes). */
    public record Request(String method, Map<String, String> params, Map<String, byte[]> files) {}

    /** One set.path.inflow record. */
    public record Inflow(String pathInflow, String deviceId) {}

    private record App(int ver, int type, String appName2) {}

    private record Member(String mobile, String email) {}

    private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"\\r\\n]*)\"?");

    private final Encryptor encryptor = new Encryptor();
    private final KeyHolder privateKey;
    private final Path keyStore;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, App> apps = new HashMap<>();
    private final Map<String, Member> members = new HashMap<>();
    private final Map<String, String> passwords = new HashMap<>();
    private final List<Request> requests = new ArrayList<>();
    private final List<Inflow> inflows = new ArrayList<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private final Map<String, String[]> mobileCodes = new HashMap<>(); // mem_no -> {mobile, code}
    private final Map<String, String[]> emailCodes = new HashMap<>();  // mem_no -> {e-mail, code}
    private final Map<String, String> lastCodes = new HashMap<>();     // mem_no -> last code sent
    private boolean acceptPayments;
    private HttpServer http;
    private HttpsServer https;
    private ExecutorService executor;

    /** Reads dir/data.txt and dir/rsa_private_key.pem; keyStore is the PKCS12 store (alias server, "changeit"). */
    public AppServer(Path dir, Path keyStore) throws IOException {
        if (Security.getProvider("BC") == null) {
            Security.addProvider(new BouncyCastleProvider());
        }
        this.keyStore = keyStore;
        privateKey = encryptor.readPrivateKey(dir.resolve("rsa_private_key.pem").toFile());
        for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split("\\s+");
            if (f[0].isEmpty() || f[0].startsWith("#")) {
                continue;
            } else if (f[0].equals("app") && f.length >= 4) {
                apps.put(f[1], new App(Integer.parseInt(f[2]), Integer.parseInt(f[3]), f.length > 4 ? f[4] : ""));
            } else if (f[0].equals("member") && f.length == 5) {
                members.put(f[1], new Member(f[2], f[3]));
                passwords.put(f[1], f[4]);
            } else {
                throw new IOException("data.txt: bad line: " + line);
            }
        }
    }

    /** Starts on 127.0.0.1:80 and :443 with stubs/server and target/test-keystore.p12 (system
     *  properties appserver.dir and appserver.keystore override them). */
    public static AppServer start() throws IOException {
        return start(80, 443);
    }

    public static AppServer start(int httpPort, int httpsPort) throws IOException {
        return new AppServer(Path.of(System.getProperty("appserver.dir", "stubs/server")),
                Path.of(System.getProperty("appserver.keystore", "target/test-keystore.p12")))
                .listen(httpPort, httpsPort);
    }

    public synchronized AppServer listen(int httpPort, int httpsPort) throws IOException {
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "app-server");
            t.setDaemon(true);
            return t;
        });
        try {
            // Under Robolectric, Conscrypt comes first among the providers; the JDK's TLS classes
            // fail to load with its EC parameters (ECFieldF2m), so they are loaded with it set aside.
            Provider conscrypt = Security.getProvider("Conscrypt");
            Security.removeProvider("Conscrypt");
            SSLContext ssl;
            try {
                ssl = SSLContext.getInstance("TLS", "SunJSSE");
                ssl.init(null, null, null);
                ssl.createSSLEngine();
                ssl = SSLContext.getInstance("TLS", "SunJSSE");
            } finally {
                if (conscrypt != null) Security.insertProviderAt(conscrypt, 1);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keyStore.toFile())) {
                ks.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "changeit".toCharArray());
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        } catch (Exception e) {
            executor.shutdownNow();
            throw new IOException("key store " + keyStore + " (made by keytool in the build): " + e, e);
        }
        http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
        for (HttpServer s : new HttpServer[] {http, https}) {
            s.createContext("/", this::handle);
            s.setExecutor(executor);
            s.start();
        }
        return this;
    }

    public synchronized void stop() {
        for (HttpServer s : new HttpServer[] {http, https}) if (s != null) s.stop(0);
        if (executor != null) executor.shutdownNow();
        http = https = null;
    }

    public static void main(String[] args) throws Exception {
        AppServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("app server stand-in on 127.0.0.1:80 and :443; Ctrl-C stops it");
        Thread.currentThread().join();
    }

    // ---- test hooks ----

    public synchronized List<Request> requests() { return new ArrayList<>(requests); }

    /** The last request of that method, or null. */
    public synchronized Request lastRequest(String method) {
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (method.equals(requests.get(i).method())) return requests.get(i);
        }
        return null;
    }

    /** The last code "sent" (printed) to that member, by mobile or e-mail, or null. */
    public synchronized String lastCode(String memNo) { return lastCodes.get(memNo); }

    public synchronized List<Inflow> inflows() { return new ArrayList<>(inflows); }

    /** Files stored by upload.log, file name -> bytes. */
    public synchronized Map<String, byte[]> uploads() { return new LinkedHashMap<>(uploads); }

    public synchronized String password(String memNo) { return passwords.get(memNo); }

    /** Payment verification answers false unless a test sets this. */
    public synchronized void acceptPayments(boolean accept) { acceptPayments = accept; }

    // ---- requests ----

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            Map<String, String> params = new LinkedHashMap<>();
            Map<String, byte[]> files = new LinkedHashMap<>();
            if (!"POST".equals(ex.getRequestMethod())) {
                reply = fail("POST only");
            } else {
                if (type.toLowerCase().startsWith("multipart/")) {
                    parseMultipart(body, boundary(type), params, files);
                } else {
                    parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
                }
                reply = answer(params, files);
            }
        } catch (Exception e) {
            reply = fail("server error: " + e);
        }
        byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        ex.getResponseBody().write(out);
        ex.close();
    }

    private synchronized String answer(Map<String, String> p, Map<String, byte[]> files) {
        String method = p.getOrDefault("method", "");
        requests.add(new Request(method, Map.copyOf(p), Map.copyOf(files)));
        String otp = p.get("otp_key");
        if (otp == null || otp.isEmpty()) return fail("otp_key missing");
        try {
            encryptor.decrypt(Base64.getMimeDecoder().decode(otp), privateKey);
        } catch (Exception e) {
            return fail("otp_key not valid");
        }
        String memNo = p.getOrDefault("mem_no", "");
        Member member = members.get(memNo);
        switch (method) {
            case "chk.app.ver": {
                App app = apps.get(p.getOrDefault("app_name", ""));
                if (app == null) return fail("unknown app: " + p.get("app_name"));
                return "{\"result\":true,\"info\":{\"ver\":" + app.ver() + ",\"type\":" + app.type()
                        + ",\"app_name2\":" + quote(app.appName2()) + "}}";
            }
            case "set.path.inflow":
                inflows.add(new Inflow(p.get("path_inflow"), p.get("device_id")));
                return ok();
            case "upload.log": {
                String name = null;
                for (String key : files.keySet()) if (key.startsWith("upload_file[")) name = key;
                if (name == null) return fail("upload_file missing");
                uploads.put(p.getOrDefault(name, name), files.get(name));
                return ok();
            }
            case "protect.send.mobile.v2":
                if (member == null) return fail("unknown member");
                if (!member.mobile().equals(p.get("mobile_no"))) return fail("mobile number does not match");
                mobileCodes.put(memNo, new String[] {member.mobile(), send("SMS to " + member.mobile(), memNo)});
                return ok();
            case "protect.yn_auth.v2":
                return check(mobileCodes, memNo, p.get("mobile_no"), p.get("auth_key"));
            case "protect.send.email":
                if (member == null) return fail("unknown member");
                if (!member.email().equalsIgnoreCase(p.getOrDefault("mem_email", ""))) return fail("e-mail does not match");
                emailCodes.put(memNo, new String[] {member.email(), send("e-mail to " + member.email(), memNo)});
                return ok();
            case "protect.chk.email": {
                String[] sent = emailCodes.get(memNo);
                return check(emailCodes, memNo, sent == null ? null : sent[0], p.get("auth_key"));
            }
            case "protect.passwd.post": {
                String pw1 = p.getOrDefault("pw1", "");
                if (member == null) return fail("unknown member");
                if (!pw1.equals(p.get("pw2"))) return fail("passwords differ");
                if (pw1.length() < 4 || pw1.length() > 16) return fail("password must be 4 to 16 characters");
                passwords.put(memNo, pw1);
                return ok();
            }
            case "inapp.pay.verify":
            case "tstore.inapp.pay.verify":
                return acceptPayments ? ok() : fail("payment not verified");
            default:
                return fail("unknown method: " + method);
        }
    }

    private String send(String to, String memNo) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        lastCodes.put(memNo, code);
        System.out.println("[app server stand-in] " + to + ": auth code " + code);
        return code;
    }

    /** True only for the code last sent to that member and address; a code is used once. */
    private static String check(Map<String, String[]> codes, String memNo, String address, String code) {
        String[] sent = codes.get(memNo);
        if (sent == null) return fail("no code was sent");
        if (!sent[0].equals(address) || !sent[1].equals(code)) return fail("wrong auth code");
        codes.remove(memNo);
        return ok();
    }

    // ---- wire formats ----

    private static String boundary(String contentType) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
        return m.find() ? m.group(1).trim() : "*****";
    }

    /** Parts start with "--boundary"; MultipartRequest closes every one with "--boundary--" CRLF. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params,
                                       Map<String, byte[]> files) {
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        List<Integer> at = new ArrayList<>();
        for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) at.add(i);
        for (int k = 0; k < at.size(); k++) {
            int from = at.get(k) + delim.length;
            int to = k + 1 < at.size() ? at.get(k + 1) : body.length;
            if (to - from >= 2 && body[from] == '-' && body[from + 1] == '-') from += 2;
            if (to - from >= 2 && body[from] == '\r' && body[from + 1] == '\n') from += 2;
            if (to <= from) continue;
            int end = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            if (end < 0 || end >= to) end = to;
            String head = new String(body, from, end - from, StandardCharsets.ISO_8859_1);
            int start = Math.min(end + 4, to);
            if (to - start >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n') to -= 2;
            byte[] data = Arrays.copyOfRange(body, start, Math.max(start, to));
            Matcher name = NAME.matcher(head);
            if (!name.find()) continue;
            Matcher file = FILENAME.matcher(head);
            if (file.find()) {
                if (name.group(1).startsWith("upload_file")) {
                    files.put(name.group(1), data);
                    params.put(name.group(1), file.group(1));
                } else {
                    params.put(name.group(1), file.group(1)); // metadata: value sits in filename
                }
            } else {
                params.put(name.group(1), decode(new String(data, StandardCharsets.UTF_8)));
            }
        }
    }

    private static void parseForm(String body, Map<String, String> params) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            params.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static String ok() { return "{\"result\":true}"; }

    private static String fail(String errmsg) { return "{\"result\":false,\"errmsg\":" + quote(errmsg) + "}"; }

    private static String quote(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : String.valueOf(s).toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20 || c > 0x7e) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return b.append('"').toString();
    }
}
