/*
 * Lets the user open a prepaid balance by choosing a password: the two entries are checked on the
 * device, then sent with the session ID to the AdvanceOpen action. A successful reply opens
 * MyImprestActivity, returns RESULT_OK to the caller and closes this screen.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.Map;

public class OpenImprestActivity extends BaseActivityWithMenuAndNet
{

	/**
	 * Request code for the AdvanceOpen post; the reply handlers here do not check it.
	 */
	private static int REQUEST_SET_PWD = 100;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_open_imprest);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.imgBack:
				finish();
				break;
			case R.id.imgMore:
				showMenu(v);
				break;
			case R.id.btnLogin:
				setPwd();
				break;
			default:
				break;
		}
	}

	private void setPwd()
	{
		// The keyboard is hidden before validation so any error shown on a field is not covered.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// 隐藏软键盘
		imm.hideSoftInputFromWindow(
				((EditText) findViewById(R.id.passWordEditText))
						.getWindowToken(), 0);

		// Both entries are trimmed, so "  abc123 " counts as the six characters "abc123".
		String strPwd = ((EditText) findViewById(R.id.passWordEditText))
				.getText().toString().trim();
		String strPwdAgain = ((EditText) findViewById(R.id.passWordAgainEditText))
				.getText().toString().trim();

		// Only the first check that fails sets an error, and no request is sent until all of them
		// pass.
		if (strPwd.isEmpty())
		{
			((EditText) findViewById(R.id.passWordEditText))
					.setError(getString(R.string.code_user_login_pwd_error));
		} else if (strPwd.length() < 6)
		{
			((EditText) findViewById(R.id.passWordEditText)).setError("密码长度必须大于6位");
		} else if (!strPwd.equals(strPwdAgain))
		{
			((EditText) findViewById(R.id.passWordAgainEditText))
					.setError(getString(R.string.code_user_login_pwd_error1));
		} else
		{
			String url = app.getAppConfig().RestfulServer
					+ "/AppShop/AppShopHandler.ashx?action=AdvanceOpen";
			Map<String, String> params = new HashMap<String, String>();
			params.put("SessionID", Preferences.getAccessToken());
			// The password goes with the session ID as form parameters of the post.
			params.put("password", strPwd);
			http.post(url, REQUEST_SET_PWD, params);
			showProgressDlg();
		}
	}

	@Override
	protected void initViews()
	{
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
	}

	/**
	 * Nothing loads on start; the only request is made when the button is pressed.
	 */
	@Override
	protected void initData()
	{

	}

	private void getData()
	{
		String url = app.getAppConfig().RestfulServer
				+ "/AppShop/AppShopHandler.ashx?action=AdvanceOpen";
		Map<String, String> params = new HashMap<String, String>();
		params.put("SessionID", Preferences.getAccessToken());
		http.post(url, REQUEST_SET_PWD, params);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content)
	{
		try
		{
			closeProgressDlg();
			boolean result = DataParser.getAdvanceOpenResult(content);
			// A false result only closes the progress dialog and leaves the screen open for
			// another try.
			if (result)
			{

				Intent intent = new Intent(this, MyImprestActivity.class);
				startActivity(intent);
				setResult(RESULT_OK);
				finish();
			}
		} catch (HiDataException ex)
		{
			// Error code 107 opens the login screen without finishing this one; other parse errors
			// show their message.
			if (ex.ErrorCode == 107)
			{
				Intent intent = new Intent(this, UserLoginActivity.class);
				startActivity(intent);
			} else
				showToast(ex.Message);

		} catch (Exception ex)
		{
			showToast(ex.getMessage());
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode)
	{
		closeProgressDlg();
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg)
	{
		closeProgressDlg();
		showToast(ErrorMsg);
	}

}
