/*
 * Drives the home tab of MainActivity against the shop server: each test builds the activity with
 * start, which waits for an exact row count, then checks row views, saved preferences, toasts and
 * the intents the screen starts. Helpers read rows through the adapter, take the next started
 * activity and check its class, test whether the fragment tagged page1 to page4 is visible, and
 * fire the home fragment's link listener with a view whose tag is the link. Where a failing server
 * is needed, a stub from answering replaces RestfulServer, and the shop server is set back
 * afterwards.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.evtavio.ljsc.ui.activities.TabHomeFragMent;
import com.evtavio.ljsc.ui.activities.group.GroupListProductActivity;
import com.evtavio.ljsc.ui.activities.group.MygroupListActivity;
import com.evtavio.ljsc.ui.activities.more.LotteryActivity;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ljsc.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ljsc.ui.activities.qrcode.CaptureActivity;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

public class TabHomeTest extends ShopTestBase {
	private ActivityController<MainActivity> ctl;
	private MainActivity main;
	private ListView list;

	/**
	 * Each call builds a new MainActivity and replaces ctl, main and list without destroying the
	 * old one; the wait needs the exact count, e.g. 13 for the shop's home data, and calls
	 * getAdapter without a null check.
	 */
	private void start(int rows) throws Exception {
		ctl = Robolectric.buildActivity(MainActivity.class).setup();
		main = ctl.get();
		list = (ListView) main.findViewById(R.id.lvData);
		waitFor(() -> list.getAdapter().getCount() == rows);
	}

	/**
	 * Asks the adapter for a new view each time (no convertView), so checks see a freshly bound
	 * row rather than what the ListView holds on screen.
	 */
	private View row(int i) {
		return list.getAdapter().getView(i, null, list);
	}

	private View v(int id) {
		return main.findViewById(id);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Pops the next started intent from the shadow's queue, so calls must follow the order in
	 * which the screen started activities.
	 */
	private Intent next(Class<?> c) {
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Tab index is zero-based: tab(3) looks for the fragment tagged page4, the member tab.
	 */
	private boolean tab(int i) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag("page" + (i + 1));
		return f != null && f.isVisible();
	}

	/**
	 * Calls the home fragment's web-click listener the way a tapped topic would, with a bare view
	 * whose tag carries the link, matching the tags the topic images hold.
	 */
	private void go(String link) {
		View v = new View(main);
		v.setTag(link);
		((TabHomeFragMent) main.getSupportFragmentManager().findFragmentByTag("page1")).getOnWebClickListener().onClick(v);
	}

	/**
	 * The latest toast of the run, so an older toast can still match; loginLinks resets before
	 * each check for that reason.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Products two to a row, flags and register options saved, MQ icon shown, login-address flag saved. */
	@Test
	public void homeData() throws Exception {
		// Cleared first, so reading true afterwards shows the home data set the flag again.
		Preferences.setIsSupportMqService(false);
		start(13);
		// Row 7 holds two products side by side, read from the left and right fields of one row
		// view.
		View r = row(7);
		assertEquals("男士纯棉圆领T恤", text(r, R.id.tvLeftTitle));
		assertEquals("¥59.00", text(r, R.id.tvLeftPrice));
		assertEquals("已售3100件", text(r, R.id.tvCountLeft));
		assertEquals("控油去屑洗发水 750ml", text(r, R.id.tvRightTitle));
		assertTrue(Preferences.isSupportMQServcie() && Preferences.getIsOpenAppPromoteCoupons());
		assertEquals(View.VISIBLE, v(R.id.img_mq_service).getVisibility());
		assertEquals("RealName,Sex,Birthday", Preferences.getRegisterExtendInfo());
		assertEquals("true", Preferences.getIsSuportEmailRegister());
		// Polled rather than read once, since the login-address flag may be saved after the list
		// is filled.
		waitFor(Preferences::getIsLoadLoginAddress);
	}

	/** Guests see the banner, amount in orange; a tap logs in and goes to the member tab; close hides it. */
	@Test
	public void couponBanner() throws Exception {
		start(13);
		TextView t = (TextView) v(R.id.redpacketTextView);
		View box = (View) t.getParent();
		assertEquals(View.VISIBLE, box.getVisibility());
		Spanned s = (Spanned) t.getText();
		assertEquals("首次登录APP即可享10.00元红包", s.toString());
		// The first colour span covers only the amount: its start and end bracket "10.00" inside
		// the banner text.
		ForegroundColorSpan c = s.getSpans(0, s.length(), ForegroundColorSpan.class)[0];
		assertEquals("10.00", s.subSequence(s.getSpanStart(c), s.getSpanEnd(c)).toString());
		assertEquals(main.getResources().getColor(R.color.orange), c.getForegroundColor());
		box.performClick();
		// Login is started for a result; answering it with RESULT_OK makes the screen start
		// MainActivity again, and after a pause and resume the member tab is shown.
		shadowOf(main).receiveResult(next(UserLoginActivity.class), Activity.RESULT_OK, null);
		next(MainActivity.class);
		ctl.pause().resume();
		waitFor(() -> tab(3));
		v(R.id.closeBtn).performClick();
		assertEquals(View.GONE, box.getVisibility());
	}

	/** Topics downloaded, cached under their version once saved, read back from the file; ads with dots, grid, layouts 20–24, others left out; the banner stops with the screen. */
	@Test
	public void topics() throws Exception {
		start(13);
		// Downloaded topics are written to default.json in the cache dir, and their version 1 is
		// saved.
		File f = new File(main.getCacheDir(), "default.json");
		assertTrue(new String(Files.readAllBytes(f.toPath()), "UTF-8").contains("车厘子季"));
		assertEquals("1", Preferences.getHomeTopicVersion());
		View ad = row(0);
		ViewPager vp = (ViewPager) ad.findViewById(R.id.ads_vpView);
		LinearLayout dots = (LinearLayout) ad.findViewById(R.id.dots_llView);
		assertEquals(3, vp.getAdapter().getCount());
		assertEquals(3, dots.getChildCount());
		// Two seconds of looper time move the ad carousel one page, and the second dot switches to
		// dot_l.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, vp.getCurrentItem());
		assertEquals(R.drawable.dot_l, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		assertEquals(8, ((GridView) row(1).findViewById(R.id.navigateGridView)).getAdapter().getCount());
		// Rows 2 to 6 each hold one topic layout; ids and links pair by index, so row 2's
		// topicImgView4 carries the link for product 4.
		int[] ids = {R.id.topicImgView4, R.id.topicImgView6, R.id.topicImgView6, R.id.topicImgView8, R.id.topicImgView1};
		String[] links = {"evtavio://webShowProduct/null/4", "evtavio://webShowProduct/null/12", "page:ShoppingCart",
				"page:MyFightGroups", "tel://4008001234"};
		for (int i = 0; i < 5; i++)
			assertEquals(links[i], row(i + 2).findViewById(ids[i]).getTag());
		// The cache is rewritten with a type-7 topic and a type-24 topic with the page:Shake link;
		// after a restart, row 0 carries that link, so the list was read from the file and the
		// type-7 entry adds no row ahead of it.
		Files.write(f.toPath(), "[{\"type\":7,\"dataset\":[]},{\"type\":24,\"dataset\":[{\"link\":\"page:Shake\"}]}]".getBytes());
		start(7);
		assertEquals("page:Shake", row(0).findViewById(R.id.topicImgView1).getTag());
		// The shop's real home reply with HomeTopicVersion bumped to 2 and its address swapped for
		// the stub's; the stub answers only getDefaultData and gives 404 for anything else, and
		// the one-element array lets the lambda read the stub address assigned after it is built.
		String home = post("/AppShop/AppShopHandler.ashx?action=getDefaultData", "").replace("\"HomeTopicVersion\":\"1\"", "\"HomeTopicVersion\":\"2\"");
		String[] other = { null };
		other[0] = answering(q -> q.contains("getDefaultData") ? home.replace(server, other[0]) : null);
		app().getAppConfig().RestfulServer = other[0];
		// With the topic download failing, 6 rows show, a 404 toast appears and the saved version
		// stays 1, so a version is kept only once its topics are saved.
		start(6);
		waitFor(() -> "服务器错误（404）".equals(toast()));
		assertEquals("1", Preferences.getHomeTopicVersion());
		app().getAppConfig().RestfulServer = server;
		// Forcing version 0 makes the app fetch the topics again from the shop server, which saves
		// version 1 once more.
		Preferences.setHomeTopicVersion("0");
		start(13);
		assertEquals("1", Preferences.getHomeTopicVersion());
		ViewPager banner = (ViewPager) row(0).findViewById(R.id.ads_vpView);
		// After destroy, the first four seconds let anything pending run; the next four must leave
		// the carousel page where it was.
		ctl.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		int at = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(at, banner.getCurrentItem());
	}

	/** Pulling the list down reloads the home data. */
	@Test
	public void pullRefresh() throws Exception {
		start(13);
		// Clearing a field that the home reply sets gives the wait something to see; a 300-pixel
		// drag down then reloads.
		Preferences.setRegisterExtendInfo("");
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 300, 0));
		waitFor(() -> !Preferences.getRegisterExtendInfo().isEmpty());
	}

	/** Sign-in toasts +points then already signed, a guest the server's 107 message; members see no banner. */
	@Test
	public void signIn() throws Exception {
		// Logging in before start makes the screen load as a member, so the coupon banner is gone.
		login("lisi", "123456");
		start(13);
		assertEquals(View.GONE, ((View) v(R.id.redpacketTextView).getParent()).getVisibility());
		v(R.id.signButtonView).performClick();
		waitFor(() -> "签到成功！ +5分".equals(toast()));
		v(R.id.signButtonView).performClick();
		waitFor(() -> "你已签到！".equals(toast()));
		// An empty token makes the third click toast the login prompt instead of signing in.
		Preferences.setAccessToken("");
		v(R.id.signButtonView).performClick();
		waitFor(() -> "请先登录".equals(toast()));
	}

	/** A product opens its detail, search the history, scan asks for the camera, then opens the scanner. */
	@Test
	public void opens() throws Exception {
		start(13);
		row(7).findViewById(R.id.ly_left).performClick();
		// The left product of row 7 opens its detail with id 7.
		assertEquals("7", next(ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
		v(R.id.searchButtonView).performClick();
		next(SearchHistoryActivity.class);
		v(R.id.scanButtonView).performClick();
		// Without the camera permission the first scan click only requests it, with the home
		// fragment set as the result callback; once it is granted, a second click opens the
		// scanner.
		assertArrayEquals(new String[] {Manifest.permission.CAMERA}, shadowOf(main).getLastRequestedPermission().requestedPermissions);
		assertTrue(main.onRequestPermissionsResultCallback instanceof TabHomeFragMent);
		shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
		v(R.id.scanButtonView).performClick();
		next(CaptureActivity.class);
	}

	/** Customer service asks guests to log in and opens the chat for members with their name. */
	@Test
	public void customerService() throws Exception {
		start(13);
		// A guest's click starts login and shows the toast straight away, so no wait is needed.
		v(R.id.img_mq_service).performClick();
		next(UserLoginActivity.class);
		assertEquals("请先登录", toast());
		login("zhangsan", "123456");
		v(R.id.img_mq_service).performClick();
		Intent i = next(MQConversationActivity.class);
		// The member's name is sent both as the customized id and as the name entry of the
		// client-info map.
		assertEquals("张三", i.getStringExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID));
		assertEquals("张三", ((Map<?, ?>) i.getSerializableExtra(MQConversationActivity.EXTRA_CLIENT_INFO)).get("name"));
	}

	/** Each visit posts the home-page statistic for this install's VID. */
	@Test
	public void visits() throws Exception {
		start(13);
		ctl.pause().resume();
		// Each poll posts one more visit for the VID and reads the count from the reply's digits;
		// subtracting the polls so far leaves the app's own visits, e.g. a first reply of 3 gives
		// 3 - 1 = 2, one visit for setup and one for the resume.
		int[] n = {0};
		waitFor(() -> Integer.parseInt(post("/API/VshopProcess.ashx?action=HomePageAnalytical", "VID=" + app().getVID())
				.replaceAll("\\D+", "")) - ++n[0] == 2);
	}

	/** Links from topics, grid and ads: dial, group pages, product, web pages, tabs 3/2/1. */
	@Test
	public void links() throws Exception {
		start(13);
		// Row 6's tel link shows a confirm dialog with the number and starts nothing until the
		// positive button, which yields ACTION_CALL with tel:4008001234.
		row(6).findViewById(R.id.topicImgView1).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("4008001234", shadowOf(d).getMessage().toString());
		assertNull(shadowOf(main).getNextStartedActivity());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent i = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, i.getAction());
		assertEquals("tel:4008001234", i.getDataString());
		GridView grid = (GridView) row(1).findViewById(R.id.navigateGridView);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.homeNavgateImageView1).performClick();
		assertEquals("拼团", next(GroupListProductActivity.class).getStringExtra("title"));
		ViewPager vp = (ViewPager) row(0).findViewById(R.id.ads_vpView);
		((View) vp.getAdapter().instantiateItem(vp, 2)).performClick();
		assertEquals("http://www.example.com/brand.html", next(WebViewActivity.class).getStringExtra("webUrl"));
		// A link starting with a slash is prefixed with the server address.
		go("/AppShop/Default.aspx");
		assertEquals(server + "/AppShop/Default.aspx", next(WebViewActivity.class).getStringExtra("webUrl"));
		go("page:MyFightGroups");
		next(MygroupListActivity.class);
		go("evtavio://webShowProduct/null/3");
		assertEquals("3", next(ProductDetailActivity.class).getStringExtra(ProductDetailActivity.INTENT_PARAM_ID));
		// Index 0 is unused: tabs are visited 3, 2, 1 so each link moves to a new tab, and the
		// copy k exists because a lambda can only capture an effectively final value.
		String[] pages = {null, "page:Category", "page:ShoppingCart", "page:OrderCenter"};
		for (int t = 3; t > 0; t--) {
			go(pages[t]);
			final int k = t;
			waitFor(() -> tab(k));
		}
	}

	/** Order list and shake give guests the login toast and open for members. */
	@Test
	public void loginLinks() throws Exception {
		start(13);
		for (String l : new String[] {"page:OrderList", "page:Shake"}) {
			// The reset clears the latest toast, so each check sees the toast from that link
			// alone.
			ShadowToast.reset();
			go(l);
			assertEquals("请先登录", toast());
		}
		assertNull(shadowOf(main).getNextStartedActivity());
		// A token of "t" with no member loaded is enough for both links to open; the order list
		// gets status 0.
		Preferences.setAccessToken("t");
		go("page:OrderList");
		assertEquals("0", next(ProductOrdersActivity.class).getStringExtra(ProductOrdersActivity.INTENT_PARAM_STATUS));
		go("page:Shake");
		next(LotteryActivity.class);
	}
}
