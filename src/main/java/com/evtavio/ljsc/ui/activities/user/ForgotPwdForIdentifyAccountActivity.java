/*
 * Runs a three-request flow against the shop server. The send-code button first asks ExistUsername
 * by GET, and only a true answer triggers the SendResetCode POST. The reset button validates the
 * fields locally, then posts ResetPassword with the name, code and new password. All replies
 * arrive in onHttpSuccess and are told apart by request code: the existence check parses as a
 * boolean, and the other two parse as an OperationResultVo whose message is toasted.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.OperationResultVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回密码: checks that the named account exists, has the shop server send it a reset code, then
 * resets the password with that code. Empty or mismatched fields are marked with setError.
 */
public class ForgotPwdForIdentifyAccountActivity extends BaseActivityWithMenuAndNet {

	/**
	 * Only this code is tested by name in onHttpSuccess. Any other request code is read as an
	 * operation result.
	 */
	private static final int REQUEST_EXIST_USER_NAME = 1000;
	private static final int REQUEST_SEND_RESET_CODE = 1001;
	private static final int REQUEST_RESET_PASSWORD = 1002;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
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
		case R.id.sendCodeButton:
			checkUserName();
			break;
		case R.id.resetButton:
			resetPassword();
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.forgot_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.sendCodeButton).setOnClickListener(this);
		findViewById(R.id.resetButton).setOnClickListener(this);
	}

	@Override
	protected void initData() {
	}

	private EditText field(int id) {
		return (EditText) findViewById(id);
	}

	/**
	 * Trimmed, so a field of spaces counts as empty and padded input is sent without its outer
	 * spaces.
	 */
	private String text(int id) {
		return field(id).getText().toString().trim();
	}

	private void checkUserName() {
		if (text(R.id.etUserName).isEmpty()) {
			field(R.id.etUserName).setError(getString(R.string.code_user_login_name_error));
		} else {
			http.get(app.getAppConfig().RestfulServer + "/Handler/MemberHandler.ashx?action=ExistUsername&username="
					+ text(R.id.etUserName), REQUEST_EXIST_USER_NAME, -1);
			showProgressDlg();
		}
	}

	private void sendResetCode() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("userName", text(R.id.etUserName));
		http.post(app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=SendResetCode",
				REQUEST_SEND_RESET_CODE, params);
		// Reopens the progress dialog for the second request, after onHttpSuccess closed it for
		// the first.
		showProgressDlg();
	}

	private void resetPassword() {
		// Checks stop at the first failing field, in this order: name, code, password, repeat.
		// Each failure marks only that field and sends nothing.
		if (text(R.id.etUserName).isEmpty()) {
			field(R.id.etUserName).setError(getString(R.string.code_user_login_name_error));
		} else if (text(R.id.etVerifyCode).isEmpty()) {
			field(R.id.etVerifyCode).setError(getString(R.string.code_user_login_verify_code_error));
		} else if (text(R.id.etPassWord).isEmpty()) {
			field(R.id.etPassWord).setError(getString(R.string.code_user_login_pwd_error));
		} else if (!text(R.id.etPassWord).equals(text(R.id.etPassWordAgain))) {
			// Both passwords are compared after trimming, so "abc " and "abc" match.
			field(R.id.etPassWordAgain).setError(getString(R.string.code_user_login_pwd_error1));
		} else {
			Map<String, String> params = new HashMap<String, String>();
			params.put("userName", text(R.id.etUserName));
			params.put("verifyCode", text(R.id.etVerifyCode));
			params.put("password", text(R.id.etPassWord));
			http.post(app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=ResetPassword",
					REQUEST_RESET_PASSWORD, params);
			showProgressDlg();
		}
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			if (RequestCode == REQUEST_EXIST_USER_NAME) {
				// False means there is no such account: the error goes on the name field and no
				// code is sent.
				if (DataParser.getExistUserNameResult(content))
					sendResetCode();
				else
					field(R.id.etUserName).setError(getString(R.string.forgot_user_not_exist));
			} else {
				// Handles both the SendResetCode and ResetPassword replies. The message is toasted
				// whether or not Success is set.
				OperationResultVo result = DataParser.getOperationResult(content);
				showToast(result.Message);
				// A successful SendResetCode leaves the form open so the code can be typed in.
				if (RequestCode == REQUEST_RESET_PASSWORD && result.Success)
					finish();
			}
		} catch (HiDataException ex) {
			// Failures that DataParser reports as HiDataException carry their own message for the
			// toast.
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
