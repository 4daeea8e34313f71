package com.evtavio.ljsc.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.events.ReceiveMessageEvent;
import com.evtavio.ljsc.ui.activities.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

import cn.jpush.android.api.JPushInterface;
import de.greenrobot.event.EventBus;

/**
 * Takes the messages and notifications the push service broadcasts: stores each one as an unread
 * tMessage, tells the member tab's bell through ReceiveMessageEvent and, while MainActivity is in
 * front, hands it on as MESSAGE_RECEIVED_ACTION.
 */
public class JPushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String title;
		String message;
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			title = intent.getStringExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE);
			message = intent.getStringExtra(JPushInterface.EXTRA_ALERT);
		} else {
			title = intent.getStringExtra(JPushInterface.EXTRA_TITLE);
			message = intent.getStringExtra(JPushInterface.EXTRA_MESSAGE);
		}
		String extras = intent.getStringExtra(JPushInterface.EXTRA_EXTRA);

		tMessage msg = new tMessage();
		msg.title = title;
		msg.content = message;
		// tMessage reads its type and link from this JSON, so a message without extras keeps "{}".
		msg.extraData = MainActivity.isEmpty(extras) ? "{}" : extras;
		msg.createdAt = new Date();
		msg.status = 0;
		msg.userId = getUserId(msg.extraData);
		msg.messageType = msg.getType();
		msg.save();

		EventBus.getDefault().post(new ReceiveMessageEvent());

		if (MainActivity.isForeground) {
			Intent msgIntent = new Intent(MainActivity.MESSAGE_RECEIVED_ACTION);
			msgIntent.setPackage(context.getPackageName());
			msgIntent.putExtra(MainActivity.KEY_TITLE, title);
			msgIntent.putExtra(MainActivity.KEY_MESSAGE, message);
			msgIntent.putExtra(MainActivity.KEY_EXTRAS, extras);
			context.sendBroadcast(msgIntent);
		}
	}

	/**
	 * The member UID the extras name under "userid" or "userId"; 0 (everyone) when neither is there.
	 */
	private static int getUserId(String extras) {
		try {
			JSONObject json = new JSONObject(extras);
			return json.has("userid") ? json.optInt("userid") : json.optInt("userId");
		} catch (JSONException e) {
			return 0;
		}
	}
}
