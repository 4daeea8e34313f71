/*
 * Stand-in for Meiqia's customer-service SDK: builds the Intent that opens MQConversationActivity
 * with the client info and the customized id.
 */
package com.meiqia.meiqiasdk.util;

import android.content.Context;
import android.content.Intent;

import com.meiqia.meiqiasdk.activity.MQConversationActivity;

import java.util.HashMap;

public class MQIntentBuilder {

	private final Intent intent;

	public MQIntentBuilder(Context context) {
		intent = new Intent(context, MQConversationActivity.class);
	}

	public MQIntentBuilder setClientInfo(HashMap<String, String> clientInfo) {
		intent.putExtra(MQConversationActivity.EXTRA_CLIENT_INFO, clientInfo);
		return this;
	}

	public MQIntentBuilder setCustomizedId(String customizedId) {
		intent.putExtra(MQConversationActivity.EXTRA_CUSTOMIZED_ID, customizedId);
		return this;
	}

	public Intent build() {
		return intent;
	}
}
