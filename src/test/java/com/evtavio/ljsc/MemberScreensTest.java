/*
 * Drives the member screens through activities built to the resumed state, checking views, toasts
 * and the intents they start. The paged-list tests share one sequence. paged starts a list screen
 * with the token set to "stale", so the first load is rejected. It then puts the real token back
 * and scrolls to the end to load the next page. ends repeats the scroll once every record is in.
 * row checks one adapter row's title, value and sign colour. The token in Preferences is changed
 * before each step that sends a request, so the order of those calls matters.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.ui.activities.user.*;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;

public class MemberScreensTest extends ShopTestBase {
	/**
	 * No intent is passed, so screens that need extras cannot be started through this helper;
	 * setup() runs create, start and resume before the instance is returned.
	 */
	private static <T extends Activity> T start(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Each call consumes one queued intent, so a second call for the same click gets null and
	 * fails on getComponent().
	 */
	private static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	private static String s(int id) {
		return app().getString(id);
	}

	/**
	 * setSelection alone reports no change in scroll state, so the list's private scroll listener
	 * is fetched and told directly that scrolling went idle (state 0). The wait first makes sure
	 * the last position is really visible, so the screen's end-of-list check can pass.
	 */
	private static void end(ListView l) throws Exception {
		l.setSelection(l.getCount() - 1);
		waitFor(() -> l.getLastVisiblePosition() == l.getCount() - 1);
		((AbsListView.OnScrollListener) ReflectionHelpers.getField(l, "mOnScrollListener")).onScrollStateChanged(l, 0);
	}

	/**
	 * Flow: logging in yields a real token, which is then replaced by "stale" so the screen's
	 * first request fails with the expected toast once its dialog closes. n records the row count
	 * left by that failed load. After the real token is restored, one scroll to the end must show
	 * the next-page toast and add rows beyond n.
	 */
	private static ListView paged(Class<? extends Activity> c) throws Exception {
		String token = login("zhangsan", "123456").SessionToken;
		Preferences.setAccessToken("stale");
		ListView l = start(c).findViewById(R.id.dataListView);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		int n = l.getCount();
		Preferences.setAccessToken(token);
		end(l);
		assertEquals(s(R.string.data_load_next), ShadowToast.getTextOfLatestToast());
		waitFor(() -> l.getCount() > n);
		return l;
	}

	/**
	 * Only meaningful after every page has loaded: the extra scroll then gives the load-complete
	 * toast and leaves the footer's container INVISIBLE, not GONE, so the footer row still counts
	 * in getCount().
	 */
	private static void ends(ListView l) throws Exception {
		end(l);
		assertEquals(s(R.string.data_load_complate), ShadowToast.getTextOfLatestToast());
		assertEquals(View.INVISIBLE, ((View) l.findViewById(R.id.textview_fotter_text).getParent()).getVisibility());
	}

	/**
	 * Passing a null convertView inflates a fresh row, so no recycled state leaks between checks.
	 * The colour is compared as a resolved ARGB value against the text's current colour; point_z
	 * marks positive values and point_f negative ones in the tests below.
	 */
	private static void row(ListView l, int i, String title, String value, int colour) {
		View r = l.getAdapter().getView(i, null, l);
		assertEquals(title, text(r, R.id.titleTextView));
		assertEquals(value, text(r, R.id.pointsTextView));
		assertEquals(app().getResources().getColor(colour), ((TextView) r.findViewById(R.id.pointsTextView)).getCurrentTextColor());
	}

	/** My points: a stale session's message, total, records coloured by sign, loading at the list's end, the end toast, the mall page. */
	@Test
	public void points() throws Exception {
		ListView l = paged(MyPointsActivity.class);
		// Row 0 is the total header, not a record, so records start at index 1: a +50 record is
		// drawn with point_z and a -100 record with point_f.
		assertEquals(6, l.getCount());
		View h = l.getAdapter().getView(0, null, l);
		assertEquals("500", text(h, R.id.pointsTextView));
		row(l, 1, "每日签到", "50", R.color.point_z);
		row(l, 2, "积分兑换", "-100", R.color.point_f);
		ends(l);
		h.findViewById(R.id.goIntegralMallImageView).performClick();
		// paged returns only the list, so the activity is reached through the list's context to
		// read the web intent the mall button started.
		Activity a = (Activity) l.getContext();
		assertEquals(app().getAppConfig().getMyPointMall(), shadowOf(a).getNextStartedActivity().getStringExtra("webUrl"));
	}

	/** Prepaid records: a stale session's message, then loaded by page and coloured by income, then the end toast. */
	@Test
	public void imprestDetail() throws Exception {
		ListView l = paged(ImprestDetailActivity.class);
		assertEquals(4, l.getCount());
		// This screen has no header row, so the first record is at index 0; amounts keep one
		// decimal, as in "20.0" and "-120.0".
		row(l, 0, "交易类型：退款", "20.0", R.color.point_z);
		row(l, 1, "交易类型：购物消费", "-120.0", R.color.point_f);
		ends(l);
	}

	/**
	 * Both errors are cleared first so the result shows only what this click set. String
	 * concatenation prints a field without an error as "null". For example, open(a, " ", "") gives
	 * "<pwd_error>|null".
	 */
	private static String open(Activity a, String p, String q) {
		EditText e = a.findViewById(R.id.passWordEditText), f = a.findViewById(R.id.passWordAgainEditText);
		e.setError(null);
		f.setError(null);
		e.setText(p);
		f.setText(q);
		a.findViewById(R.id.btnLogin).performClick();
		return e.getError() + "|" + f.getError();
	}

	/** Open prepaid account: each failing rule marks its field; success opens the account with RESULT_OK; 107 opens login. */
	@Test
	public void openImprest() throws Exception {
		login("lisi", "123456");
		OpenImprestActivity a = start(OpenImprestActivity.class);
		// A password of just a space counts as blank. " 12345 " is rejected for length because it
		// has five characters once trimmed. A mismatch marks only the second field.
		assertEquals(s(R.string.code_user_login_pwd_error) + "|null", open(a, " ", ""));
		assertEquals("密码长度必须大于6位|null", open(a, " 12345 ", "12345"));
		assertEquals("null|" + s(R.string.code_user_login_pwd_error1), open(a, "123456", "123457"));
		// " 123456" against "123456" passes, so both inputs are compared after trimming. This is
		// the only call that reaches the server.
		assertEquals("null|null", open(a, "123456", " 123456"));
		// Success is asynchronous: the screen finishes with RESULT_OK and starts the account
		// screen.
		waitFor(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals(MyImprestActivity.class.getName(), next(a));
		// With a rejected session, even a valid form ends on the login screen. The wait covers the
		// server round trip before the intent is read.
		Preferences.setAccessToken("stale");
		OpenImprestActivity b = start(OpenImprestActivity.class);
		open(b, "123456", "123456");
		waitFor(() -> shadowOf(b).peekNextStartedActivity() != null);
		assertEquals(UserLoginActivity.class.getName(), next(b));
	}

	/** Prepaid account: balance, usable balance, the records entry. */
	@Test
	public void myImprest() throws Exception {
		login("zhangsan", "123456");
		MyImprestActivity a = start(MyImprestActivity.class);
		TextView b = a.findViewById(R.id.balanceTextView);
		// The balance arrives asynchronously, so the test waits for any text before comparing. The
		// usable figure of 80 is lower than the balance of 100; UsableBalance in PublicCallsTest
		// shows that a requested amount is subtracted.
		waitFor(() -> b.length() > 0);
		assertEquals("账户余额：¥100.00", b.getText().toString());
		assertEquals("可用余额：¥80.00", text(a.getWindow().getDecorView(), R.id.usableBalanceTextView));
		a.findViewById(R.id.imprestDetailView).performClick();
		assertEquals(ImprestDetailActivity.class.getName(), next(a));
	}

	/** My consultations: six blank rows and the footer. */
	@Test
	public void consultations() {
		ListView l = start(MyConsultationActivity.class).findViewById(R.id.dataListView);
		// No wait is needed because the rows exist at start. The count of 7 is six empty rows plus
		// the one footer.
		assertEquals(7, l.getCount());
		assertEquals(1, l.getFooterViewsCount());
		assertEquals("", text(l.getAdapter().getView(5, null, l), R.id.titleTextView));
	}
}
