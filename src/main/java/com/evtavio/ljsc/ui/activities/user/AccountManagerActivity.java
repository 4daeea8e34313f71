/*
 * Shows the stored member's phone and email, replacing either with the account_not_bound text when
 * it is null or empty. Two entries open the profile page and the payment-password page in
 * WebViewActivity, back finishes the screen, and more shows the shared menu.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;

/**
 * 账户管理: the stored member's phone and email, and entries to the profile page (where they are
 * bound) and the payment-password page.
 */
public class AccountManagerActivity extends BaseActivityWithMenu {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_manager);
	}

	@Override
	public void onClick(View v) {
		// Built before the switch so the two web entries can share it. Back and more leave it
		// unused.
		Intent intent = new Intent(this, WebViewActivity.class);
		switch (v.getId()) {
		case R.id.imgBack:
			finish();
			break;
		case R.id.imgMore:
			showMenu(v);
			break;
		case R.id.profileView:
			intent.putExtra("webTitle", getString(R.string.layout_profile_my_profile));
			intent.putExtra("webUrl", app.getAppConfig().getUserProfile());
			startActivity(intent);
			break;
		case R.id.modifyPwdView:
			intent.putExtra("webTitle", getString(R.string.account_modify_pwd));
			intent.putExtra("webUrl", app.getAppConfig().getModifyPwd());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.account_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.profileView).setOnClickListener(this);
		findViewById(R.id.modifyPwdView).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		// Precondition: a member must be stored, because its fields are read directly.
		UserInfoVo user = Preferences.getMemberinfo();
		// TextUtils.isEmpty treats null and "" alike, so either shows this text.
		String notBound = getString(R.string.account_not_bound);
		((TextView) findViewById(R.id.phoneTextView)).setText(getString(R.string.account_phone,
				TextUtils.isEmpty(user.Cellphone) ? notBound : user.Cellphone));
		((TextView) findViewById(R.id.emailTextView)).setText(getString(R.string.account_email,
				TextUtils.isEmpty(user.Email) ? notBound : user.Email));
	}
}
