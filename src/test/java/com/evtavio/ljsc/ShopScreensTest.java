/*
 * UI tests for the main screen's cart tab, search history, product search and detail, order lists,
 * the web screen and the QR scanner. ctl builds an activity from an intent whose extras come from
 * alternating key and value strings, and start returns the built instance. next consumes one
 * started intent and asserts its target class. url reads the last address loaded into a view's
 * WebView. cart gives the expected cart address for a token, the same form as getUserCert in
 * PublicCallsTest.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.evtavio.ljsc.ui.activities.SearchProductActivity;
import com.evtavio.ljsc.ui.activities.products.*;
import com.evtavio.ljsc.ui.activities.qrcode.CaptureActivity;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.utils.AppUtils;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class ShopScreensTest extends ShopTestBase {
	/**
	 * kv is read in key/value pairs, so an odd length throws ArrayIndexOutOfBoundsException. For
	 * example, ctl(X, "a", "1") sets extra a = "1".
	 */
	private static <T extends Activity> ActivityController<T> ctl(Class<T> c, String... kv) {
		Intent i = new Intent(app(), c);
		for (int k = 0; k < kv.length; k += 2)
			i.putExtra(kv[k], kv[k + 1]);
		return Robolectric.buildActivity(c, i).setup();
	}

	private static <T extends Activity> T start(Class<T> c, String... kv) {
		return ctl(c, kv).get();
	}

	private static Intent next(Activity a, Class<?> c) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String url(View v) {
		return shadowOf((WebView) v.findViewById(R.id.webView)).getLastLoadedUrl();
	}

	/**
	 * server is the test server's base address, so this must match the address the cart page
	 * builds.
	 */
	private static String cart(String token) {
		return server + "/AppShop/ShoppingCart.aspx?SessionId=" + token;
	}

	/** A guest gets the login toast and screen; after login, and on a new session, the cart page. */
	@Test
	public void cart() throws Exception {
		MainActivity m = start(MainActivity.class);
		// Intents started while the main screen came up are dropped, so the next one read is the
		// login screen from the tab click.
		shadowOf(m).clearNextStartedActivities();
		m.findViewById(R.id.index_nav_btn_03).performClick();
		// The tab's fragment is added asynchronously, so the test waits for the tag "page3".
		waitFor(() -> m.getSupportFragmentManager().findFragmentByTag("page3") != null);
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		Intent i = next(m, UserLoginActivity.class);
		View f = m.getSupportFragmentManager().findFragmentByTag("page3").getView();
		String t = login("zhangsan", "123456").SessionToken;
		// The login screen returning OK after a real login makes the tab load the cart with the
		// new token.
		shadowOf(m).receiveResult(i, Activity.RESULT_OK, null);
		assertEquals(cart(t), url(f));
		t = login("lisi", "123456").SessionToken;
		// Leaving and re-entering the tab reloads it with the token now in use, here lisi's.
		m.findViewById(R.id.index_nav_btn_01).performClick();
		m.findViewById(R.id.index_nav_btn_03).performClick();
		assertEquals(cart(t), url(f));
		// The default token counts as logged out: the tab opens the login screen again, and a
		// cancel leaves the page blank.
		Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
		m.findViewById(R.id.index_nav_btn_01).performClick();
		m.findViewById(R.id.index_nav_btn_03).performClick();
		shadowOf(m).receiveResult(next(m, UserLoginActivity.class), Activity.RESULT_CANCELED, null);
		assertEquals("about:blank", url(f));
	}

	/**
	 * Each history row is itself a TextView. Items are joined with a trailing comma, and an empty
	 * list gives "".
	 */
	private static String rows(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			s += ((TextView) l.getAdapter().getView(i, null, l)).getText() + ",";
		return s;
	}

	/** Keywords newest first, once each, kept across starts; tap searches; clear; empty is marked. */
	@Test
	public void history() {
		SearchHistoryActivity h = start(SearchHistoryActivity.class);
		EditText e = h.findViewById(R.id.etKeyword);
		// An empty keyword only sets the field error and starts nothing.
		h.findViewById(R.id.btnSearch).performClick();
		assertEquals("请输入搜索关键字", e.getError().toString());
		assertNull(shadowOf(h).getNextStartedActivity());
		// Searching the first keyword twice leaves one entry. The restarted screen shows it first,
		// so history is stored, ordered by last use and free of duplicates.
		for (String k : new String[] { "苹果", "橙", "苹果" }) {
			e.setText(k);
			h.findViewById(R.id.btnSearch).performClick();
			assertEquals(k, next(h, SearchProductActivity.class).getStringExtra("search_keyword"));
		}
		h = start(SearchHistoryActivity.class);
		ListView l = h.findViewById(R.id.historyListView);
		assertEquals("苹果,橙,", rows(l));
		// Tapping row 1 searches that keyword and moves it to the top.
		l.performItemClick(null, 1, 1);
		assertEquals("橙", next(h, SearchProductActivity.class).getStringExtra("search_keyword"));
		assertEquals("橙,苹果,", rows(l));
		h.findViewById(R.id.tvClear).performClick();
		assertEquals("", rows(l));
		// A new screen after clearing finds no rows, so clearing also removes the stored history.
		assertEquals(0, ((ListView) start(SearchHistoryActivity.class).findViewById(R.id.historyListView)).getCount());
	}

	/**
	 * Polls until the list holds exactly n rows.
	 */
	private static ListView found(SearchProductActivity a, int n) throws Exception {
		ListView l = a.findViewById(R.id.productListView);
		waitFor(() -> l.getCount() == n);
		return l;
	}

	/** Rows by category or keyword; a tap opens the detail; the next page at the end; none says so. */
	@Test
	public void search() throws Exception {
		SearchProductActivity a = start(SearchProductActivity.class, "search_category", "11");
		// Category 11 has 3 products. Tapping position 2 opens the detail for the product with id
		// "3".
		ListView l = found(a, 3);
		View r = l.getAdapter().getView(0, null, l);
		assertEquals("烟台红富士苹果 5斤装¥39.90销量：1520", ((TextView) r.findViewById(R.id.tvName)).getText() + ""
				+ ((TextView) r.findViewById(R.id.tvPrice)).getText() + ((TextView) r.findViewById(R.id.tvSaleCount)).getText());
		l.performItemClick(null, 2, 2);
		assertEquals("3", next(a, ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
		found(start(SearchProductActivity.class, "search_keyword", "车厘子"), 1);
		a = start(SearchProductActivity.class);
		// Without extras the first page has 10 rows. Selecting row 9 and forcing a measure and
		// layout at 480x800 makes that row actually visible, and the next page then brings the
		// count to 12.
		l = found(a, 10);
		l.setSelection(9);
		l.measure(480, 800);
		l.layout(0, 0, 480, 800);
		found(a, 12);
		assertEquals(View.GONE, a.findViewById(R.id.tvEmpty).getVisibility());
		SearchProductActivity z = start(SearchProductActivity.class, "search_keyword", "zzz");
		// A keyword with no matches shows the empty view once the reply arrives.
		waitFor(() -> z.findViewById(R.id.tvEmpty).getVisibility() == View.VISIBLE);
		assertEquals("没有找到相关商品", text(z, R.id.tvEmpty));
	}

	/** Name, price range (one price when equal), market price, sales, description; unknown id shows the server's message. */
	@Test
	public void detail() throws Exception {
		ProductDetailActivity d = start(ProductDetailActivity.class, ProductDetailActivity.INTENT_PARAM_ID, "9");
		waitFor(() -> text(d, R.id.tvName).length() > 0);
		// Product 9 has different lowest and highest prices, so they are shown as a range. Product
		// 1's equal prices show as one price.
		assertEquals("智能电饭煲 4L|¥259.00 - ¥299.00|市场价：¥399.00|销量：640|多功能预约，一键煮饭", text(d, R.id.tvName) + "|"
				+ text(d, R.id.tvPrice) + "|" + text(d, R.id.tvMarketPrice) + "|" + text(d, R.id.tvSaleCount) + "|" + text(d, R.id.tvDesc));
		ProductDetailActivity o = start(ProductDetailActivity.class, ProductDetailActivity.INTENT_PARAM_ID, "1");
		waitFor(() -> text(o, R.id.tvPrice).equals("¥39.90"));
		// Unknown id 999 shows the server's error message as a toast.
		start(ProductDetailActivity.class, ProductDetailActivity.INTENT_PARAM_ID, "999");
		waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each order state opens the session's order page in the web screen. */
	@Test
	public void orders() throws Exception {
		String t = login("zhangsan", "123456").SessionToken;
		for (String s : new String[] { "1", "2", "3", "0" }) {
			ProductOrdersActivity o = start(ProductOrdersActivity.class, ProductOrdersActivity.INTENT_PARAM_STATUS, s);
			// Status "0" leaves out the status parameter, while 1 to 3 add "status=s&" before the
			// session id. The order screen forwards to the web screen and finishes.
			assertEquals(server + "/AppShop/MemberOrders.aspx?" + (s.equals("0") ? "" : "status=" + s + "&") + "SessionId=" + t,
					next(o, WebViewActivity.class).getStringExtra("webUrl"));
			assertTrue(o.isFinishing());
		}
	}

	/** Loads webUrl with JavaScript, title from webTitle else the page; back goes back, then closes. */
	@Test
	public void web() {
		WebViewActivity w = start(WebViewActivity.class, "webUrl", "http://a/1", "webTitle", "T");
		WebView v = w.findViewById(R.id.webView);
		assertEquals("http://a/1", shadowOf(v).getLastLoadedUrl());
		assertTrue(v.getSettings().getJavaScriptEnabled());
		shadowOf(v).getWebChromeClient().onReceivedTitle(v, "P");
		// An explicit webTitle wins over the page's own title.
		assertEquals("T", text(w, R.id.tvTitle));
		shadowOf(v).pushEntryToHistory("http://a/1");
		shadowOf(v).pushEntryToHistory("http://a/2");
		// The back button goes back one history entry while one exists. onBackPressed on the first
		// entry then closes the screen.
		w.findViewById(R.id.imgBack).performClick();
		assertEquals("http://a/1", v.getUrl());
		assertFalse(w.isFinishing());
		w.onBackPressed();
		assertTrue(w.isFinishing());
		w = start(WebViewActivity.class, "webUrl", "http://a/1");
		v = w.findViewById(R.id.webView);
		shadowOf(v).getWebChromeClient().onReceivedTitle(v, "P");
		// Without webTitle, the title reported by the page is shown.
		assertEquals("P", text(w, R.id.tvTitle));
	}

	/**
	 * Builds a 640x480 NV21 preview frame of 640*480*3/2 = 460800 bytes. The loops write only the
	 * first 640*480 bytes, the luminance plane. The 400x400 QR code is drawn dark (0) on light
	 * (255), centred at x 120..519 and y 40..439, since (640-400)/2 = 120 and (480-400)/2 = 40.
	 * The frame is passed to the preview callback of the camera the screen holds in its private
	 * camera field.
	 */
	private static CaptureActivity scanned(ActivityController<CaptureActivity> c, String s) throws Exception {
		BitMatrix q = new QRCodeWriter().encode(s, BarcodeFormat.QR_CODE, 400, 400);
		byte[] f = new byte[640 * 480 * 3 / 2];
		for (int y = 0; y < 480; y++)
			for (int x = 0; x < 640; x++)
				f[y * 640 + x] = (byte) (x >= 120 && x < 520 && y >= 40 && y < 440 && q.get(x - 120, y - 40) ? 0 : 255);
		Camera cam = ReflectionHelpers.getField(c.get(), "camera");
		shadowOf(cam).invokePreviewCallback(f);
		return c.get();
	}

	/** Scanner: a QR address opens the web screen; other text is shown; the camera is released on leaving. */
	@Test
	public void scan() throws Exception {
		CaptureActivity a = scanned(ctl(CaptureActivity.class), "http://www.example.com/q");
		assertEquals("http://www.example.com/q", next(a, WebViewActivity.class).getStringExtra("webUrl"));
		// The camera handle is kept before the scan so its release can be checked after pause.
		ActivityController<CaptureActivity> c = ctl(CaptureActivity.class);
		Camera cam = ReflectionHelpers.getField(c.get(), "camera");
		a = scanned(c, "hello shop");
		assertEquals("hello shop", text(a, R.id.tvResult));
		// Text that is not an address is shown in place and starts no other screen.
		assertNull(shadowOf(a).getNextStartedActivity());
		c.pause();
		assertTrue(shadowOf(cam).isReleased());
	}
}
