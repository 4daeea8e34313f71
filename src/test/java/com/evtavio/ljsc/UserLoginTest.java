package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.evtavio.ljsc.ui.activities.TabUserCenterFragMent;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class UserLoginTest extends ShopTestBase {
	/**
	 * Holds the last LoginStatusChangedEvent delivered, and stays null until one is posted, so an
	 * assertion on it throws NullPointerException in a test where no event came.
	 */
	private LoginStatusChangedEvent ev;

	/**
	 * greenrobot EventBus finds this by its name onEvent and its single parameter type, and calls
	 * it on the posting thread by default.
	 */
	public void onEvent(LoginStatusChangedEvent e) {
		ev = e;
	}

	@Before
	public void listen() {
		// The default bus is shared across the process, so registering per test and unregistering
		// afterwards keeps finished test instances from receiving later events.
		EventBus.getDefault().register(this);
	}

	@After
	public void quiet() {
		EventBus.getDefault().unregister(this);
	}

	/** Empty fields marked; a wrong password shows the server's message; login saves the member, posts the event, returns RESULT_OK. */
	@Test
	public void login() throws Exception {
		// With no type extra, the activity opens on its login form.
		UserLoginActivity a = open(new Intent());
		click(a, R.id.btnLogin);
		// With both fields empty, only the user name is flagged, and the password is checked once
		// a name is present.
		assertNotNull(((EditText) a.findViewById(R.id.etUserName)).getError());
		type(a, R.id.etUserName, "zhangsan");
		click(a, R.id.btnLogin);
		assertNotNull(((EditText) a.findViewById(R.id.etPassWord)).getError());
		type(a, R.id.etPassWord, "bad");
		click(a, R.id.btnLogin);
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A rejected login must leave no member saved.
		assertNull(Preferences.getMemberinfo());
		type(a, R.id.etPassWord, "123456");
		click(a, R.id.btnLogin);
		// A successful login closes the screen, which is why finishing is awaited instead of a
		// toast.
		waitFor(a::isFinishing);
		assertEquals("1", Preferences.getMemberinfo().UID);
		assertEquals(Preferences.getMemberinfo().SessionToken, Preferences.getAccessToken());
		assertTrue(ev.IsLogined());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
	}

	/** Image and SMS codes, used phone, passwords twice, name, sex, birthday, region; open_type 1 opens registration. */
	@Test
	public void registerByPhone() throws Exception {
		Preferences.setIsSuportPhoneRegister("true");
		Preferences.setRegisterExtendInfo("RealName,Sex,Birthday");
		Preferences.setIsLoadLoginAddress(true);
		UserLoginActivity a = open(new Intent().putExtra(UserLoginActivity.INTENT_PARAM_TYPE, 1));
		assertEquals("注册", text(a, R.id.tvTitle));
		EditText phone = a.findViewById(R.id.etRegPhone);
		// Focus moves from the phone field to the image-code field before the error on the
		// already-used number is awaited.
		phone.requestFocus();
		phone.setText("13800138000");
		a.findViewById(R.id.etRegImgCode).requestFocus();
		waitFor(() -> phone.getError() != null);
		phone.setText("13900000033");
		// The image code on record is keyed by the app's VID.
		String img = "Image code for " + app().getVID();
		// code throws AssertionError until the code exists, and the lambda turns that into false
		// so polling continues instead of failing.
		waitFor(() -> {
			try {
				return code(img) != null;
			} catch (AssertionError e) {
				return false;
			}
		});
		type(a, R.id.etRegImgCode, code(img));
		click(a, R.id.getVerifyCodeButton);
		// The disabled button shows that the SMS code request succeeded and the countdown is
		// running.
		waitFor(() -> !a.findViewById(R.id.getVerifyCodeButton).isEnabled());
		type(a, R.id.etRegVerifyCode, code("SMS code for 13900000033"));
		type(a, R.id.etRegPassWord, "pw3333");
		// The second password deliberately differs, yet the first submit flags the real name, so
		// the extended fields are validated before the password confirmation.
		type(a, R.id.etRegPassWordAgain, "pw3334");
		click(a, R.id.btnRegister);
		assertNotNull(((EditText) a.findViewById(R.id.etRegRealName)).getError());
		type(a, R.id.etRegRealName, "王五");
		click(a, R.id.etRegSex);
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.tvMale).performClick();
		click(a, R.id.etRegBirthDay);
		((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> text(a, R.id.etRegBirthDay).endsWith("日"));
		assertEquals("男", text(a, R.id.etRegSex));
		click(a, R.id.btnRegister);
		assertNotNull(((EditText) a.findViewById(R.id.etRegPassWordAgain)).getError());
		type(a, R.id.etRegPassWordAgain, "pw3333");
		click(a, R.id.btnRegister);
		assertEquals("请选择省市区", ShadowToast.getTextOfLatestToast());
		click(a, R.id.addressView);
		// Feeds back the region picker's result just as that screen would return it: the
		// RESULT_REGION code plus the full region name and the id of the last region.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), UserLoginActivity.RESULT_REGION,
				new Intent().putExtra("FULL_REGION", "广东省深圳市南山区").putExtra("LAST_REGION_ID", "440305"));
		click(a, R.id.btnRegister);
		waitFor(a::isFinishing);
		assertEquals("王五", Preferences.getMemberinfo().realName);
		assertEquals("13900000033", Preferences.getMemberinfo().Cellphone);
		List<ShadowLog.LogItem> sent = ShadowLog.getLogsForTag("eeeee");
		// The last message logged under the tag eeeee must end with a Birthday parameter made of a
		// four-digit year and a one- or two-digit month and day.
		assertTrue(sent.get(sent.size() - 1).msg.matches(".*&Birthday=\\d{4}-\\d{1,2}-\\d{1,2}"));
		assertTrue(ev.IsLogined() && ev.IsRegister());
	}

	/** The email tab registers with the email code. */
	@Test
	public void registerByEmail() throws Exception {
		Preferences.setIsSuportPhoneRegister("true");
		Preferences.setIsSuportEmailRegister("true");
		Preferences.setIsValidEmail("true");
		UserLoginActivity a = open(new Intent().putExtra(UserLoginActivity.INTENT_PARAM_TYPE, 1));
		// The right tab switches the form to email registration.
		click(a, R.id.regTabRightButton);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ly_regmailcode).getVisibility());
		type(a, R.id.etRegMail, "wu@example.com");
		click(a, R.id.getVerifyEmailCodeButton);
		waitFor(() -> !a.findViewById(R.id.getVerifyEmailCodeButton).isEnabled());
		type(a, R.id.etRegVerifyEmailCode, code("Email code for wu@example.com"));
		type(a, R.id.etRegPassWord1, "pw3434");
		type(a, R.id.etRegPassWordAgain1, "pw3434");
		click(a, R.id.btnRegister);
		waitFor(a::isFinishing);
		assertEquals("wu@example.com", Preferences.getMemberinfo().Email);
		assertTrue(ev.IsRegister());
	}

	/** A flat status/msg reply to the SMS or email code request starts the countdown; a reply in neither form is reported. */
	@Test
	public void flatCodeReplies() throws Exception {
		Preferences.setIsSuportPhoneRegister("true");
		Preferences.setIsSuportEmailRegister("true");
		Preferences.setIsValidEmail("true");
		// Queries containing Phone=139 get an empty JSON object, while all others get a flat
		// status/msg reply, so the 138 number below starts a countdown and the 139 number gets
		// neither form.
		app().getAppConfig().RestfulServer = answering(q -> q.contains("Phone=139") ? "{}" : "{\"status\":\"true\",\"msg\":\"\"}");
		UserLoginActivity a = open(new Intent().putExtra(UserLoginActivity.INTENT_PARAM_TYPE, 1));
		type(a, R.id.etRegPhone, "13800000000");
		type(a, R.id.etRegImgCode, "1234");
		click(a, R.id.getVerifyCodeButton);
		waitFor(() -> !a.findViewById(R.id.getVerifyCodeButton).isEnabled());
		click(a, R.id.regTabRightButton);
		type(a, R.id.etRegMail, "wu@example.com");
		click(a, R.id.getVerifyEmailCodeButton);
		waitFor(() -> !a.findViewById(R.id.getVerifyEmailCodeButton).isEnabled());
		// A second activity is opened because the first one's phone button is already locked in
		// its countdown.
		UserLoginActivity b = open(new Intent().putExtra(UserLoginActivity.INTENT_PARAM_TYPE, 1));
		type(b, R.id.etRegPhone, "13900000000");
		type(b, R.id.etRegImgCode, "1234");
		click(b, R.id.getVerifyCodeButton);
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** A bound QQ account logs in; unbound ones show the binder, then bind to an account or register. */
	@Test
	public void thirdParty() throws Exception {
		UserLoginActivity a = oauth("-openid-zhangsan", R.id.qqLoginImageView);
		waitFor(a::isFinishing);
		assertEquals("1", Preferences.getMemberinfo().UID);
		// WeChat sends openid wxwx35, which no member is bound to yet, so the binder form appears.
		UserLoginActivity b = oauth("wx35", R.id.wxLoginImageView);
		waitFor(() -> "绑定账号".equals(text(b, R.id.tvTitle)));
		type(b, R.id.etBinderUserName, "lisi");
		type(b, R.id.etBinderPassWord, "123456");
		click(b, R.id.btnBinder);
		waitFor(b::isFinishing);
		// The same WeChat id now logs straight in as member 2, the account bound above.
		UserLoginActivity c = oauth("wx35", R.id.wxLoginImageView);
		waitFor(c::isFinishing);
		assertEquals("2", Preferences.getMemberinfo().UID);
		UserLoginActivity d = oauth("sina35", R.id.sinaLoginImageView);
		waitFor(() -> "绑定账号".equals(text(d, R.id.tvTitle)));
		// Auto-binding registers a new member named after the platform's screen name.
		click(d, R.id.btnAutoBinder);
		waitFor(d::isFinishing);
		assertEquals("微博用户", Preferences.getMemberinfo().realName);
		assertTrue(ev.IsRegister());
	}

	/** The eye shows, then hides, the password. */
	@Test
	public void showPassword() {
		UserLoginActivity a = open(new Intent());
		EditText pw = a.findViewById(R.id.etPassWord);
		click(a, R.id.showPwdImageView);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, pw.getInputType());
		click(a, R.id.showPwdImageView);
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, pw.getInputType());
	}

	/** Opened from the coupon banner, a login goes to the member tab. */
	@Test
	public void fromCoupons() throws Exception {
		// MainActivity is already running when the login starts a new one, so its fragments can be
		// inspected afterwards.
		ActivityController<MainActivity> m = Robolectric.buildActivity(MainActivity.class).setup();
		UserLoginActivity a = open(new Intent().putExtra(UserLoginActivity.FROM_REGISTERED_COUPONS, true));
		type(a, R.id.etUserName, "zhangsan");
		type(a, R.id.etPassWord, "123456");
		click(a, R.id.btnLogin);
		waitFor(() -> Preferences.getMemberinfo() != null);
		assertEquals(MainActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
		// Pausing and resuming stands in for returning to MainActivity, and the member tab is only
		// expected visible after this.
		m.pause().resume();
		waitFor(() -> m.get().getSupportFragmentManager().getFragments().stream()
				.anyMatch(f -> f instanceof TabUserCenterFragMent && f.isVisible()));
		m.destroy();
	}

	private UserLoginActivity oauth(String id, int button) {
		app().getSharedPreferences("umeng_standin", 0).edit().putString("id", id).commit();
		UserLoginActivity a = open(new Intent());
		click(a, button);
		return a;
	}

	private static UserLoginActivity open(Intent i) {
		// setup() runs create, start and resume, so the views are laid out and clickable on
		// return.
		return Robolectric.buildActivity(UserLoginActivity.class, i).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/**
	 * Reads the displayed text of any TextView, including EditText fields, as a plain String.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
