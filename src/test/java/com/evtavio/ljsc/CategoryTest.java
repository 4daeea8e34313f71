/*
 * Robolectric tests of the category tab in MainActivity and of SubCategoriesActivity, against the
 * server whose address is in server. tab opens the main screen on the second tab and finds its two
 * lists, and loaded runs the looper until the child list has rows. names and right turn the lists'
 * rows into strings for the assertions, and go checks and returns the next started activity. retry
 * points the app at a closed port, then at bad answers, then back, to show reloads when the tab is
 * shown again. menu checks that each more-menu item returns to MainActivity on the matching tab.
 */
package com.evtavio.ljsc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.ui.activities.MainActivity;
import com.evtavio.ljsc.ui.activities.SearchProductActivity;
import com.evtavio.ljsc.ui.activities.SubCategoriesActivity;
import com.evtavio.ljsc.ui.activities.products.SearchHistoryActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

public class CategoryTest extends ShopTestBase {
	private ActivityController<MainActivity> mc;
	private MainActivity m;
	private View f;
	private ListView p, c;

	private void tab() {
		// setup takes the activity through create, start and resume before the tab button is
		// clicked.
		mc = Robolectric.buildActivity(MainActivity.class).setup();
		m = mc.get();
		m.findViewById(R.id.index_nav_btn_02).performClick();
		// Runs pending main-thread work, including the fragment transaction, so
		// findFragmentByTag("page2") finds a view.
		shadowOf(Looper.getMainLooper()).idle();
		f = m.getSupportFragmentManager().findFragmentByTag("page2").getView();
		p = f.findViewById(R.id.parentCategoryListView);
		c = f.findViewById(R.id.childrenCategoryListView);
	}

	private void loaded() throws Exception {
		waitFor(() -> {
			// Each check advances the main looper 200 ms, so answers posted by HttpUtil's handler
			// get delivered.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			return c.getAdapter().getCount() > 0;
		});
	}

	/**
	 * Joins each row's tvTitle text with a trailing comma, e.g. "水果,苹果," for two rows.
	 */
	private static String names(ListView l) {
		String s = "";
		for (int i = 0; i < l.getAdapter().getCount(); i++)
			s += ((TextView) l.getAdapter().getView(i, null, l).findViewById(R.id.tvTitle)).getText() + ",";
		return s;
	}

	private String right() {
		// Row 0 is the banner, and its image URI, read from the ImageLoader, starts the string.
		String s = ImageLoader.getInstance().getLoadingUriForView((ImageView) c.getAdapter().getView(0, null, c).findViewById(R.id.parentCateImageView));
		// Pairs of a view to test for visibility and the text view to read. The first pair is the
		// group title, then come the three cells.
		int[] ids = { R.id.tvTitle, R.id.tvTitle, R.id.cate1View, R.id.cate1TextView, R.id.cate2View, R.id.cate2TextView, R.id.cate3View, R.id.cate3TextView };
		for (int i = 1; i < c.getAdapter().getCount(); i++) {
			View v = c.getAdapter().getView(i, null, c);
			s += "|";
			// Writes the text when the view is visible and "-" otherwise, so "|-,厨房电器,-,-," is a
			// row with no title and one cell.
			for (int k = 0; k < 8; k += 2)
				s += (v.findViewById(ids[k]).getVisibility() == View.VISIBLE ? ((TextView) v.findViewById(ids[k + 1])).getText() : "-") + ",";
		}
		// Drops size suffixes such as _120x120 from image names, so the banner compares as
		// big_1.png.
		return s.replaceAll("_\\d+x\\d+", "");
	}

	private static Intent go(Activity a, Class<?> k) {
		// getNextStartedActivity removes the intent it returns, so successive calls see successive
		// launches.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(k.getName(), i.getComponent().getClassName());
		return i;
	}

	private View cell(int row, int id) {
		return c.getAdapter().getView(row, null, c).findViewById(id);
	}

	/** Parents left, first checked; its banner and groups of three (leaves, then titled). */
	@Test
	public void all() throws Exception {
		tab();
		loaded();
		assertEquals("食品生鲜,服装鞋包,家用电器,美妆个护,", names(p));
		assertEquals(0, p.getCheckedItemPosition());
		// The first parent's banner, then a row of three leaves without a title, then the titled
		// group 水果 with three children.
		assertEquals(server + "/Storage/master/category/big_1.png|-,休闲零食,粮油调味,茶叶,|水果,苹果,柑橘,进口水果,", right());
	}

	/** Another parent refreshes the right side. */
	@Test
	public void parent() throws Exception {
		tab();
		loaded();
		// Position 2 selects 家用电器, the third parent.
		p.performItemClick(null, 2, 2);
		assertEquals(2, p.getCheckedItemPosition());
		assertEquals(server + "/Storage/master/category/big_3.png|-,厨房电器,-,-,|生活电器,吸尘器,电风扇,-,", right());
	}

