package com.evtavio.ljsc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.UserInfoVo;

/**
 * Starts the shop server of stubs/shop for each test class and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ShopTestBase {
	protected static String server;
	private static Process process;
	private static final List<String> console = new CopyOnWriteArrayList<String>();
	private static final List<HttpServer> others = new CopyOnWriteArrayList<HttpServer>();

	@BeforeClass
	public static void startServer() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		process = new ProcessBuilder(java, "stubs/shop/ShopServer.java", "" + port).redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
		String line;
		while ((line = out.readLine()) != null && !line.contains("listening")) {
		}
		assertTrue("shop server did not start", line != null);
		final BufferedReader rest = out;
		Thread drain = new Thread() {
			public void run() {
				try {
					String l;
					while ((l = rest.readLine()) != null) {
						console.add(l);
					}
				} catch (Exception e) {
				}
			}
		};
		drain.setDaemon(true);
		drain.start();
		server = "http://127.0.0.1:" + port;
	}

	@AfterClass
	public static void stopServer() {
		process.destroy();
		for (HttpServer h : others) {
			h.stop(0);
		}
	}

	/** Starts a server that answers each request (path and query) with the reply's text, or 404 for null; returns its address. */
	protected static String answering(Function<String, String> reply) throws Exception {
		HttpServer h = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		h.createContext("/", x -> {
			String s = reply.apply(x.getRequestURI().toString());
			byte[] b = s == null ? new byte[0] : s.getBytes("UTF-8");
			x.sendResponseHeaders(s == null ? 404 : 200, b.length == 0 ? -1 : b.length);
			x.getResponseBody().write(b);
			x.close();
		});
		h.start();
		others.add(h);
		return "http://127.0.0.1:" + h.getAddress().getPort();
	}

	@Before
	public void pointAtServer() {
		app().getAppConfig().RestfulServer = server;
	}

	protected static HiApplication app() {
		return (HiApplication) RuntimeEnvironment.getApplication();
	}

	/** Runs the main looper until the condition holds, while requests finish in the background. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The last code the server printed after the given words, e.g. "SMS code for 13900000000". */
	protected static String code(String words) throws Exception {
		for (int i = console.size() - 1; i >= 0; i--) {
			if (console.get(i).startsWith(words + ": ")) {
				return console.get(i).substring(words.length() + 2);
			}
		}
		throw new AssertionError("no code for " + words);
	}

	/** Posts a form to the shop server, as the app would, and returns the answer. */
	protected static String post(String path, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(server + path).openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(form.getBytes("UTF-8"));
		}
		StringBuilder sb = new StringBuilder();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(c.getInputStream(), "UTF-8"))) {
			String line;
			while ((line = r.readLine()) != null) {
				sb.append(line);
			}
		}
		return sb.toString();
	}

	/** Logs the member in at the shop server and keeps the session as UserLoginActivity does. */
	protected static UserInfoVo login(String userName, String password) throws Exception {
		UserInfoVo user = DataParser.getUserInfo(post("/AppShop/AppShopHandler.ashx?action=login",
				"userName=" + userName + "&password=" + password));
		Preferences.setMemberinfo(user);
		Preferences.setAccessToken(user.SessionToken);
		return user;
	}
}
