package com.evtavio.ljsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.evtavio.ljsc.utils.ViewUtil;

/**
 * A ScrollView with pull to refresh: a pull down from the top past 60dp calls onRefresh once on
 * release; onRefreshComplete allows the next one. Scrolling reports onScroll, and onTop or
 * onBottom at either end.
 */
public class ZoomHeaderScrollView extends ScrollView {
	private PullScrollListener listener;
	private float startY = -1;
	private boolean refreshing;

	public ZoomHeaderScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollPullListener(PullScrollListener listener) {
		this.listener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			if (startY < 0 && getScrollY() == 0)
				startY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			if (startY >= 0 && getScrollY() == 0 && ev.getY() - startY > ViewUtil.dpToPx(getContext(), 60)
					&& !refreshing && listener != null) {
				refreshing = true;
				listener.onRefresh();
			}
			startY = -1;
			break;
		default:
			startY = -1;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener == null)
			return;
		listener.onScroll(this, l, t, oldl, oldt);
		if (t == 0)
			listener.onTop(t);
		else if (getChildCount() > 0 && t + getHeight() >= getChildAt(0).getHeight())
			listener.onBottom(t);
	}
}