	/** A leaf opens the product search for it; one with children opens SubCategoriesActivity. */
	@Test
	public void child() throws Exception {
		tab();
		loaded();
		// Row 1 is the untitled group. Its first cell is 休闲零食, id 12, a leaf.
		cell(1, R.id.cate1View).performClick();
		assertEquals("12", go(m, SearchProductActivity.class).getStringExtra("search_category"));
		// Row 2's third cell, 进口水果, has children, so its data goes to SubCategoriesActivity as an
		// extra.
		cell(2, R.id.cate3View).performClick();
		Intent i = go(m, SubCategoriesActivity.class);
		assertEquals("进口水果", i.getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_NAME));
		assertEquals("[1131, 1132]", DataParser.getSubCategories(i.getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA)).stream().map(v -> v.Cid).toList().toString());
	}

	/** The search bar opens search history. */
	@Test
	public void search() {
		tab();
		f.findViewById(R.id.ly_top_bar).performClick();
		go(m, SearchHistoryActivity.class);
	}

	/** After a failed load or an answer that fails to parse, showing the tab again loads. */
	@Test
	public void retry() throws Exception {
		// Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
		// there, so the load fails to connect.
		try (ServerSocket s = new ServerSocket(0)) {
			app().getAppConfig().RestfulServer = "http://127.0.0.1:" + s.getLocalPort();
		}
		tab();
		// The loading view hides once the failure arrives, and no rows were added.
		waitFor(() -> f.findViewById(R.id.lyLoading).getVisibility() != View.VISIBLE);
		assertEquals(0, p.getAdapter().getCount());
		// The lambda makes every answer "<html>", which the parser rejects with the 数据解析错误 toast.
		app().getAppConfig().RestfulServer = answering(q -> "<html>");
		// Clicking the first tab and then the second shows the category tab again, which triggers
		// the reload.
		m.findViewById(R.id.index_nav_btn_01).performClick();
		m.findViewById(R.id.index_nav_btn_02).performClick();
		waitFor(() -> "数据解析错误".equals(ShadowToast.getTextOfLatestToast()));
		app().getAppConfig().RestfulServer = server;
		m.findViewById(R.id.index_nav_btn_01).performClick();
		m.findViewById(R.id.index_nav_btn_02).performClick();
		loaded();
		assertEquals(4, p.getAdapter().getCount());
	}

	private SubCategoriesActivity sub() throws Exception {
		// Fetches getAllCategories directly and passes the first parent's subCategories string as
		// the data extra.
		String d = DataParser.getAllCategories(post("/AppShop/AppShopHandler.ashx?action=getAllCategories", "")).get(0).subCategories;
		return Robolectric.buildActivity(SubCategoriesActivity.class, new Intent(app(), SubCategoriesActivity.class)
				.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA, d)).setup().get();
	}

	/** Parents from the extra; All then children; a child with children opens another, a leaf the search. */
	@Test
	public void subCategories() throws Exception {
		SubCategoriesActivity s = sub();
		p = s.findViewById(R.id.parentCategoryListView);
		c = s.findViewById(R.id.childCategoryListView);
		assertEquals("水果,休闲零食,粮油调味,茶叶,", names(p));
		assertEquals("全部,苹果,柑橘,进口水果,", names(c));
		// Position 3 is 进口水果, which has children 1131 and 1132, so another SubCategoriesActivity
		// opens for id 113.
		c.performItemClick(null, 3, 3);
		Intent n = go(s, SubCategoriesActivity.class);
		assertEquals("113", n.getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_ID));
		assertEquals("[1131, 1132]", DataParser.getSubCategories(n.getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA)).stream().map(v -> v.Cid).toList().toString());
		c.performItemClick(null, 1, 1);
		assertEquals("111", go(s, SearchProductActivity.class).getStringExtra("search_category"));
		// Position 0, 全部, searches the whole selected parent, id 11.
		c.performItemClick(null, 0, 0);
		assertEquals("11", go(s, SearchProductActivity.class).getStringExtra("search_category"));
		p.performItemClick(null, 1, 1);
		// 休闲零食 has no children, so only 全部 remains.
		assertEquals("全部,", names(c));
	}

	/** The more menu brings MainActivity forward on each tab. */
	@Test
	public void menu() throws Exception {
		tab();
		// MainActivity is paused and stopped so the menu's intent can reach it as a new intent.
		mc.pause().stop();
		SubCategoriesActivity s = sub();
		// Item ids equal the tab indexes 0 to 3 given in BaseActivityWithMenu. The order makes
		// every step change tab.
		for (int t : new int[] { 0, 3, 1, 2 }) {
			s.findViewById(R.id.imgMore).performClick();
			ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(t, 0);
			Intent i = go(s, MainActivity.class);
			assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
			// Hands the intent to the existing MainActivity and brings it back to the front. Item
			// t must then show fragment page t+1.
			mc.newIntent(i).restart().resume();
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(m.getSupportFragmentManager().findFragmentByTag("page" + (t + 1)).isVisible());
			mc.pause().stop();
		}
	}
}
