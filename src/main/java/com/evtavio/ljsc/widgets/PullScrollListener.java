package com.evtavio.ljsc.widgets;

import android.view.ViewGroup;

/**
 * Events of ZoomHeaderScrollView; t is the vertical scroll position.
 */
public interface PullScrollListener {
	void outTop(int t);

	void outBottom(int t);

	void onTop(int t);

	void onStop(int position);

	void onScroll(ViewGroup view, int l, int t, int oldl, int oldt);

	void onRefresh();

	void onBottom(int t);
}
