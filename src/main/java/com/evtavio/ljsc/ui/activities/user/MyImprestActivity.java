/*
 * Shows the member's balance and usable balance. initData runs from setContentView inside
 * onCreate, posts the getMember request with the saved session id, and shows the waiting dialog.
 * One of the three onHttp callbacks later closes the dialog and either fills the two text views or
 * reports the problem. A click on the detail row opens ImprestDetailActivity, back finishes the
 * screen, and more opens the tab menu.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.BalanceVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;

/**
 * 我的预存款: the balance and usable balance from the getMember answer, and an entry to the
 * prepaid records.
 */
public class MyImprestActivity extends BaseActivityWithMenuAndNet {

	/**
	 * Request code passed to http.post. The callbacks get it back but ignore it, because this
	 * screen sends only this one request.
	 */
	private static final int REQUEST_GET_BALANCE = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_imprest);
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
		case R.id.imprestDetailView:
			startActivity(new Intent(this, ImprestDetailActivity.class));
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.imprest_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.imprestDetailView).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=getMember&sessionid="
				+ Preferences.getAccessToken();
		http.post(url, REQUEST_GET_BALANCE, null);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			// Parsing may throw HiDataException carrying a server error code, handled below. Any
			// other exception, including one while filling the views, only shows its message.
			BalanceVo balance = DataParser.getBalance(content);
			((TextView) findViewById(R.id.balanceTextView)).setText(getString(R.string.imprest_balance, balance.Balance));
			((TextView) findViewById(R.id.usableBalanceTextView))
					.setText(getString(R.string.imprest_usable_balance, balance.UsableBalance()));
		} catch (HiDataException ex) {
			// 107: the session is gone, so the login screen opens as in OpenImprestActivity.
			if (ex.ErrorCode == 107) {
				startActivity(new Intent(this, UserLoginActivity.class));
			} else
				showToast(ex.Message);
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode) {
		closeProgressDlg();
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
		closeProgressDlg();
		showToast(ErrorMsg);
	}
}
