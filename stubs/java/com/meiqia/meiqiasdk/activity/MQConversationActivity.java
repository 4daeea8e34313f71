/*
 * Stand-in for Meiqia's customer-service SDK: instead of a chat, a plain screen saying the
 * service is not connected and whom the chat is for (the customized id, else the client info's
 * "name", else the "clientId" extra).
 */
package com.meiqia.meiqiasdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.util.Map;

public class MQConversationActivity extends Activity {

	public static final String EXTRA_CLIENT_INFO = "clientInfo";
	public static final String EXTRA_CUSTOMIZED_ID = "customizedId";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String client = intent.getStringExtra(EXTRA_CUSTOMIZED_ID);
		Map<?, ?> info = (Map<?, ?>) intent.getSerializableExtra(EXTRA_CLIENT_INFO);
		if (client == null && info != null)
			client = (String) info.get("name");
		if (client == null)
			client = intent.getStringExtra("clientId");

		TextView text = new TextView(this);
		text.setGravity(Gravity.CENTER);
		text.setText("在线客服未接入\n客户：" + (client == null ? "游客" : client));
		setContentView(text);
	}
}
