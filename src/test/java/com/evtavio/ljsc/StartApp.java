/*
 * Builds MainActivity under Robolectric with the app pointed at the shop server, waits until the
 * home list holds more than two rows, then prints the visible text of each row, one line per row.
 */
package com.evtavio.ljsc;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.ui.activities.MainActivity;

/**
 * The README's start command: MainActivity under Robolectric against the shop server of stubs/,
 * printing what the home screen lists.
 */
public class StartApp extends ShopTestBase {
	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lvData);
		// The adapter can still be null right after setup, so it is checked before counting;
		// waitFor keeps idling the main looper so the background replies reach the list.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 2);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			StringBuilder row = new StringBuilder();
			texts(adapter.getView(i, null, list), row);
			// trim drops the two spaces left after the last text of the row.
			System.out.println(row.toString().trim());
		}
	}

	/**
	 * Walks the view tree depth first and appends each visible TextView's text plus two spaces; a
	 * hidden or gone TextView adds nothing, and only ViewGroups are descended into.
	 */
	private static void texts(View v, StringBuilder out) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
			out.append(((TextView) v).getText()).append("  ");
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
