/*
 * Stand-in for the app's server (the maker's, at the settings host + apiPath, e.g.
 * www.app-server.example/office/api.php), which is not available. Written from the app's callers of
 * MultipartRequest.invoke; on the test class path only. JDK HttpServer/HttpsServer plus the
 * project's Encryptor. Data: stubs/server/data.txt; the private half of res/raw/rsa_public_key,
 * which opens the key parameter: stubs/server/rsa_private_key.pem.
 *
 * Test hooks: requests(), lastRequest(method), lastCode(memNo), inflows(), uploads(),
 * password(memNo) and acceptPayments(accept), which alone lets purchase verification pass.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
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
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

import tordalix.app.libs.KeyHolder;
import tordalix.app.libs.crypto.Encryptor;

public final class AppServer {
	/** The key parameter's name, built from the same pieces as in MultipartRequest.invoke. */
	public static final String KEY_PARAM = "o" + "tp" + "_" + "ke" + "y";

	/** One received request: the method name and its parameters (decoded). */
	public static final class Request {
		private final String method;
		private final Map<String, String> params;

		Request(String method, Map<String, String> params) {
			this.method = method;
			this.params = params;
		}

		public String method() {
			return this.method;
		}

		public Map<String, String> params() {
			return this.params;
		}
	}

	/** One set.path.inflow record. */
	public static final class Inflow {
		private final String pathInflow;
		private final String deviceId;

		Inflow(String pathInflow, String deviceId) {
			this.pathInflow = pathInflow;
			this.deviceId = deviceId;
		}

		public String pathInflow() {
			return this.pathInflow;
		}

		public String deviceId() {
			return this.deviceId;
		}
	}

	private static final class App {
		private final int ver;
		private final int type;
		private final String appName2;

		App(int ver, int type, String appName2) {
			this.ver = ver;
			this.type = type;
			this.appName2 = appName2;
		}
	}

	private static final class Member {
		private final String mobile;
		private final String email;

		Member(String mobile, String email) {
			this.mobile = mobile;
			this.email = email;
		}
	}

	private static final Pattern NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");
	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)");

	private final Encryptor encryptor = new Encryptor();
	private final KeyHolder privateKey;
	private final Path keyStore;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, App> apps = new HashMap<String, App>();
	private final Map<String, Member> members = new HashMap<String, Member>();
	private final Map<String, String> passwords = new HashMap<String, String>();
	private final List<Request> requests = new ArrayList<Request>();
	private final List<Inflow> inflows = new ArrayList<Inflow>();
	private final Map<String, byte[]> uploads = new LinkedHashMap<String, byte[]>();
	/** mem_no -> {mobile number, code} */
	private final Map<String, String[]> mobileCodes = new HashMap<String, String[]>();
	/** mem_no -> {e-mail, code} */
	private final Map<String, String[]> emailCodes = new HashMap<String, String[]>();
	/** mem_no -> the last code sent */
	private final Map<String, String> lastCodes = new HashMap<String, String>();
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
		this.privateKey = this.encryptor.readPrivateKey(dir.resolve("rsa_private_key.pem").toFile());
		for (String line : Files.readAllLines(dir.resolve("data.txt"), StandardCharsets.UTF_8)) {
			String[] f = line.trim().split("\\s+");
			if (f[0].isEmpty() || f[0].startsWith("#")) {
				continue;
			} else if (f[0].equals("app") && f.length >= 4) {
				this.apps.put(f[1], new App(Integer.parseInt(f[2]), Integer.parseInt(f[3]), f.length > 4 ? f[4] : ""));
			} else if (f[0].equals("member") && f.length == 5) {
				this.members.put(f[1], new Member(f[2], f[3]));
				this.passwords.put(f[1], f[4]);
			} else {
				throw new IOException("data.txt: bad line: " + line);
			}
		}
	}

	/** Starts on 127.0.0.1:80 and :443 with stubs/server and target/test-keystore.p12. */
	public static AppServer start() throws IOException {
		return start(80, 443);
	}

	public static AppServer start(int httpPort, int httpsPort) throws IOException {
		AppServer server = new AppServer(Path.of("stubs/server"), Path.of("target/test-keystore.p12"));
		return server.listen(httpPort, httpsPort);
	}

	public synchronized AppServer listen(int httpPort, int httpsPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		this.executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "app-server");
				t.setDaemon(true);
				return t;
			}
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
				if (conscrypt != null) {
					Security.insertProviderAt(conscrypt, 1);
				}
			}
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(this.keyStore.toFile());
			try {
				ks.load(in, "changeit".toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, "changeit".toCharArray());
			ssl.init(kmf.getKeyManagers(), null, null);
			this.https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 0);
			this.https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		} catch (Exception e) {
			this.executor.shutdownNow();
			throw new IOException("key store " + this.keyStore + " (made by keytool in the build): " + e, e);
		}
		this.http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		HttpHandler handler = new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				AppServer.this.handle(ex);
			}
		};
		for (HttpServer s : new HttpServer[] {this.http, this.https}) {
			s.createContext("/", handler);
			s.setExecutor(this.executor);
			s.start();
		}
		return this;
	}

	public synchronized void stop() {
		for (HttpServer s : new HttpServer[] {this.http, this.https}) {
			if (s != null) {
				s.stop(0);
			}
		}
		if (this.executor != null) {
			this.executor.shutdownNow();
		}
		this.http = null;
		this.https = null;
	}

	public static void main(String[] args) throws Exception {
		final AppServer server = start();
		Runtime.getRuntime().addShutdownHook(new Thread() {
			@Override
			public void run() {
				server.stop();
			}
		});
		System.out.println("app server stand-in on 127.0.0.1:80 and :443; Ctrl-C stops it");
		Thread.currentThread().join();
	}

	public synchronized List<Request> requests() {
		return new ArrayList<Request>(this.requests);
	}

	/** The last request of that method, or null. */
	public synchronized Request lastRequest(String method) {
		for (int i = this.requests.size() - 1; i >= 0; i--) {
			if (method.equals(this.requests.get(i).method())) {
				return this.requests.get(i);
			}
		}
		return null;
	}

	/** The last code "sent" (printed) to that member, by mobile or e-mail, or null. */
	public synchronized String lastCode(String memNo) {
		return this.lastCodes.get(memNo);
	}

	public synchronized List<Inflow> inflows() {
		return new ArrayList<Inflow>(this.inflows);
	}

	/** Files stored by upload.log, file name -> bytes. */
	public synchronized Map<String, byte[]> uploads() {
		return new LinkedHashMap<String, byte[]>(this.uploads);
	}

	public synchronized String password(String memNo) {
		return this.passwords.get(memNo);
	}

	/** Payment verification answers false unless a test sets this. */
	public synchronized void acceptPayments(boolean accept) {
		this.acceptPayments = accept;
	}

	private void handle(HttpExchange ex) throws IOException {
		String reply;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> params = new LinkedHashMap<String, String>();
			Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
			if (!"POST".equals(ex.getRequestMethod())) {
				reply = fail("POST 요청만 받습니다.");
			} else {
				if (type.toLowerCase().startsWith("multipart/")) {
					parseMultipart(body, boundary(type), params, files);
				} else {
					parseForm(new String(body, StandardCharsets.ISO_8859_1), params);
				}
				reply = answer(params, files);
			}
		} catch (Exception e) {
			reply = fail("서버 오류: " + e);
		}
		byte[] out = (reply + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(200, out.length);
		ex.getResponseBody().write(out);
		ex.close();
	}

	private synchronized String answer(Map<String, String> p, Map<String, byte[]> files) {
		String method = p.getOrDefault("method", "");
		this.requests.add(new Request(method, Map.copyOf(p)));
		String key = p.get(KEY_PARAM);
		if (key == null || key.isEmpty()) {
			return fail("인증키가 없습니다.");
		}
		try {
			this.encryptor.decrypt(Base64.getMimeDecoder().decode(key), this.privateKey);
		} catch (Exception e) {
			return fail("인증키가 올바르지 않습니다.");
		}
		String memNo = p.getOrDefault("mem_no", "");
		Member member = this.members.get(memNo);
		if (method.equals("chk.app.ver")) {
			App app = this.apps.get(p.getOrDefault("app_name", ""));
			if (app == null) {
				return fail("등록되지 않은 앱입니다: " + p.get("app_name"));
			}
			return "{\"result\":true,\"info\":{\"ver\":" + app.ver + ",\"type\":" + app.type
					+ ",\"app_name2\":" + quote(app.appName2) + "}}";
		} else if (method.equals("set.path.inflow")) {
			this.inflows.add(new Inflow(p.get("path_inflow"), p.get("device_id")));
			return ok();
		} else if (method.equals("upload.log")) {
			String name = null;
			for (String part : files.keySet()) {
				if (part.startsWith("upload_file[")) {
					name = part;
				}
			}
			if (name == null) {
				return fail("업로드할 파일이 없습니다.");
			}
			this.uploads.put(p.getOrDefault(name, name), files.get(name));
			return ok();
		} else if (method.equals("protect.send.mobile.v2")) {
			if (member == null) {
				return fail("등록되지 않은 회원입니다.");
			}
			if (!member.mobile.equals(p.get("mobile_no"))) {
				return fail("회원 정보의 휴대폰 번호와 일치하지 않습니다.");
			}
			this.mobileCodes.put(memNo, new String[] {member.mobile, send("SMS to " + member.mobile, memNo)});
			return ok();
		} else if (method.equals("protect.yn_auth.v2")) {
			return check(this.mobileCodes, memNo, p.get("mobile_no"), p.get("auth_key"));
		} else if (method.equals("protect.send.email")) {
			if (member == null) {
				return fail("등록되지 않은 회원입니다.");
			}
			if (!member.email.equalsIgnoreCase(p.getOrDefault("mem_email", ""))) {
				return fail("회원 정보의 E-mail 주소와 일치하지 않습니다.");
			}
			this.emailCodes.put(memNo, new String[] {member.email, send("e-mail to " + member.email, memNo)});
			return ok();
		} else if (method.equals("protect.chk.email")) {
			String[] sent = this.emailCodes.get(memNo);
			return check(this.emailCodes, memNo, sent == null ? null : sent[0], p.get("auth_key"));
		} else if (method.equals("protect.passwd.post")) {
			String pw1 = p.getOrDefault("pw1", "");
			if (member == null) {
				return fail("등록되지 않은 회원입니다.");
			}
			if (!pw1.equals(p.get("pw2"))) {
				return fail("비밀번호가 일치하지 않습니다.");
			}
			if (pw1.length() < 4 || pw1.length() > 16) {
				return fail("비밀번호는 4~16자로 입력해주세요.");
			}
			this.passwords.put(memNo, pw1);
			return ok();
		} else if (method.equals("inapp.pay.verify") || method.equals("tstore.inapp.pay.verify")) {
			if (this.acceptPayments) {
				return ok();
			}
			return fail("결제가 확인되지 않았습니다.");
		}
		return fail("알 수 없는 요청입니다: " + method);
	}

	private String send(String to, String memNo) {
		String code = String.format("%06d", this.random.nextInt(1000000));
		this.lastCodes.put(memNo, code);
		System.out.println("[app server stand-in] " + to + ": auth code " + code);
		return code;
	}

	/** True only for the code last sent to that member and address; a code is used once. */
	private static String check(Map<String, String[]> codes, String memNo, String address, String code) {
		String[] sent = codes.get(memNo);
		if (sent == null) {
			return fail("전송된 인증번호가 없습니다.");
		}
		if (!sent[0].equals(address) || !sent[1].equals(code)) {
			return fail("인증번호가 일치하지 않습니다.");
		}
		codes.remove(memNo);
		return ok();
	}

	private static String boundary(String contentType) {
		Matcher m = BOUNDARY.matcher(contentType);
		if (m.find()) {
			return m.group(1).trim();
		}
		return "*****";
	}

	/** Parts start with "--boundary" CRLF; "--boundary--" closes the body, and nothing after it is read. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> at = new ArrayList<Integer>();
		for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length)) {
			at.add(i);
		}
		for (int k = 0; k < at.size(); k++) {
			int from = at.get(k) + delim.length;
			int to = k + 1 < at.size() ? at.get(k + 1) : body.length;
			if (to - from >= 2 && body[from] == '-' && body[from + 1] == '-') {
				break;
			}
			if (to - from >= 2 && body[from] == '\r' && body[from + 1] == '\n') {
				from += 2;
			}
			if (to <= from) {
				continue;
			}
			int end = indexOf(body, headEnd, from);
			if (end < 0 || end >= to) {
				end = to;
			}
			String head = new String(body, from, end - from, StandardCharsets.ISO_8859_1);
			int start = Math.min(end + 4, to);
			if (to - start >= 2 && body[to - 2] == '\r' && body[to - 1] == '\n') {
				to -= 2;
			}
			byte[] data = Arrays.copyOfRange(body, start, Math.max(start, to));
			Matcher name = NAME.matcher(head);
			if (!name.find()) {
				continue;
			}
			Matcher file = FILENAME.matcher(head);
			if (file.find()) {
				// a file's part, or metadata, whose value sits in filename
				if (name.group(1).startsWith("upload_file")) {
					files.put(name.group(1), data);
				}
				params.put(name.group(1), file.group(1));
			} else {
				params.put(name.group(1), decode(new String(data, StandardCharsets.UTF_8)));
			}
		}
	}

	private static void parseForm(String body, Map<String, String> params) {
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			if (eq < 0) {
				params.put(decode(pair), "");
			} else {
				params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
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
		for (int i = from; i <= a.length - b.length; i++) {
			int j = 0;
			while (j < b.length && a[i + j] == b[j]) {
				j++;
			}
			if (j == b.length) {
				return i;
			}
		}
		return -1;
	}

	private static String ok() {
		return "{\"result\":true}";
	}

	private static String fail(String errmsg) {
		return "{\"result\":false,\"errmsg\":" + quote(errmsg) + "}";
	}

	private static String quote(String s) {
		StringBuilder b = new StringBuilder("\"");
		for (char c : String.valueOf(s).toCharArray()) {
			if (c == '"' || c == '\\') {
				b.append('\\').append(c);
			} else if (c < 0x20 || c > 0x7e) {
				b.append(String.format("\\u%04x", (int) c));
			} else {
				b.append(c);
			}
		}
		return b.append('"').toString();
	}
}
