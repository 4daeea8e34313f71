/*
 * Robolectric tests of MainActivity. They cover tab switching and button images, the two-step back
 * exit, and the cart badge driven by EventBus events. They also cover push alias and tags with the
 * retry after error 6002, stored push messages and the forwarded broadcast, and camera permission
 * results passed to the home tab. start builds and resumes the activity and runs pending
 * main-thread work. idle advances the main looper's clock by whole seconds so delayed tasks run.
 */
package com.evtavio.ljsc;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.*;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import cn.jpush.android.api.*;

import com.activeandroid.query.Select;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.*;
import com.evtavio.ljsc.ui.activities.*;
import com.evtavio.ljsc.ui.activities.more.AboutActivity;
import com.evtavio.ljsc.ui.activities.qrcode.CaptureActivity;
import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import java.time.Duration;
import java.util.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends ShopTestBase {
	/**
	 * Buttons and fragment classes share an index: button i shows fragment page i+1 of class F[i].
	 */
	static final int[] B = {R.id.index_nav_btn_01, R.id.index_nav_btn_02, R.id.index_nav_btn_03, R.id.index_nav_btn_04};
	static final Class<?>[] F = {TabHomeFragMent.class, TabCategoryFragMent.class, TabCertFragMent.class, TabUserCenterFragMent.class};
	private ActivityController<MainActivity> c;

	MainActivity start() {
		c = Robolectric.buildActivity(MainActivity.class).setup();
		idle(0);
		return c.get();
	}

	static void idle(int s) {
		shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(s));
	}

	static int res(View v) {
		// The drawable's resource id lets the test compare button images by name.
		return shadowOf(((ImageView) v).getDrawable()).getCreatedFromResId();
	}

	/** Opens on home; each tab button shows its tab and the selected image. */
	@Test
	public void tabs() {
		MainActivity m = start();
		// Visits the tabs out of order and returns to home, so every button is both selected and
		// deselected.
		for (int i : new int[] {0, 3, 1, 2, 0}) {
			m.findViewById(B[i]).performClick();
			idle(0);
			for (int j = 0; j < 4; j++) {
				// E.g. with i = 3 the fourth button shows btn_index_04_d and the others
				// btn_index_01 to btn_index_03.
				assertEquals("btn_index_0" + (j + 1) + (j == i ? "_d" : ""), m.getResources().getResourceEntryName(res(m.findViewById(B[j]))));
				Fragment f = m.getSupportFragmentManager().findFragmentByTag("page" + (j + 1));
				// Unselected tabs either were never created or are hidden.
				assertTrue(j == i ? F[j].isInstance(f) && f.isVisible() : f == null || !f.isVisible());
			}
		}
	}

	/** Back shows the exit toast; a second back within 2 s finishes every open screen. */
	@Test
	public void back() {
		MainActivity m = start();
		// A second screen is open so the test can see the exit finish more than MainActivity.
		AboutActivity o = Robolectric.buildActivity(AboutActivity.class).setup().get();
		KeyEvent k = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		m.dispatchKeyEvent(k);
		assertEquals("再按一次返回键退出亮基云商", ShadowToast.getTextOfLatestToast());
		assertFalse(m.isFinishing());
		// The clock is never advanced, so this press falls within the two seconds.
		m.dispatchKeyEvent(k);
		assertTrue(m.isFinishing() && o.isFinishing());
	}

	static void badge(TextView v, String s) {
		// null means the badge must be INVISIBLE, and its text is then not checked.
		assertEquals(s == null ? View.INVISIBLE : View.VISIBLE, v.getVisibility());
		if (s != null) assertEquals(s, v.getText().toString());
	}

	/** Cart badge from the saved count when logged in, set or hidden by CertChangeEvent, hidden on logout. */
	@Test
	public void cart() throws Exception {
		Preferences.setCertCount(3);
		// A saved count alone shows nothing while no one is logged in.
		badge(start().findViewById(R.id.certProductCountTextView), null);
		login("lisi", "123456");
		TextView v = start().findViewById(R.id.certProductCountTextView);
		badge(v, "3");
		EventBus e = EventBus.getDefault();
		e.post(new CertChangeEvent(5));
		badge(v, "5");
		// A count of 0 hides the badge instead of showing 0.
		e.post(new CertChangeEvent(0));
		badge(v, null);
		e.post(new CertChangeEvent(2));
		badge(v, "2");
		e.post(new LoginStatusChangedEvent(false));
		badge(v, null);
	}

	/** Alias and tags (UID, grade) at start and on login change; 6002 retries after 30 s if connected. */
	@Test
	public void push() throws Exception {
		Preferences.setMemberinfo(new Gson().fromJson("{UID:'7',GradeId:'3'}", UserInfoVo.class));
		c = Robolectric.buildActivity(MainActivity.class);
		// The activity's own callback is kept before being replaced, so the test can feed it
		// results by hand.
		TagAliasCallback cb = c.get().mAliasTagCallback;
		List<String> got = new ArrayList<>();
		java.lang.reflect.Field f = MainActivity.class.getField("mAliasTagCallback");
		f.setAccessible(true);
		// Records alias + tags. Alias "7" with tags [3] gives "7[3]", and an empty alias with no
		// tags gives "[]".
		f.set(c.get(), (TagAliasCallback) (n, a, t) -> got.add(a + t));
		c.setup();
		idle(0);
		Preferences.setMemberinfo(null);
		EventBus.getDefault().post(new LoginStatusChangedEvent(false));
		idle(0);
		// One call at start with UID and grade, and one after the logout event with both cleared.
		assertEquals("[7[3], []]", got.toString());
		// 6002 through the real callback schedules one retry 30 s later: nothing after 29 s, then
		// the third call at 30.
		cb.gotResult(6002, "", null);
		idle(29);
		assertEquals(2, got.size());
		idle(1);
		assertEquals(3, got.size());
		// With no active network, a 6002 schedules nothing within 60 s.
		shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		cb.gotResult(6002, "", null);
		idle(60);
		assertEquals(3, got.size());
	}

	int sent() {
		String p = app().getPackageName();
		// A push message broadcast to the app's package, with title T, message M and type 2 in the
		// extras.
		app().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).addCategory(p).setPackage(p)
				.putExtra(JPushInterface.EXTRA_TITLE, "T").putExtra(JPushInterface.EXTRA_MESSAGE, "M")
				.putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":\"2\"}"));
		idle(0);
		int n = 0;
		// getBroadcastIntents lists every broadcast so far, so the count is cumulative across
		// calls.
		for (Intent i : shadowOf(app()).getBroadcastIntents())
			if (MainActivity.MESSAGE_RECEIVED_ACTION.equals(i.getAction()) && "M".equals(i.getStringExtra(MainActivity.KEY_MESSAGE)))
				n++;
		return n;
	}

	/** A push message is stored unread, turns the bell to new, reaches MainActivity in front. */
	@Test
	public void message() {
		MainActivity m = start();
		m.findViewById(B[3]).performClick();
		idle(0);
		View bell = m.findViewById(R.id.messageImageView);
		assertEquals(R.drawable.icon_bell, res(bell));
		// One forwarded broadcast carries the message to MainActivity.
		assertEquals(1, sent());
		tMessage t = new Select().from(tMessage.class).<tMessage>execute().get(0);
		// Title T and content M, then status, user id and message type, which together read 002.
		assertEquals("TM002", t.title + t.content + t.status + t.userId + t.messageType);
		assertEquals(R.drawable.icon_bell_new, res(bell));
		assertTrue(shadowOf(app()).getReceiversForIntent(new Intent(MainActivity.MESSAGE_RECEIVED_ACTION))
				.stream().anyMatch(r -> r instanceof MainActivity.MessageReceiver));
		c.pause();
		// Once the activity is paused the message is no longer forwarded, so the count stays 1,
		// yet a second row is stored.
		assertEquals(1, sent());
		assertEquals(2, new Select().from(tMessage.class).execute().size());
	}

	/** A camera permission result reaches the home tab: granted scans, denied hints. */
	@Test
	public void permission() {
		MainActivity m = start();
		m.findViewById(R.id.scanButtonView).performClick();
		String[] p = {Manifest.permission.CAMERA};
		// Clears any launch from the scan click, so only the result's effect is seen.
		shadowOf(m).clearNextStartedActivities();
		// -1 is PackageManager.PERMISSION_DENIED: a toast and no scanner.
		m.onRequestPermissionsResult(TabHomeFragMent.REQUEST_PERMISSION_CAMERA, p, new int[] {-1});
		assertEquals("您禁止了相机权限,无法使用扫一扫,请在设置中开启相关权限.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		shadowOf(app()).grantPermissions(p);
		// 0 is PERMISSION_GRANTED. With the permission also granted to the app, CaptureActivity
		// starts.
		m.onRequestPermissionsResult(TabHomeFragMent.REQUEST_PERMISSION_CAMERA, p, new int[] {0});
		assertEquals(CaptureActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
