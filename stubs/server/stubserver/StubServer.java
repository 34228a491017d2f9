/*
 * Stand-in backend server: a stand-in for the app's backend service (every host the app names),
 * written from the app's own calls. It serves http on 127.0.0.1:80 and https on 127.0.0.1:443
 * (certificate from the keystore in System property "stub.keystore", default
 * target/stub-server.jks, password "changeit"), keeps its state in memory (StubState) and
 * computes every answer from that state and the request. Calls are routed by the path's last
 * segment, so the debug "_g" variants and every host reach the same handler.
 *
 * Tests: StubServer.start() (idempotent), StubServer.get() for the state, StubServer.reset()
 * between tests, StubServer.stop().
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import stubserver.Http.Reply;
import stubserver.Http.Req;

public final class StubServer {

	interface Handler {
		Object handle(StubState s, Req r);
	}

	private static final StubState STATE = new StubState();
	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static HttpServer http;
	private static HttpsServer https;
	private static ExecutorService executor;

	static {
		ROUTES.put("api_launch_message", Accounts::launchMessage);
		ROUTES.put("api_login", Accounts::login);
		ROUTES.put("api_signup", Accounts::signup);
		ROUTES.put("api_reset_password", Accounts::resetPassword);
		ROUTES.put("api_chg_loginid", Accounts::changeLogin);
		ROUTES.put("api_pwchg", Accounts::changePassword);
		ROUTES.put("api_my_profile", Accounts::myProfile);
		ROUTES.put("api_soratomo_profile", Accounts::otherProfile);
		ROUTES.put("api_prof_submit", Accounts::submitProfile);
		ROUTES.put("api_facebook_img", Accounts::facebookImage);
		ROUTES.put("api_regid", Accounts::regid);
		ROUTES.put("api_fregid", Accounts::regid);
		ROUTES.put("api_countlog", Accounts::countLog);
		ROUTES.put("api_obs_submit", Accounts::observation);
		ROUTES.put("api_primary_screen", Weather::primaryScreen);
		ROUTES.put("api_skymatch", Weather::skymatch);
		ROUTES.put("api_search_loc", Weather::searchPlaces);
		ROUTES.put("api_feeling_submit", Weather::submitFeeling);
		ROUTES.put("api_feeling_forecast", Weather::moodForecast);
		ROUTES.put("api_repo_submit", Social::submitReport);
		ROUTES.put("api_repo_byid", Social::reportsById);
		ROUTES.put("api_repo_edit", Social::editReport);
		ROUTES.put("api_repo_del", Social::deleteReport);
		ROUTES.put("api_repo_comment", Social::comments);
		ROUTES.put("api_comment_submit", Social::submitComment);
		ROUTES.put("api_comment_edit", Social::editComment);
		ROUTES.put("api_comment_del", Social::deleteComment);
		ROUTES.put("api_repo_translator", (s, r) -> Social.translate(s, r, true));
		ROUTES.put("api_comment_translator", (s, r) -> Social.translate(s, r, false));
		ROUTES.put("api_thanks_chk", (s, r) -> Social.thanks(s, r, "chk"));
		ROUTES.put("api_thanks_submit", (s, r) -> Social.thanks(s, r, "submit"));
		ROUTES.put("api_thanks_delete", (s, r) -> Social.thanks(s, r, "delete"));
		ROUTES.put("api_soratomo_add", (s, r) -> Social.follow(s, r, true));
		ROUTES.put("api_soratomo_del", (s, r) -> Social.follow(s, r, false));
		ROUTES.put("api_mute", Social::mute);
		ROUTES.put("api_soratomo_list", Social::followList);
		ROUTES.put("api_soratomo_repo_tl", Social::timeline);
		ROUTES.put("api_notification_list", Social::notifications);
		ROUTES.put("api_notification_read", Social::readNotification);
		ROUTES.put("img/photo", (s, r) -> Social.photo(s, r, false));
		ROUTES.put("img/thumb", (s, r) -> Social.photo(s, r, true));
		ROUTES.put("img/avatar", Accounts::avatarImage);
		ROUTES.put("img/fb", Accounts::facebookPicture);
		ROUTES.put("img/sprite", Weather::sprite);
	}

	private StubServer() {
	}

	/** Starts both servers once; later calls do nothing. */
	public static synchronized void start() {
		if (http != null) {
			return;
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		final Exception[] failure = new Exception[1];
		// Started from a daemon thread, so the servers' dispatcher threads are daemons too and
		// never keep a finished JVM alive.
		Thread t = new Thread(() -> {
			try {
				open();
			} catch (Exception e) {
				failure[0] = e;
			}
		}, "stub-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failure[0] != null) {
			stop();
			throw new IllegalStateException("stand-in server did not start: " + failure[0], failure[0]);
		}
	}

	private static void open() throws Exception {
		executor = Executors.newCachedThreadPool(r -> {
			Thread th = new Thread(r, "stub-server");
			th.setDaemon(true);
			return th;
		});
		String keystore = System.getProperty("stub.keystore", "target/stub-server.jks");
		char[] pass = "changeit".toCharArray();
		KeyStore ks = load(keystore, pass);
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);

		http = HttpServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), Integer.getInteger("stub.http.port", 80)), 64);
		https = HttpsServer.create(new InetSocketAddress(System.getProperty("stub.address", "127.0.0.1"), Integer.getInteger("stub.https.port", 443)), 64);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::exchange);
			server.setExecutor(executor);
			server.start();
		}
	}

	private static KeyStore load(String path, char[] pass) throws Exception {
		Exception last = null;
		for (String type : new String[] { "PKCS12", "JKS" }) {
			try (InputStream in = new FileInputStream(path)) {
				KeyStore ks = KeyStore.getInstance(type);
				ks.load(in, pass);
				return ks;
			} catch (Exception e) {
				last = e;
			}
		}
		throw last;
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
		}
		if (https != null) {
			https.stop(0);
		}
		if (executor != null) {
			executor.shutdownNow();
		}
		http = null;
		https = null;
		executor = null;
	}

	public static synchronized boolean isRunning() {
		return http != null;
	}

	/** The server's state, for a test to read and to set what only a test sets. */
	public static StubState get() {
		return STATE;
	}

	/** Clears all state between tests; the servers keep running. */
	public static void reset() {
		STATE.reset();
	}

	private static void exchange(HttpExchange ex) throws IOException {
		byte[] out;
		int code = 200;
		String type = "application/json; charset=utf-8";
		try {
			Req req = parse(ex);
			Object answer;
			synchronized (STATE) {
				STATE.requests.add(req.method + " " + req.host + req.path);
				try {
					answer = route(req);
				} catch (Http.Refused e) {
					answer = Accounts.ng(e.reason);
				}
			}
			if (answer instanceof Reply) {
				Reply reply = (Reply) answer;
				code = reply.code;
				type = reply.contentType;
				out = reply.body;
			} else {
				out = Json.write(answer).getBytes(StandardCharsets.UTF_8);
			}
		} catch (Throwable t) {
			t.printStackTrace();
			code = 500;
			type = "text/plain";
			out = String.valueOf(t).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String raw = uri.getRawPath() == null ? "/" : uri.getRawPath();
		// A timestamp appended with "&" to a URL without "?" ends up in the path.
		int amp = raw.indexOf('&');
		if (amp >= 0) {
			raw = raw.substring(0, amp);
		}
		String host = ex.getRequestHeaders().getFirst("Host");
		host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		Req req = new Req(ex.getRequestMethod(), host, URLDecoder.decode(raw.replace("+", "%2B"), "UTF-8"));
		Http.parseUrlEncoded(uri.getRawQuery(), req.params);
		byte[] body = Http.readAll(ex.getRequestBody());
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		if (ct != null && ct.toLowerCase().startsWith("multipart/form-data")) {
			Http.parseMultipart(body, ct, req);
		} else if (body.length > 0) {
			Http.parseUrlEncoded(new String(body, StandardCharsets.UTF_8), req.params);
		}
		return req;
	}

	private static Object route(Req req) {
		String path = req.path;
		String name = path.substring(path.lastIndexOf('/') + 1);
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		if (name.endsWith("_g")) {
			name = name.substring(0, name.length() - 2);
		}
		Handler h = ROUTES.get(path.startsWith("/img/") ? "img/" + name : name);
		if (h != null) {
			return h.handle(STATE, req);
		}
		if (!name.startsWith("api_") && !path.startsWith("/img/")) {
			return page(req);
		}
		return new Reply(404, "application/json; charset=utf-8",
				Json.write(Accounts.ng("404")).getBytes(StandardCharsets.UTF_8));
	}

	/** The plain web pages the app opens (feedback, terms, privacy, its share link). */
	private static Reply page(Req req) {
		String title = req.path.replace("/", " ").trim();
		title = title.isEmpty() ? "Welcome" : Character.toUpperCase(title.charAt(0)) + title.substring(1);
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head>"
				+ "<body><h1>" + title + "</h1><p>A page of the stand-in server (" + req.host + req.path
				+ ").</p></body></html>";
		return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
	}

	/** Runs the server by itself until the process is stopped. */
	public static void main(String[] args) throws InterruptedException {
		start();
		System.out.println("stand-in server on 127.0.0.1:" + Integer.getInteger("stub.http.port", 80) + " and :"
				+ Integer.getInteger("stub.https.port", 443));
		Thread.currentThread().join();
	}
}
