// Stand-in for the servers the app talks to, on ports 80 and 443 (TLS) of the address that stubs/hosts gives them (127.0.0.1; tests map the names with -Djdk.net.hosts.file=stubs/hosts):
// its backends https://m.shop.example and https://m.mall.example (done by Shop) and the
// Qiniu form upload of the Qiniu SDK 7.0.5 at http://upload.qiniu.com (and its backup up.qiniu.com).
// Images, seeded and uploaded, are served at https://<any of those hosts>/img/<name>. Port 80 serves the Qiniu upload alone.
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoHTTPD.IHTTPSession;
import fi.iki.elonen.NanoHTTPD.Method;
import fi.iki.elonen.NanoHTTPD.Response;
import fi.iki.elonen.NanoHTTPD.ResponseException;

import static fi.iki.elonen.NanoHTTPD.newFixedLengthResponse;

public class StubServer {
	private static NanoHTTPD running;
	private static volatile Shop shop;

	/** Starts the server unless it runs already; returns once it listens. */
	public static synchronized void start() {
		if (!home()) {
			call("start");
			return;
		}
		if (running != null)
			return;
		shop = new Shop(seedFile());
		running = listen(80);
		listen(443);
	}

	/** Port 443 speaks TLS with the certificate of stubs/server/tls.p12, which the test JVM trusts (pom.xml). */
	private static NanoHTTPD listen(int port) {
		NanoHTTPD s = new NanoHTTPD(address(), port) {
			@Override
			public Response serve(IHTTPSession session) {
				return StubServer.serve(session, port == 443);
			}
		};
		try {
			if (port == 443) {
				char[] password = "stubserver".toCharArray();
				KeyStore keys = KeyStore.getInstance("PKCS12");
				try (InputStream in = Files.newInputStream(Paths.get("stubs/server/tls.p12"))) {
					keys.load(in, password);
				}
				KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
				factory.init(keys, password);
				s.makeSecure(NanoHTTPD.makeSSLSocketFactory(keys, factory), null);
			}
			s.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
		} catch (IOException | GeneralSecurityException e) {
			throw new IllegalStateException("stub server cannot listen on " + address() + ":" + port, e);
		}
		return s;
	}

	/** Where the hosts file points the app's server names (127.0.0.1 without one). */
	private static String address() {
		try {
			return java.net.InetAddress.getByName("m.shop.example").getHostAddress();
		} catch (java.net.UnknownHostException e) {
			return "127.0.0.1";
		}
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("[stub server] listening on 127.0.0.1:80 and :443");
		Thread.currentThread().join();
	}

	/** Back to the seed state: no users, orders, messages or uploads; seed stock and version. */
	public static synchronized void reset() {
		if (!home())
			call("reset");
		else
			shop = new Shop(seedFile());
	}

	/** The last verification code "sent" to a telephone or email, or null. */
	public static String lastCode(String phoneOrEmail) {
		return home() ? shop.lastCode(phoneOrEmail) : (String) call("lastCode", phoneOrEmail);
	}

	/** Publishes a new app version for the version check. */
	public static void setVersion(int versionCode, String versionName, boolean force) {
		if (home())
			shop.setVersion(versionCode, versionName, force);
		else
			call("setVersion", versionCode, versionName, force);
	}

	/** The payment platform's report that an unpaid order was paid online (payCode 3 Alipay, 4 WeChat). */
	public static void pay(long orderNo, int payCode) {
		if (home())
			shop.pay(orderNo, payCode);
		else
			call("pay", orderNo, payCode);
	}

	/** The market moves an order on (order states of server.md section 3, e.g. 4 delivering, 5 completed). */
	public static void setOrderState(long orderNo, int state) {
		if (home())
			shop.setOrderState(orderNo, state);
		else
			call("setOrderState", orderNo, state);
	}

	private static Path seedFile() {
		return Paths.get(System.getProperty("stub.seed", "stubs/server/seed.json"));
	}

	/**
	 * Robolectric loads this class again in its sandbox; there every hook goes to the copy of the system
	 * class loader, which owns the port and the state.
	 */
	private static boolean home() {
		ClassLoader system = ClassLoader.getSystemClassLoader();
		if (StubServer.class.getClassLoader() == system)
			return true;
		try {
			Class.forName(StubServer.class.getName(), false, system);
			return false;
		} catch (ClassNotFoundException e) {
			return true;
		}
	}

