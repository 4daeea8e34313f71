package com.evtavio.ljsc.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A count shown over a tab button; its look comes from the layout.
 */
public class BadgeView extends TextView {
	public BadgeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
