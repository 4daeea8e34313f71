/*
 * Base of the main screen's tabs. onAttach keeps the host context and the application, which the
 * waiting dialog and toasts use. onShow does nothing here, and a tab may override it.
 */
package com.evtavio.ljsc.ui.comm;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;

/**
 * Base of MainActivity's tabs. MainActivity calls onShow when a tab is shown again.
 */
public class BaseFragMent extends Fragment {
	protected Context mContext;
	protected HiApplication app;
	private ProgressDialog progressDlg;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		app = (HiApplication) context.getApplicationContext();
	}

	public void onShow() {
	}

	protected void showProgressDlg() {
		if (progressDlg == null) {
			// Built from mContext, so onAttach must have run first. It is created once and is not
			// cancelable, so it stays until closeProgressDlg.
			progressDlg = new ProgressDialog(mContext);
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
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}
}
