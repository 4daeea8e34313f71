/*
 * Draws a 270-degree arc inset by the stroke width. While spinning, each draw moves the start
 * angle 10 degrees and asks for another draw about 16 ms later. start() begins this loop, and
 * stop() ends it at the next frame.
 */
package com.evtavio.ljsc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.evtavio.ljsc.utils.ViewUtil;

/**
 * A loading spinner: an arc that turns between start() and stop().
 */
public class WhorlView extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private boolean spinning;
	private int angle;

	public WhorlView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(ViewUtil.dpToPx(context, 3));
		paint.setColor(0xFFFF6600);
	}

	public void start() {
		spinning = true;
		invalidate();
	}

	public void stop() {
		spinning = false;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the full stroke width keeps the stroke, which straddles the oval's edge,
		// inside the view.
		float inset = paint.getStrokeWidth();
		oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(oval, angle, 270, false, paint);
		if (spinning) {
			// Wraps within 0 to 359: 350 becomes 0 on the next frame.
			angle = (angle + 10) % 360;
			postInvalidateDelayed(16);
		}
	}
}
