/*
 * Drives the member tab (page4) of MainActivity against the shop server, as a guest or as a
 * member. open clears the stored session, logs in through the server if a user is given, builds a
 * new activity, taps the fourth nav button and, for members, waits until the name leaves the guest
 * text. Helpers then read views from that fragment, pull to refresh, and click entries while
 * taking the next started intent. open destroys the previous controller first and the after-hook
 * destroys the last one, so each open replaces the live activity.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.events.ReceiveMessageEvent;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.evtavio.ljsc.ui.activities.TabUserCenterFragMent;
import com.evtavio.ljsc.ui.activities.group.MygroupListActivity;
import com.evtavio.ljsc.ui.activities.more.*;
import com.evtavio.ljsc.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ljsc.ui.activities.user.*;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.utils.AppUtils;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import de.greenrobot.event.EventBus;

public class UserCenterTest extends ShopTestBase {
	/**
	 * GUEST is the name text of the guest view; LOGIN is the login-prompt toast.
	 */
	private static final String GUEST = "点击登录", LOGIN = "请先登录";
	private ActivityController<MainActivity> c;
	private MainActivity m;
	private TabUserCenterFragMent f;

	@After
	public void close() {
		// Every test calls open first, so c is set by the time this runs.
		c.destroy();
	}

	private void open(String user) throws Exception {
		if (c != null)
			c.destroy();
		// The session is cleared on each open so that a member from an earlier open or test cannot
		// leak in; login then stores both member and token.
		Preferences.setAccessToken("");
		Preferences.setMemberinfo(null);
		if (user != null)
			login(user, "123456");
		c = Robolectric.buildActivity(MainActivity.class).setup();
		m = c.get();
		m.findViewById(R.id.index_nav_btn_04).performClick();
		// Running the pending transactions makes the tab switch happen now, so the page4 fragment
		// and its view exist before f is read.
		m.getSupportFragmentManager().executePendingTransactions();
		f = (TabUserCenterFragMent) m.getSupportFragmentManager().findFragmentByTag("page4");
		// For members the name fills in only when the member reply arrives; guests keep GUEST, so
		// they get no wait.
		if (user != null)
			waitFor(() -> !s(R.id.nameTextView).equals(GUEST));
	}

	private View v(int id) {
		return f.getView().findViewById(id);
	}

	private String s(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	/**
	 * A 1000-pixel drag down on the scroll view triggers its refresh.
	 */
	private void pull() {
		View s = v(R.id.pull_refresh_scrollview);
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		s.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 1000, 0));
	}

	/** Guests see the guest view; the name or avatar opens login, after which the member loads. */
	@Test
	public void guestLogsIn() throws Exception {
		open(null);
		assertEquals("未知", s(R.id.gradeTextView));
		assertEquals("积分：0", s(R.id.pointsTextView));
		IntentForResult r = null;
		// Both the avatar and the name start login for a result; the second intent is kept and
		// answered after the server login, which makes the fragment load the member.
		for (int id : new int[] { R.id.imgAvatar, R.id.nameTextView }) {
			v(id).performClick();
			r = shadowOf(m).getNextStartedActivityForResult();
			assertEquals(UserLoginActivity.class.getName(), r.intent.getComponent().getClassName());
		}
		login("zhangsan", "123456");
		shadowOf(m).receiveResult(r.intent, Activity.RESULT_OK, null);
		waitFor(() -> s(R.id.nameTextView).equals("张三"));
	}

	/** GetMember, partnership and return wallet fill the member view; the welcome dialog after registering. */
	@Test
	public void memberLoad() throws Exception {
		open("zhangsan");
		// View id and expected text pairs for zhangsan's data on the shop server.
		Object[][] t = { { R.id.gradeTextView, "普通会员" }, { R.id.pointsTextView, "积分：500" },
				{ R.id.waittingForCommentCountTextView, "2" }, { R.id.waittingForSendCountTextView, "1" },
				{ R.id.waittingForFinishedCountTextView, "1" }, { R.id.userCouponsCountTextView, "你有2张优惠劵可用" },
				{ R.id.prizeCountTextView, "你有1件奖品未领取" }, { R.id.userImprestTextView, "￥100.00" },
				{ R.id.myHotGroupText, "已参加1个火拼团" } };
		for (Object[] r : t) {
			assertEquals(r[1], s((Integer) r[0]));
			assertEquals(View.VISIBLE, v((Integer) r[0]).getVisibility());
		}
		for (int id : new int[] { R.id.partnershipProfitView, R.id.shareProductView, R.id.partnershipRetreatListView,
				R.id.giftImageView })
			assertEquals(View.VISIBLE, v(id).getVisibility());
		assertEquals(View.GONE, v(R.id.partnershipRuleView).getVisibility());
		assertEquals(View.VISIBLE, ((View) v(R.id.returnWalletProfitView).getParent()).getVisibility());
		assertEquals(View.GONE, v(R.id.layout_bind_email_or_mobile).getVisibility());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A login event with both flags set, then a pull, brings up the welcome dialog naming two
		// coupons; none was shown before.
		EventBus.getDefault().post(new LoginStatusChangedEvent(true, true));
		pull();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("2张优惠券"));
		// lisi's data differs: the bind-account row shows, the comment count is hidden, there is
		// no prepaid account and no coupon text.
		open("lisi");
		assertEquals(View.VISIBLE, v(R.id.layout_bind_email_or_mobile).getVisibility());
		assertEquals(View.INVISIBLE, v(R.id.waittingForCommentCountTextView).getVisibility());
		assertEquals("您还未开启预付款账号", s(R.id.userImprestTextView));
		assertEquals("", s(R.id.userCouponsCountTextView));
	}

	/** Error 107 (a stale token) clears the session and shows the guest view. */
	@Test
	public void staleToken() throws Exception {
		open("zhangsan");
		// A token the server does not know makes the refresh fail with error 107; the fragment
		// then drops the token and member and falls back to the guest view with the login toast.
		Preferences.setAccessToken("stale");
		pull();
		waitFor(() -> !AppUtils.IsValidAccessToken());
		assertNull(Preferences.getMemberinfo());
		assertEquals(GUEST, s(R.id.nameTextView));
		assertEquals("积分：0", s(R.id.pointsTextView));
		assertEquals(LOGIN, ShadowToast.getTextOfLatestToast());
	}

	/** Pull to refresh loads the member; guests get the login toast. */
	@Test
	public void pullRefresh() throws Exception {
		open(null);
		// As a guest the pull toasts at once without a request; after login the same pull loads
		// lisi.
		pull();
		assertEquals(LOGIN, ShadowToast.getTextOfLatestToast());
		login("lisi", "123456");
		pull();
		waitFor(() -> s(R.id.nameTextView).equals("李四"));
	}

	/** Each entry opens its screen or web page for the session; guests get the login toast. */
	@Test
	public void entries() throws Exception {
		open("zhangsan");
		// k is the session query that member web pages must end with; st is the name of the
		// order-status extra.
		String k = "SessionId=" + Preferences.getAccessToken(), st = ProductOrdersActivity.INTENT_PARAM_STATUS;
		// Each row holds a view id, then either the activity class or the end of the expected
		// webUrl, and optionally an extra name and its value.
		Object[][] t = { { R.id.pointsTextView, MyPointsActivity.class },
				{ R.id.waittingForPayView, ProductOrdersActivity.class, st, "1" },
				{ R.id.waittingForSendView, ProductOrdersActivity.class, st, "2" },
				{ R.id.waittingForReceiveView, ProductOrdersActivity.class, st, "3" },
				{ R.id.waittingForCommentView, ProductOrdersActivity.class, st, "0" },
				{ R.id.myReturnApplyView, "UserReturns.aspx?" + k }, { R.id.myRefundApplyView, "AfterSaleOrders.aspx?" + k },
				{ R.id.myCouponsView, "MemberCoupons.aspx?" + k },
				{ R.id.myCashTicketView, "MemberWeiXinRedEnvelopeCoupons.aspx?usedType=1&" + k },
				{ R.id.myPrizeView, "MyPrize.aspx?" + k }, { R.id.myFavoriteView, MyFavoritesActivity.class },
				{ R.id.myConsultView, "MyConsultations.aspx?" + k }, { R.id.myProfileView, "UserInfo.aspx?edit=true&" + k },
				{ R.id.myHotGroupView, MygroupListActivity.class }, { R.id.bankCardView, "BankCardInfo.aspx?" + k },
				{ R.id.myImprestAccountView, MyImprestActivity.class }, { R.id.myCanvasserView, "SplittinRule.aspx?" + k },
				{ R.id.shareProductView, "/ShareProduct.aspx" }, { R.id.partnershipProfitView, "/PartnershipProfit.aspx" },
				{ R.id.partnershipRetreatListView, "/PartnershipRetreatList" },
				{ R.id.returnWalletProfitView, "/ReturnWalletProfit.aspx" }, { R.id.myCommissionView, "Referral.aspx?" + k },
				{ R.id.myAddressView, "EditShippingAddress.aspx?" + k }, { R.id.myAccountView, AccountManagerActivity.class },
				{ R.id.layout_bind_email_or_mobile, AccountManagerActivity.class },
				{ R.id.giftImageView, LotteryActivity.class, "points", "500" },
				{ R.id.img_mq_service, MQConversationActivity.class }, { R.id.aboutView, AboutActivity.class },
				{ R.id.messageImageView, HiMessageActivity.class } };
		for (Object[] r : t) {
			Intent i = click(r[0]);
			boolean web = r[1] instanceof String;
			assertEquals(web ? WebViewActivity.class.getName() : ((Class<?>) r[1]).getName(), i.getComponent().getClassName());
			assertTrue(!web || i.getStringExtra("webUrl").endsWith((String) r[1]));
			// Only rows with an extra check it; for the others both sides are null.
			assertEquals(r.length > 2 ? r[3] : null, r.length > 2 ? i.getStringExtra((String) r[2]) : null);
		}
		Intent chat = click(R.id.myCustomerServiceView);
		assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
		// Chat from the entry carries clientId "1" for this member; with the member cleared, the
		// corner icon still opens chat.
		assertEquals("1", chat.getStringExtra("clientId"));
		Preferences.setMemberinfo(null);
		assertEquals(MQConversationActivity.class.getName(), click(R.id.img_mq_service).getComponent().getClassName());
		open("lisi");
		// lisi has no prepaid account, so that entry opens the account-opening screen, and the
		// partnership rule entry opens its agreement page.
		assertEquals(OpenImprestActivity.class.getName(), click(R.id.myImprestAccountView).getComponent().getClassName());
		assertTrue(click(R.id.partnershipRuleView).getStringExtra("webUrl").endsWith("/PartnershipRegisterAgreement.aspx"));
		open(null);
		int b = ShadowToast.shownToastCount();
		// Guest pass over every row except the last two (about and the bell): each click adds one
		// toast, and only the last row checked, the chat icon, also starts login.
		for (int n = 0; n < t.length - 2; n++) {
			Intent i = click(t[n][0]);
			assertEquals(b + n + 1, ShadowToast.shownToastCount());
			assertEquals(n == t.length - 3 ? UserLoginActivity.class.getName() : null,
					i == null ? null : i.getComponent().getClassName());
		}
		chat = click(R.id.myCustomerServiceView);
		assertEquals(MQConversationActivity.class.getName(), chat.getComponent().getClassName());
		assertNull(chat.getStringExtra("clientId"));
	}

	/**
	 * Returns null when the click started nothing, as guest entries other than the chat icon do.
	 */
	private Intent click(Object id) {
		v((Integer) id).performClick();
		return shadowOf(m).getNextStartedActivity();
	}

	/** Logout asks, then clears the session, web cookies and cart count. */
	@Test
	public void logout() throws Exception {
		open("zhangsan");
		// A cart count, a cookie for the server and the session are all set, so the confirm can be
		// seen clearing each; before confirming, the token is still valid.
		Preferences.setCertCount(3);
		CookieManager.getInstance().setCookie(server, "a=1");
		v(R.id.btnExitApp).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出当前账号吗？", shadowOf(d).getMessage().toString());
		assertTrue(AppUtils.IsValidAccessToken());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs whatever the confirm queued on the main looper before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(AppUtils.IsValidAccessToken());
		assertNull(Preferences.getMemberinfo());
		assertEquals(0, Preferences.getCertCount());
		assertNull(CookieManager.getInstance().getCookie(server));
		assertEquals(GUEST, s(R.id.nameTextView));
	}

	/** The bell shows new for unread messages to everyone, or to the member's own UID. */
	@Test
	public void bell() throws Exception {
		// A message for user 2 with status 0 and one for user 0 with status 1 light the bell
		// neither for the guest nor for zhangsan; a status-0 message for user 1 lights it for
		// zhangsan.
		msg(2, 0);
		msg(0, 1);
		open(null);
		bell(false);
		login("zhangsan", "123456");
		// The message event makes the fragment check the messages again after the login.
		EventBus.getDefault().post(new ReceiveMessageEvent());
		bell(false);
		msg(1, 0);
		EventBus.getDefault().post(new ReceiveMessageEvent());
		bell(true);
		// With the member cleared, the user-1 message no longer counts; a status-0 message for
		// user 0 then lights the bell for the guest.
		Preferences.setMemberinfo(null);
		f.updateMessageImageView();
		bell(false);
		msg(0, 0);
		f.updateMessageImageView();
		bell(true);
	}

	/**
	 * Saves a message row to the app database with the given user id and status.
	 */
	private void msg(int user, int status) {
		tMessage t = new tMessage();
		t.userId = user;
		t.status = status;
		t.save();
	}

	/**
	 * Compares the resource id the drawable was created from, not its pixels.
	 */
	private void bell(boolean n) {
		assertEquals(n ? R.drawable.icon_bell_new : R.drawable.icon_bell,
				shadowOf(((ImageView) v(R.id.messageImageView)).getDrawable()).getCreatedFromResId());
	}
}
