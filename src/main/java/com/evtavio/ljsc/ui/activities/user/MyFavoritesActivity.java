/*
 * Starts WebViewActivity with the favorites_title and the favorites address from the application's
 * AppConfig, then finishes before setting any layout, so back from the web page skips this screen.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;

/**
 * 我的收藏: opens the session's favorites page in the web screen and closes itself.
 */
public class MyFavoritesActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("webTitle", getString(R.string.favorites_title));
		intent.putExtra("webUrl", ((HiApplication) getApplication()).getAppConfig().getUserFavorites());
		startActivity(intent);
		finish();
	}
}
