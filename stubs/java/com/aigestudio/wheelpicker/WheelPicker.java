/*
 * Small working replacement of AigeStudio's WheelPicker: a wheel of strings (each item's
 * toString) turned by the platform's NumberPicker. setData(List) fills it from the first item
 * (null or empty clears it); once the user has turned it and it comes to rest, the listener gets
 * the item and position it settled on.
 */
package com.aigestudio.wheelpicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.List;

public class WheelPicker extends NumberPicker {

	public interface OnItemSelectedListener {
		void onItemSelected(WheelPicker picker, Object data, int position);
	}

	private List<?> data;
	private OnItemSelectedListener listener;
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;
	private boolean changed;

	public WheelPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Items are chosen by turning only, not typed.
		setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
		setData(null);
		// A turn changes the value item by item; the listener hears once the wheel is at rest.
		setOnValueChangedListener((picker, oldVal, newVal) -> {
			changed = true;
			if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
				settle();
		});
		setOnScrollListener((view, state) -> {
			scrollState = state;
			if (state == OnScrollListener.SCROLL_STATE_IDLE && changed)
				settle();
		});
	}

	public void setData(List<?> data) {
		this.data = data;
		String[] names = { "" };
		if (data != null && !data.isEmpty()) {
			names = new String[data.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = String.valueOf(data.get(i));
			}
		}
		// NumberPicker checks the displayed values against the range, so they go after it.
		setDisplayedValues(null);
		setMinValue(0);
		setMaxValue(names.length - 1);
		setDisplayedValues(names);
		setValue(0);
	}

	public void setOnItemSelectedListener(OnItemSelectedListener listener) {
		this.listener = listener;
	}

	private void settle() {
		changed = false;
		if (listener != null && data != null && !data.isEmpty())
			listener.onItemSelected(this, data.get(getValue()), getValue());
	}
}
