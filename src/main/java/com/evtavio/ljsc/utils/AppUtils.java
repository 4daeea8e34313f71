package com.evtavio.ljsc.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.content.ContextCompat;

import com.evtavio.ljsc.app.Preferences;

public class AppUtils {
	/**
	 * The access token of a guest (nobody logged in).
	 */
	public static final String DEFAULT_ACCESS_TOKEN = "";

	public static boolean IsValidAccessToken() {
		return !DEFAULT_ACCESS_TOKEN.equals(Preferences.getAccessToken());
	}

	/**
	 * The display size in pixels; x is the width.
	 */
	public static Point getScreenWidth(Activity activity) {
		Point size = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(size);
		return size;
	}

	public static boolean isConnected(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Whether the permission is granted; the caller requests it when not.
	 */
	public static boolean checkPermissionGranted(String permission, Activity activity) {
		return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
	}
}
