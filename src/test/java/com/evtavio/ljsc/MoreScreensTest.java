/*
 * Covers password reset, the shake lottery, group-buy lists, the about page, locally stored
 * messages and the account pages. start accepts a null intent. next consumes the next started
 * intent, and web also asserts that it targets the web screen and returns its webUrl extra.
 * Expected addresses come from the AppConfig builders rather than literals, so they follow the
 * configured server and session. toast polls because most messages follow an asynchronous server
 * reply.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.entities.AppConfig;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.ui.activities.group.*;
import com.evtavio.ljsc.ui.activities.more.*;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.activities.user.*;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;

public class MoreScreensTest extends ShopTestBase {
	private static final String PID = ProductDetailActivity.INTENT_PARAM_ID;

	/**
	 * With a null intent, Robolectric builds a plain intent for the class, so no extras are set.
	 */
	private static <T extends Activity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static String t(View v) {
		return ((TextView) v).getText().toString();
	}

	private static Intent next(Activity a) {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * Consumes one started intent, so call it once per click.
	 */
	private static String web(Activity a) {
		Intent i = next(a);
		assertEquals(WebViewActivity.class.getName(), i.getComponent().getClassName());
		return i.getStringExtra("webUrl");
	}

	private static AppConfig cfg() {
		return app().getAppConfig();
	}

	private static void toast(String s) throws Exception {
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Forgot password: unknown name marked, reset code sent, wrong code 103, new password logs in. */
	@Test
	public void forgotPwd() throws Exception {
		// The reset screen is started with the intent the login link produced, which also checks
		// that the link targets it.
		UserLoginActivity l = start(UserLoginActivity.class, null);
		l.findViewById(R.id.forgotPwdTextView).performClick();
		ForgotPwdForIdentifyAccountActivity a = start(ForgotPwdForIdentifyAccountActivity.class, next(l));
		EditText n = a.findViewById(R.id.etUserName), c = a.findViewById(R.id.etVerifyCode),
				p = a.findViewById(R.id.etPassWord), p2 = a.findViewById(R.id.etPassWordAgain);
		n.setText("nobody");
		a.findViewById(R.id.sendCodeButton).performClick();
		// The unknown-name error comes from the server's answer, so the test waits for it. The
		// mismatch check below is local and is asserted at once.
		waitFor(() -> n.getError() != null);
		assertEquals("该用户不存在", n.getError().toString());
		n.setText("lisi");
		a.findViewById(R.id.sendCodeButton).performClick();
		toast("验证码已发送");
		c.setText("x");
		p.setText("abc123");
		p2.setText("abc12");
		a.findViewById(R.id.resetButton).performClick();
		assertNotNull(p2.getError());
		p2.setText("abc123");
		// With matching passwords, the server rejects the code "x"; the toast is polled since the
		// reply is asynchronous.
		a.findViewById(R.id.resetButton).performClick();
		toast("验证码错误或已过期");
		// code(...) looks up the code that was really sent, keyed by the text "Reset code for
		// lisi".
		c.setText(code("Reset code for lisi"));
		a.findViewById(R.id.resetButton).performClick();
		waitFor(a::isFinishing);
		// The new password works for lisi (UID "2"), which proves the reset was applied to that
		// account.
		assertEquals("2", login("lisi", "abc123").UID);
	}

	/**
	 * points travels as a String extra. One accelerometer reading with x = 30, far above gravity's
	 * 9.8, is what the screen reacts to as a shake, as the assertions after each call show.
	 */
	private LotteryActivity shake(String points) {
		LotteryActivity a = start(LotteryActivity.class, new Intent().putExtra("points", points));
		SensorManager sm = (SensorManager) a.getSystemService(Activity.SENSOR_SERVICE);
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30, 0, 9 })
				.setTimestamp(1).build());
		return a;
	}

	/** A shake draws once (result, points left), history page; rules: 3 draws a day then 106, no points 105. */
	@Test
	public void lottery() throws Exception {
		String s = login("zhangsan", "123456").SessionToken;
		// The sensor must be added to the shadow manager before any lottery screen starts;
		// otherwise getDefaultSensor returns null and no listener can register.
		shadowOf((SensorManager) app().getSystemService(Activity.SENSOR_SERVICE))
				.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		LotteryActivity a = shake("500");
		waitFor(() -> t(a.findViewById(R.id.timesTextView)).length() > 0);
		// One draw costs 10 points, so 500 becomes 490, and 2 of the 3 daily draws remain.
		assertEquals("当前积分：490", t(a.findViewById(R.id.pointsTextView)));
		assertEquals("今日还可抽 2 次", t(a.findViewById(R.id.timesTextView)));
		assertFalse(t(a.findViewById(R.id.resultTextView)).isEmpty());
		a.findViewById(R.id.historyTextView).performClick();
		assertEquals(cfg().getLotteryHistory(), web(a));
		// Two more draws are made straight against the server, leaving 490 - 2*10 = 470 points and
		// no draws for the day.
		for (int i = 0; i < 2; i++)
			post("/AppShop/AppShopHandler.ashx?action=ShakeLottery", "SessionID=" + s);
		LotteryActivity b = shake("470");
		toast("今天的抽奖次数已用完");
		// The refused draw leaves the points at 470.
		assertEquals("当前积分：470", t(b.findViewById(R.id.pointsTextView)));
		// A new QQ account registered as "lot" has a fresh session, and "0" points gives the
		// no-points toast.
		Preferences.setAccessToken(DataParser.getUserInfo(post("/AppShop/AppShopHandler.ashx?action=regiester",
				"oauthType=QQ&oauthOpenId=lot")).SessionToken);
		shake("0");
		toast("积分不足");
	}

	/** Group-buy rows open the product detail; my groups open the order page. */
	@Test
	public void groups() throws Exception {
		GroupListProductActivity g = start(GroupListProductActivity.class, new Intent().putExtra("title", "拼团"));
		ListView l = g.findViewById(R.id.dataListView);
		// The list fills asynchronously, so the test waits for both rows.
		waitFor(() -> l.getAdapter().getCount() == 2);
		assertEquals("拼团", t(g.findViewById(R.id.tvTitle)));
		assertEquals("¥699.00", t(l.getAdapter().getView(1, null, l).findViewById(R.id.fightPriceTextView)));
		// performItemClick(null, 1, 1) selects position 1 with id 1. The detail intent carries the
		// product id as the String "10".
		l.performItemClick(null, 1, 1);
		Intent i = next(g);
		assertEquals(ProductDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("10", i.getStringExtra(PID));
		login("zhangsan", "123456");
		// A logged-in session is needed here, so login comes after the public group list.
		MygroupListActivity m = start(MygroupListActivity.class, null);
		ListView ml = m.findViewById(R.id.dataListView);
		waitFor(() -> ml.getAdapter().getCount() == 2);
		assertEquals("已参团 2/2 人", t(ml.getAdapter().getView(1, null, ml).findViewById(R.id.membersTextView)));
		ml.performItemClick(null, 1, 1);
		// Row 1 is order 202404100002, and its address comes from getProductOrderDetail.
		assertEquals(cfg().getProductOrderDetail("202404100002"), web(m));
	}

	/** About shows the app name and version. */
	@Test
	public void about() {
		AboutActivity a = start(AboutActivity.class, null);
		assertEquals("版本：1.0", t(a.findViewById(R.id.versionTextView)));
		ArrayList<View> l = new ArrayList<View>();
		// findViewsWithText matches case-insensitively anywhere in the view tree, so this only
		// proves that some view shows the app name.
		a.getWindow().getDecorView().findViewsWithText(l, a.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
		assertFalse(l.isEmpty());
	}

	/**
	 * save() stores the row in the ActiveAndroid table that the message screen reads. The title
	 * "m<user>" lets rows be identified.
	 */
	private static tMessage msg(int user, String extra) {
		tMessage m = new tMessage();
		m.userId = user;
		m.title = "m" + user;
		m.extraData = extra;
		m.save();
		return m;
	}

	/** The user's messages newest first, unread marked; opening marks read and opens address or product. */
	@Test
	public void messages() throws Exception {
		// Rows are saved for users 0, 2 and 1 in that order. The screen shows two of them: the
		// user-1 row saved last comes first, then the user-0 row. The user-2 row is left out for
		// this session.
		msg(0, "{\"url\":\"www.example.com/a\"}");
		msg(2, "{}");
		msg(1, "{\"productid\":\"5\"}");
		login("zhangsan", "123456");
		HiMessageActivity a = start(HiMessageActivity.class, null);
		ListView l = a.findViewById(R.id.dataListView);
		assertEquals(2, l.getAdapter().getCount());
		assertEquals("m1", t(l.getAdapter().getView(0, null, l).findViewById(R.id.titleTextView)));
		l.performItemClick(null, 0, 0);
		assertEquals("5", next(a).getStringExtra(PID));
		// Opening row 0 hides its unread mark, while row 1 stays unread.
		assertEquals(View.GONE, l.getAdapter().getView(0, null, l).findViewById(R.id.unreadTextView).getVisibility());
		assertEquals(View.VISIBLE, l.getAdapter().getView(1, null, l).findViewById(R.id.unreadTextView).getVisibility());
		// The read state is stored, not just shown: the database row for user 1 now has Status =
		// 1.
		assertEquals(1, new Select().from(tMessage.class).where("Status = 1 and UserId = 1").execute().size());
		l.performItemClick(null, 1, 1);
		assertEquals("http://www.example.com/a", web(a));
		Preferences.setMemberinfo(null);
		// With member info cleared, a fresh screen lists a single row.
		assertEquals(1, start(HiMessageActivity.class, null).<ListView>findViewById(R.id.dataListView).getCount());
	}

	/** Favorites page; account shows phone, email or 未绑定, and opens profile and payment-password pages. */
	@Test
	public void favoritesAndAccount() throws Exception {
		UserInfoVo u = login("zhangsan", "123456");
		assertEquals(cfg().getUserFavorites(), web(start(MyFavoritesActivity.class, null)));
		// An empty email is saved back into Preferences before the screen starts, so it shows the
		// unbound text.
		u.Email = "";
		Preferences.setMemberinfo(u);
		AccountManagerActivity a = start(AccountManagerActivity.class, null);
		assertEquals("手机：13800138000", t(a.findViewById(R.id.phoneTextView)));
		assertEquals("邮箱：未绑定", t(a.findViewById(R.id.emailTextView)));
		a.findViewById(R.id.profileView).performClick();
		assertEquals(cfg().getUserProfile(), web(a));
		a.findViewById(R.id.modifyPwdView).performClick();
		assertEquals(cfg().getModifyPwd(), web(a));
	}
}
