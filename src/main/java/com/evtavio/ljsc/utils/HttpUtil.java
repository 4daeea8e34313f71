/*
 * Wraps HttpURLConnection. post form-encodes its parameters and get sends no body, and both hand
 * over to request. request starts a new thread, sends with 15-second connect and read timeouts,
 * reads the whole answer as UTF-8, and posts one listener call to the main looper. The caller's
 * request code comes back unchanged in each callback, so one listener can tell several requests
 * apart.
 */
package com.evtavio.ljsc.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Runs each request on its own thread and reports the answer to the listener on the main thread.
 */
public class HttpUtil {
	/**
	 * Milliseconds, used for both connecting and reading.
	 */
	private static final int TIMEOUT = 15000;
	/**
	 * Bound to the main looper so callbacks may touch views even though the work runs on a
	 * background thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final HttpEventListener listener;

	public interface HttpEventListener {
		void OnSuccess(int RequestCode, String content);

		void OnError(int RequestCode, int ErrorCode, String ErrorMsg);

		void OnTimeOut(int RequestCode);
	}

	public HttpUtil(Context context, HttpEventListener listener) {
		this.listener = listener;
	}

	public void get(String url, int requestCode, int x) {
		request(url, requestCode, null);
	}

	/**
	 * Sends params (or nothing when null) as form fields; null values are sent empty.
	 */
	public void post(String url, int requestCode, Map<String, String> params) {
		// With params null the body stays "" rather than null, so request still sends a POST.
		// Example: {a: "x y", b: null} gives a=x+y&b=, in the map's iteration order.
		StringBuilder body = new StringBuilder();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					if (body.length() > 0)
						body.append('&');
					body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
							.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
				}
			}
		} catch (IOException e) {
			// UTF-8 is always supported.
		}
		request(url, requestCode, body.toString());
	}

	/**
	 * body null means GET.
	 */
	private void request(final String url, final int requestCode, final String body) {
		new Thread(() -> {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				// Only get passes a null body, which means a plain GET with no output stream.
				if (body != null) {
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
				}
				int status = conn.getResponseCode();
				// Any status other than 200 becomes OnError with the status as ErrorCode, and the
				// body is not read.
				if (status != HttpURLConnection.HTTP_OK) {
					conn.disconnect();
					handler.post(() -> listener.OnError(requestCode, status, "服务器错误（" + status + "）"));
					return;
				}
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = in.read(buffer)) != -1;)
					bytes.write(buffer, 0, n);
				in.close();
				conn.disconnect();
				String content = bytes.toString("UTF-8");
				handler.post(() -> listener.OnSuccess(requestCode, content));
			} catch (SocketTimeoutException e) {
				handler.post(() -> listener.OnTimeOut(requestCode));
			} catch (IOException e) {
				handler.post(() -> listener.OnError(requestCode, -1, "网络连接失败，请检查网络"));
			}
		}).start();
	}
}
