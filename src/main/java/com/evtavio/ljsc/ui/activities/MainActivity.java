/*
 * Hosts four bottom-tab fragments: it switches between them with fragment transactions and swaps
 * each tab button between its normal and selected image. It also handles the double-press back
 * exit and keeps the JPush alias and tags in step with the stored member, retrying timeouts
 * through a Handler. It subscribes to EventBus for cert-count and login changes, which drive a
 * badge, and listens for push-message broadcasts. onCreate must call initViews before initData,
 * because initData reads the badge view. A tab requested through preChangeTabs is applied on the
 * next onResume.
 */
package com.evtavio.ljsc.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.ExitApplication;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.CertChangeEvent;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.comm.BaseFragMent;
import com.evtavio.ljsc.utils.AppUtils;
import com.evtavio.ljsc.widgets.BadgeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedHashSet;
import java.util.Set;

@SuppressLint("NewApi")
public class MainActivity extends FragmentActivity implements View.OnClickListener {
	public static final String INTENT_INIT_TAB = "init_tab";
	/**
	 * Fragment tags indexed by tab number, used both to find existing fragments and to tag newly
	 * added ones. The order must match tabButtons and the switch in changeTabs.
	 */
	private static final String[] ACTIVITYS = {
			"page1",
			"page2",
			"page3",
			"page4"
	};
	
	// for JPush
	public static final String TAG = "Main";
	/**
	 * The only action MessageReceiver accepts; it reads KEY_MESSAGE and KEY_EXTRAS from the
	 * matching intent.
	 */
	public static final String MESSAGE_RECEIVED_ACTION = "com.evtavio.ljsc.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";

	/**
	 * Static, so other classes can check it; it is true only between onResume and onPause.
	 */
	public static boolean isForeground = false;

	/**
	 * Fragment found or created by the most recent changeTabs call.
	 */
	private BaseFragMent mFragment;
	/**
	 * Created in initData; showProgressDlg dereferences it without checking, so it must not be
	 * called before then.
	 */
	protected ProgressDialog progressDialog = null;

	// 底部认证提示数量
	private BadgeView certCountBadgeView;

	private EventBus eventBus;

	/**
	 * -1 means no tab has been shown yet, which makes the first onResume open tab 0.
	 */
	private int currentTabIndex = -1;
	/**
	 * 0 means no back press is waiting for a second one.
	 */
	private long lastClickTime = 0;
	/**
	 * -1 means no tab switch is pending for onResume.
	 */
	private int preChangeIndex = -1;

	// 图片和按钮
	private int[] tabImageRes;
	/**
	 * View ids of the four tab buttons, indexed like ACTIVITYS.
	 */
	private int[] tabButtons;

	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private MessageReceiver mMessageReceiver;
	/**
	 * Must be assigned before any permission request returns, since onRequestPermissionsResult
	 * forwards to it directly.
	 */
	public ActivityCompat.OnRequestPermissionsResultCallback onRequestPermissionsResultCallback;

