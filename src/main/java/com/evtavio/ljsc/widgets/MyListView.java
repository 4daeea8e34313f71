package com.evtavio.ljsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

import com.evtavio.ljsc.utils.ViewUtil;

/**
 * A ListView with pull to refresh: a pull down from the top of the list past 60dp calls onRefresh
 * once on release; onRefreshComplete allows the next one. The owner reports the first visible row
 * through setFirstItemIndex from its scroll listener.
 */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private int firstItemIndex;
	private float startY = -1;
	private boolean refreshing;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void setFirstItemIndex(int index) {
		firstItemIndex = index;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && firstItemIndex == 0)
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && firstItemIndex == 0 && ev.getY() - startY > ViewUtil.dpToPx(getContext(), 60)
					&& !refreshing && refreshListener != null) {
				refreshing = true;
				refreshListener.onRefresh();
			}
			startY = -1;
			break;
		default:
			startY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}
}