	private static Object call(String name, Object... args) {
		try {
			for (java.lang.reflect.Method m : Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader()).getMethods())
				if (m.getName().equals(name))
					return m.invoke(null, args);
			throw new NoSuchMethodException(name);
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException re ? re : new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Response serve(IHTTPSession s, boolean tls) {
		String host = s.getHeaders().getOrDefault("host", "").replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
		String path = s.getUri();
		if (!tls && !host.endsWith("qiniu.com"))
			return newFixedLengthResponse(Response.Status.FORBIDDEN, "text/plain", "https only");
		try {
			if (s.getMethod() == Method.GET && path.startsWith("/img/"))
				return image(path.substring("/img/".length()));
			if (s.getMethod() == Method.POST && path.equals("/") && (host.equals("upload.qiniu.com") || host.equals("up.qiniu.com")))
				return upload(s);
			Map<String, String> p = new HashMap<>();
			form(s.getQueryParameterString(), p);
			String method = s.getMethod().name(), body = null;
			if (s.getMethod() == Method.POST) {
				String length = s.getHeaders().get("content-length");
				body = length == null ? "" : new String(s.getInputStream().readNBytes(Integer.parseInt(length.trim())), StandardCharsets.UTF_8);
				if (s.getHeaders().getOrDefault("content-type", "").startsWith("application/x-www-form-urlencoded"))
					form(body, p);
				if (p.get("_method") != null)
					method = p.get("_method").toUpperCase(Locale.ROOT);
			}
			Shop.Req r = new Shop.Req(method + " " + host + path, p, body, s.getCookies().read("sid"));
			JSONObject answer = shop.handle(r);
			System.out.println("[stub server] " + r.key + " -> " + (answer == null ? "no such operation" : answer.get("state")));
			if (answer == null)
				return json(Response.Status.NOT_FOUND, Shop.envelope(404, "没有这个接口", new JSONObject()));
			Response res = json(Response.Status.OK, answer);
			if (r.newSid != null)
				res.addHeader("Set-Cookie", "sid=" + r.newSid + "; Domain=.example; Path=/");
			return res;
		} catch (IOException | ResponseException | NumberFormatException e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, "text/plain", String.valueOf(e.getMessage()));
		}
	}

	private static void form(String encoded, Map<String, String> into) {
		if (encoded == null)
			return;
		for (String pair : encoded.split("&")) {
			int eq = pair.indexOf('=');
			if (!pair.isEmpty())
				into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
						eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
	}

	private static Response json(Response.Status status, JSONObject j) {
		return newFixedLengthResponse(status, "application/json; charset=utf-8", JSON.toJSONString(j, SerializerFeature.DisableCircularReferenceDetect));
	}

	private static Response image(String name) {
		byte[] b = shop.image(name);
		if (b == null)
			return newFixedLengthResponse(Response.Status.NOT_FOUND, "text/plain", "no such image");
		String type = b.length > 3 && b[0] == (byte) 0x89 && b[1] == 'P' ? "image/png"
				: b.length > 2 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? "image/jpeg" : "application/octet-stream";
		return newFixedLengthResponse(Response.Status.OK, type, new ByteArrayInputStream(b), b.length);
	}

	/** Qiniu's form upload: multipart fields token, file, optional key and crc32; answers {key, hash} and X-Reqid. */
	private static Response upload(IHTTPSession s) throws IOException, ResponseException {
		Map<String, String> files = new HashMap<>();
		s.parseBody(files);
		Map<String, List<String>> p = s.getParameters();
		byte[] data = files.get("file") == null ? null : Files.readAllBytes(Paths.get(files.get("file")));
		Response res;
		try {
			res = json(Response.Status.OK, shop.upload(first(p, files, "token"), first(p, files, "key"), first(p, files, "crc32"), data));
		} catch (Shop.Fail f) {
			res = json(Response.Status.lookup(f.state), new JSONObject().fluentPut("error", f.getMessage()));
		}
		res.addHeader("X-Reqid", UUID.randomUUID().toString().replace("-", "").substring(0, 16));
		return res;
	}

	/** A form field; NanoHTTPD keeps a part sent with a Content-Type of its own (as Qiniu's client sends them) as a file. */
	private static String first(Map<String, List<String>> p, Map<String, String> files, String k) throws IOException {
		if (p.get(k) != null && !p.get(k).isEmpty() && p.get(k).get(0) != null)
			return p.get(k).get(0);
		return files.get(k) == null ? null : Files.readString(Paths.get(files.get(k)));
	}
}