	// 重新设置别名和标签的消息
	public static final int MSG_SEND_PUSH_ALIAS_AND_TAG = 1001;
	// tag alias callback
	public final TagAliasCallback mAliasTagCallback = new TagAliasCallback() {

		// Code 0 is success and code 6002 is a timeout; every other code is only logged.
		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
			case 0:
				logs = "Set tag and alias success";
				Log.i(TAG, logs);
				break;
			case 6002:
				logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
				Log.i(TAG, logs);
				if (AppUtils.isConnected(getApplicationContext())) {
					// Retries after 30000 ms, and only while a network is connected. If the retry
					// times out again, another one is scheduled, so it repeats while connectivity
					// lasts.
					msgHandler.sendMessageDelayed(
							msgHandler.obtainMessage(MSG_SEND_PUSH_ALIAS_AND_TAG),
							1000 * 30);
				}
				break;
			default:
				logs = "Failed with errorCode = " + code;
				Log.i(TAG, logs);
			}

		}
	};

	/**
	 * Bound to the looper of the thread that constructs the activity; it turns the delayed retry
	 * message into a setAliasAndTag call.
	 */
	private final Handler msgHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_SEND_PUSH_ALIAS_AND_TAG:
				setAliasAndTag();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or Android throws when the window feature is requested.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.activity_main);
		initViews();
		initData();
		
		// Registered last, so broadcasts only arrive once the views and data are ready.
		registerMessageReceiver();//注册广播接收者
		
	}

	/**
	 * The four buttons route to onClick; the badge stays hidden until a positive count is known.
	 */
	protected void initViews() {
		findViewById(R.id.index_nav_btn_01).setOnClickListener(this);
		findViewById(R.id.index_nav_btn_02).setOnClickListener(this);
		findViewById(R.id.index_nav_btn_03).setOnClickListener(this);
		findViewById(R.id.index_nav_btn_04).setOnClickListener(this);

		certCountBadgeView = (BadgeView) findViewById(R.id.certProductCountTextView);
		certCountBadgeView.setVisibility(View.INVISIBLE);

	}

	protected void initData() {
		// Pushes the stored member's alias and tag as soon as the activity starts.
		setAliasAndTag();
		eventBus = EventBus.getDefault();
		// From here on, the onEvent methods receive posted events until onDestroy unregisters.
		eventBus.register(this);

		progressDialog = new ProgressDialog(MainActivity.this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle(getString(R.string.dialog_title_waitting));
		progressDialog.setMessage(getString(R.string.dialog_content_waitting));
		progressDialog.setIndeterminate(false);
		// Non-cancelable, so back cannot dismiss it; only closeProgressDlg can.
		progressDialog.setCancelable(false);

		((HiApplication) getApplication()).setMain(this);

		// Eight entries: normal images at indexes 0–3 and selected images at index + 4. For tab 2,
		// the normal image is entry 2 and the selected one is entry 6.
		tabImageRes = new int[8];

		tabImageRes[0] = R.drawable.btn_index_01;
		tabImageRes[1] = R.drawable.btn_index_02;
		tabImageRes[2] = R.drawable.btn_index_03;
		tabImageRes[3] = R.drawable.btn_index_04;

		// tabImageRes.length / 2 is 4, the offset changeTabs also uses.
		tabImageRes[tabImageRes.length / 2 + 0] = R.drawable.btn_index_01_d;
		tabImageRes[tabImageRes.length / 2 + 1] = R.drawable.btn_index_02_d;
		tabImageRes[tabImageRes.length / 2 + 2] = R.drawable.btn_index_03_d;
		tabImageRes[tabImageRes.length / 2 + 3] = R.drawable.btn_index_04_d;

		tabButtons = new int[4];

		tabButtons[0] = R.id.index_nav_btn_01;
		tabButtons[1] = R.id.index_nav_btn_02;
		tabButtons[2] = R.id.index_nav_btn_03;
		tabButtons[3] = R.id.index_nav_btn_04;
		
		
		// The badge shows at startup only when the stored token is valid and the stored count is
		// above zero.
		if (AppUtils.IsValidAccessToken()
				&& Preferences.getCertCount() > 0) {
			certCountBadgeView.setVisibility(View.VISIBLE);
			certCountBadgeView.setText("" + Preferences.getCertCount());
		}
	}

	protected synchronized void showProgressDlg() {
		// Showing it only when hidden keeps repeated calls from stacking dialogs.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	protected synchronized void closeProgressDlg() {

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		boolean ret = false;
		// Only the back key's ACTION_DOWN is consumed and sent to exit(); all other events go
		// through the normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {

			exit();
			ret = true;
		} else {
			ret = super.dispatchKeyEvent(event);
		}

		return ret;
	}

	/**
	 * Two presses within 2000 ms exit. A later second press shows the toast again and starts a
	 * new window.
	 */
	private void exit() {
		long currentTime = System.currentTimeMillis();
		if (lastClickTime == 0) {
			lastClickTime = currentTime;
			Toast.makeText(MainActivity.this, "再按一次返回键退出亮基云商",
					Toast.LENGTH_SHORT).show();
		} else {

			// For example, a first press at 1000 ms and a second at 2500 ms differ by 1500 and
			// exit; a second press at 4000 ms differs by 3000 and restarts the window at 4000.
			if ((currentTime - lastClickTime) < 2000) {
				finish();
				ExitApplication.getInstance().exit();
				// Reset so a later back press starts over with the toast.
				lastClickTime = 0;
			} else {
				lastClickTime = currentTime;
				Toast.makeText(MainActivity.this, "再按一次返回键退出亮基云商",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Lets other code pick a tab before this activity resumes; onResume applies it once and clears
	 * it.
	 */
	public void preChangeTabs(int index) {
		preChangeIndex = index;
	}

	/**
	 * index must be 0–3, otherwise ACTIVITYS[index] throws. Calling it with the current index does
	 * nothing. The fragment is looked up by tag first so that a tab's fragment is created only
	 * once.
	 */
	public void changeTabs(int index) {

		String mTag = ACTIVITYS[index];
		mFragment = (BaseFragMent) getSupportFragmentManager().findFragmentByTag(mTag);

		if (index != currentTabIndex) {

			// Skipped on the first call, when no previous tab exists to restore to its normal
			// image.
			if (currentTabIndex >= 0) {
				ImageView img = ((ImageView) this
						.findViewById(tabButtons[currentTabIndex]));
				img.setImageResource(tabImageRes[currentTabIndex]);
				img.invalidate();
			}

			ImageView img = ((ImageView) this.findViewById(tabButtons[index]));
			// The selected image sits half the array further on; for tab 1 that is entry 5.
			img.setImageResource(tabImageRes[index + (tabImageRes.length / 2)]);
			img.invalidate();

			currentTabIndex = index;

			// First visit to this tab: create its fragment, hide any other tabs' fragments and add
			// the new one under its tag, so that later calls find it.
			if (mFragment == null) {
				switch (index) {
				case 0:
					mFragment = new TabHomeFragMent();
					break;
				case 1:
					mFragment = new TabCategoryFragMent();
					break;
				case 2:
					mFragment = new TabCertFragMent();
					break;
				case 3:
					mFragment = new TabUserCenterFragMent();
					break;
				}
				if (mFragment != null) {
					FragmentTransaction ft = getSupportFragmentManager()
							.beginTransaction();

					for (int i = 0, count = ACTIVITYS.length; i < count; i++) {

						if (i != index) {
							BaseFragMent ment = (BaseFragMent) getSupportFragmentManager()
									.findFragmentByTag(ACTIVITYS[i]);

							if (ment != null) {
								ft.hide(ment);
							}
						}
					}
					// Adds the fragment to the R.id.fragments container under ACTIVITYS[index],
					// the tag that the lookup above relies on.
					ft.add(R.id.fragments, mFragment, ACTIVITYS[index]);
					// commit() only schedules the transaction; it executes later on the main
					// thread.
					ft.commit();
				}

			} else {

				// Revisit: hide the other tabs, show the stored fragment, then call onShow. A
				// newly added fragment does not get onShow.
				FragmentTransaction ft = getSupportFragmentManager()
						.beginTransaction();
				for (int i = 0, count = ACTIVITYS.length; i < count; i++) {
					if (i != index) {
						BaseFragMent ment = (BaseFragMent) getSupportFragmentManager()
								.findFragmentByTag(ACTIVITYS[i]);
						if (ment != null) {
							ft.hide(ment);
						}
					}
				}
				ft.show(mFragment);
				ft.commit();
				// Runs right after commit is scheduled, so it runs before the show has actually
				// executed.
				mFragment.onShow();
			}
		}
	}
	
	private void goLogin() {
		String token = Preferences.getAccessToken();
		if (token.isEmpty())
		{
			Intent intent = new Intent(this, UserLoginActivity.class);
			this.startActivity(intent);
		}
		
	}

	@Override
	public void onClick(View v) {
		// Maps the four button ids to tabs 0–3; clicks on other views are ignored.
		switch (v.getId()) {
		case R.id.index_nav_btn_01:
			changeTabs(0);
			break;
		case R.id.index_nav_btn_02:
			changeTabs(1);
			break;

		case R.id.index_nav_btn_03:
			changeTabs(2);
			break;

		case R.id.index_nav_btn_04:
			changeTabs(3);
			break;
		}
	}

	/**
	 * 清除WebView缓存,可清掉cookie
	 */
	public void clearWebCookies() {
		// createInstance must run before CookieSyncManager.getInstance(), which throws otherwise.
		CookieSyncManager.createInstance(getApplicationContext());
		CookieManager cookieManager = CookieManager.getInstance();

		// Session cookies are removed first, then every stored cookie; sync() then flushes the
		// change.
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();

		CookieSyncManager.getInstance().sync();
	}

	@Override
	protected void onResume() {
		
		isForeground = true;

		// A pending tab request takes priority over the default; otherwise tab 0 is shown only on
		// the first resume.
		if (preChangeIndex >= 0 && preChangeIndex != currentTabIndex) {
			changeTabs(preChangeIndex);
			preChangeIndex = -1;
		} else if (currentTabIndex < 0)
			changeTabs(0);
		
		super.onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Makes later getIntent() calls return this intent instead of the one that launched the
		// activity.
		setIntent(intent);
	}

	/**
	 * Delivered on the thread that posted the event, so the event must be posted from the main
	 * thread, because this updates a view. A count of zero or less hides the badge.
	 */
	public void onEvent(CertChangeEvent event) {

		if (event.getCount() > 0) {
			certCountBadgeView.setVisibility(View.VISIBLE);
			certCountBadgeView.setText("" + event.getCount());
		} else {
			certCountBadgeView.setVisibility(View.INVISIBLE);
		}
	}

	public void onEvent(LoginStatusChangedEvent event) {
		// 设置标签和别名
		setAliasAndTag();
		// This unboxes the Boolean, so an event built with a null login state throws here.
		if (event.IsLogined()) {

			// 更新 认证 数量
			if (Preferences.getCertCount() > 0) {
				certCountBadgeView.setVisibility(View.VISIBLE);
				certCountBadgeView.setText("" + Preferences.getCertCount());
			}
		} else {
			certCountBadgeView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Undoes the receiver and EventBus registrations made in onCreate.
		unregisterReceiver(mMessageReceiver);
		eventBus.unregister(this);
		super.onDestroy();
	}
	
	/**
	 * Builds the text "message : <m>\n" and appends an extras line only when extras are not blank.
	 * For example, message "hi" with extras null gives "message : hi\n".
	 */
	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				if (!isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				setCostomMsg(showMsg.toString());
			}
		}
	}
	/**
	 * Returns true for null, empty or whitespace-only text; for example, "  " counts as empty.
	 */
	public static boolean isEmpty(String s) {
		if (null == s)
			return true;
		if (s.length() == 0)
			return true;
		if (s.trim().length() == 0)
			return true;
		return false;
	}
	
	private void setCostomMsg(String msg){
	}
	
	/**
	 * 设置标签与别名
	 */
	public void setAliasAndTag() {
		// Set alias and tags
		UserInfoVo user = Preferences.getMemberinfo();
		// The tag is GradeId turned into text, so a null GradeId becomes the tag "null".
		Set<String> tagSet = new LinkedHashSet<String>();
		if (user != null) {
			tagSet.add("" + user.GradeId);
			JPushInterface.setAliasAndTags(getApplicationContext(),
					user.UID, tagSet, mAliasTagCallback);
		} else {
			// With no stored member, JPush receives an empty alias and an empty tag set, which
			// clears the earlier values.
			JPushInterface.setAliasAndTags(getApplicationContext(), "",
					tagSet, mAliasTagCallback);
		}
	}

	/*
	 * 注册广播接收者
	 */
	public void registerMessageReceiver() {
		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// Priority 1000; it only affects ordering when the broadcast is sent as an ordered
		// broadcast.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		// Registered at runtime, so messages arrive only between onCreate and onDestroy.
		registerReceiver(mMessageReceiver, filter);
	}
	
	 @Override
	 public  void  onRequestPermissionsResult( int  requestCode, @NonNull String[] permissions, @NonNull  int  []  grantResults ){
		 // Permission results for this activity are all handled by the assigned callback.
		 onRequestPermissionsResultCallback.onRequestPermissionsResult(requestCode, permissions, grantResults);
	 }
}
