/*
 * Shows the about screen with its title, a back button that closes it and a more button that opens
 * the shared menu, then reads this package's own versionName and formats it into the about_version
 * text.
 */
package com.evtavio.ljsc.ui.activities.more;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;

/**
 * 关于我们: the app's name and its versionName.
 */
public class AboutActivity extends BaseActivityWithMenu {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgMore:
			showMenu(v);
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.about_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		try {
			// Flag 0 requests no extra package details, since only versionName is read.
			// NameNotFoundException is a checked exception, so the catch is required. When it is
			// thrown, the version line keeps its layout text.
			String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			((TextView) findViewById(R.id.versionTextView)).setText(getString(R.string.about_version, version));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
