/*
 * Stand-in for JPush's Android SDK (there is no push service here): setAliasAndTags answers its
 * callback with code 0 and the alias and tags it was given, on the main thread. A message reaches
 * the app as a broadcast to its package (category: the package name) with ACTION_MESSAGE_RECEIVED
 * (EXTRA_TITLE, EXTRA_MESSAGE, EXTRA_EXTRA) or ACTION_NOTIFICATION_RECEIVED
 * (EXTRA_NOTIFICATION_TITLE, EXTRA_ALERT, EXTRA_EXTRA); EXTRA_EXTRA is a JSON object as a string.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {

	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";

	public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_TITLE";
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

	public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
			final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(() -> callback.gotResult(0, alias, tags));
	}
}
