/*
 * Exercises a three-wheel province, city and district picker whose choices come from server region
 * requests. It is opened both from the registration screen's address field and on its own. item
 * reads a wheel's displayed selection. turn calls NumberPicker's private setValueInternal with
 * notify set to true, so the change listener runs and the next wheel reloads as after a user
 * scroll. The tests wait on the right wheel's text to know when a chain of requests has finished.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.ui.activities.user.PreviewActivity;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class RegionPickerTest extends ShopTestBase {

	/** Cascading wheels from the server's regions; commit returns names and zone id to registration; cancel returns nothing. */
	@Test
	public void pick() throws Exception {
		Preferences.setIsLoadLoginAddress(true);
		UserLoginActivity a = Robolectric.buildActivity(UserLoginActivity.class,
				new Intent().putExtra(UserLoginActivity.INTENT_PARAM_TYPE, 1)).setup().get();
		a.findViewById(R.id.addressView).performClick();
		// The picker is started with the exact intent registration sent, so its result can be
		// handed back below.
		Intent pick = shadowOf(a).getNextStartedActivity();
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class, pick).setup().get();
		WheelPicker l = p.findViewById(R.id.main_wheel_left), c = p.findViewById(R.id.main_wheel_center),
				r = p.findViewById(R.id.main_wheel_right);
		// On first load each wheel takes its first entry, so the district wheel ends on the first
		// district of the first city.
		waitFor(() -> "东城区".equals(item(r)));
		assertEquals("北京市,上海市,浙江省,广东省", String.join(",", l.getDisplayedValues()));
		// Index 3 is the fourth province listed above. Turning it reloads the city wheel, which
		// resets to its first city, and then the district wheel.
		turn(l, 3);
		waitFor(() -> "荔湾区".equals(item(r)));
		assertEquals("广州市", item(c));
		turn(c, 1);
		waitFor(() -> "罗湖区".equals(item(r)));
		// The second city and third district give the zone id 440305 on commit, together with the
		// joined names.
		turn(r, 2);
		p.findViewById(R.id.commitBtn).performClick();
		ShadowActivity s = shadowOf(p);
		assertTrue(p.isFinishing());
		assertEquals("440305", s.getResultIntent().getStringExtra(PreviewActivity.LAST_REGION_ID));
		// Robolectric does not route results between separately built activities, so the result is
		// handed to the registration screen by hand.
		shadowOf(a).receiveResult(pick, s.getResultCode(), s.getResultIntent());
		assertEquals("广东省深圳市南山区", ((TextView) a.findViewById(R.id.addressView)).getText().toString());
		PreviewActivity q = Robolectric.buildActivity(PreviewActivity.class, pick).setup().get();
		q.findViewById(R.id.cancelBtn).performClick();
		assertTrue(q.isFinishing());
		// Cancel finishes without setting any result intent.
		assertNull(shadowOf(q).getResultIntent());
	}

	/** A failed region request is shown and commit then closes without a region; a province without cities clears city and zone. */
	@Test
	public void missing() throws Exception {
		// With a server that answers nothing, the toast carries status 404, and commit then closes
		// without a result.
		app().getAppConfig().RestfulServer = answering(q -> null);
		PreviewActivity p = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		waitFor(() -> "服务器错误（404）".equals(ShadowToast.getTextOfLatestToast()));
		p.findViewById(R.id.commitBtn).performClick();
		assertTrue(p.isFinishing());
		assertNull(shadowOf(p).getResultIntent());
		app().getAppConfig().RestfulServer = answering(q -> {
			try {
				// Only requests ending in "=440000" get an empty Result list; every other request
				// is forwarded to the test server through post.
				return q.endsWith("=440000") ? "{\"Result\":[]}" : post(q, "");
			} catch (Exception e) {
				return null;
			}
		});
		PreviewActivity n = Robolectric.buildActivity(PreviewActivity.class).setup().get();
		WheelPicker l = n.findViewById(R.id.main_wheel_left), r = n.findViewById(R.id.main_wheel_right);
		waitFor(() -> "东城区".equals(item(r)));
		turn(l, 3);
		// The fourth province has no cities, so the district wheel is left showing "", and commit
		// returns no region.
		waitFor(() -> "".equals(item(r)));
		n.findViewById(R.id.commitBtn).performClick();
		assertTrue(n.isFinishing());
		assertNull(shadowOf(n).getResultIntent());
	}

	private static String item(WheelPicker w) {
		return w.getDisplayedValues()[w.getValue()];
	}

	private static void turn(WheelPicker w, int i) {
		ReflectionHelpers.callInstanceMethod(NumberPicker.class, w, "setValueInternal",
				ClassParameter.from(int.class, i), ClassParameter.from(boolean.class, true));
	}
}
