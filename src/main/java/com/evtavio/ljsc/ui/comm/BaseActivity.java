/*
 * Base of the app's screens. onCreate keeps the context and the application object, and the
 * overridden setContentView then runs initViews and initData, so both see those fields and the
 * inflated layout. It also holds one shared waiting dialog and short toasts.
 */
package com.evtavio.ljsc.ui.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;

/**
 * Subclasses call setContentView after super.onCreate; the base then calls initViews and
 * initData.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	protected Context mContext;
	protected HiApplication app;
	private ProgressDialog progressDlg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		app = (HiApplication) getApplication();
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Views must exist before initData, which may fill them or start requests.
		initViews();
		initData();
	}

	protected abstract void initViews();

	protected abstract void initData();

	protected void showProgressDlg() {
		// Built on first use and reused. It is not cancelable, so it stays up until
		// closeProgressDlg, which does nothing when the dialog was never shown.
		if (progressDlg == null) {
			progressDlg = new ProgressDialog(this);
			progressDlg.setMessage(getString(R.string.dialog_content_waitting));
			progressDlg.setCancelable(false);
		}
		progressDlg.show();
	}

	protected void closeProgressDlg() {
		if (progressDlg != null)
			progressDlg.dismiss();
	}

	protected void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
