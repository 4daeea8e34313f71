/*
 * Converts dp to rounded pixels: 3 dp at density 1.5 gives (int)(4.5 + 0.5) = 5.
 */
package com.evtavio.ljsc.utils;

import android.content.Context;

public class ViewUtil {
	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
