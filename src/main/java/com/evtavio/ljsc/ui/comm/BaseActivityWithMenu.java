package com.evtavio.ljsc.ui.comm;

import android.view.View;
import android.widget.PopupMenu;

/**
 * Adds the title bar's more menu, which goes home to one of the four tabs.
 */
public abstract class BaseActivityWithMenu extends BaseActivity {
	private static final String[] TABS = { "首页", "分类", "购物车", "会员中心" };

	protected void showMenu(View anchor) {
		PopupMenu menu = new PopupMenu(this, anchor);
		for (int i = 0; i < TABS.length; i++)
			menu.getMenu().add(0, i, i, TABS[i]);
		menu.setOnMenuItemClickListener(item -> {
			app.goHome(item.getItemId());
			return true;
		});
		menu.show();
	}
}
