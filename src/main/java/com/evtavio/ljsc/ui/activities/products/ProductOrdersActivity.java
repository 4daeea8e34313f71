/*
 * Chooses the member's order page from AppConfig by the status extra: "1", "2" or "3", with
 * anything else (a missing extra included) meaning all orders. It opens that page in
 * WebViewActivity under the shop_orders title and finishes at once, so no layout of its own is
 * ever shown.
 */
package com.evtavio.ljsc.ui.activities.products;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.entities.AppConfig;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;

/**
 * 我的订单：按状态打开本次登录的订单网页（"1" 待付款，"2" 待发货，"3" 待收货，其他为全部），然后关闭。
 */
public class ProductOrdersActivity extends Activity {
	public static final String INTENT_PARAM_STATUS = "status";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		AppConfig config = ((HiApplication) getApplication()).getAppConfig();
		String status = getIntent().getStringExtra(INTENT_PARAM_STATUS);
		String url;
		// Calling equals on the literal keeps a missing extra from throwing. A null status falls
		// through to the all-orders branch.
		if ("1".equals(status)) {
			url = config.getUserOrder1();
		} else if ("2".equals(status)) {
			url = config.getUserOrder2();
		} else if ("3".equals(status)) {
			url = config.getUserOrder3();
		} else {
			url = config.getUserOrder();
		}
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webTitle", getString(R.string.shop_orders));
		intent.putExtra("webUrl", url);
		startActivity(intent);
		finish();
	}
}
