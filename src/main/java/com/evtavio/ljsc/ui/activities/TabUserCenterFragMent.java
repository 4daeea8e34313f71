/*
 * Renders the member-center tab, showing a signed-in member's name, grade, points, order counts,
 * coupon, prize, balance and group figures, or guest placeholders when no valid access token
 * exists. Loading is a chain of three POSTs through one HttpUtil, and one shared listener
 * dispatches each reply by request code. The member reply stores the parsed record in data and
 * starts the partnership lookup. That reply saves its status and starts the return-wallet lookup,
 * and only the third reply paints the screen. A single click listener routes each tile to a native
 * screen or to WebViewActivity with a title and URL, gated on a valid token, while EventBus
 * delivers login and message events and a Handler pulses, then slides, the gift icon.
 */
package com.evtavio.ljsc.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.entities.UserInfoExtraVo;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.events.ReceiveMessageEvent;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.group.MygroupListActivity;
import com.evtavio.ljsc.ui.activities.more.AboutActivity;
import com.evtavio.ljsc.ui.activities.more.HiMessageActivity;
import com.evtavio.ljsc.ui.activities.more.LotteryActivity;
import com.evtavio.ljsc.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ljsc.ui.activities.user.AccountManagerActivity;
import com.evtavio.ljsc.ui.activities.user.MyFavoritesActivity;
import com.evtavio.ljsc.ui.activities.user.MyImprestActivity;
import com.evtavio.ljsc.ui.activities.user.MyPointsActivity;
import com.evtavio.ljsc.ui.activities.user.OpenImprestActivity;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseFragMent;
import com.evtavio.ljsc.utils.AppUtils;
import com.evtavio.ljsc.utils.HttpUtil;
import com.evtavio.ljsc.widgets.PullScrollListener;
import com.evtavio.ljsc.widgets.WhorlView;
import com.evtavio.ljsc.widgets.ZoomHeaderScrollView;
import com.evtavio.ljsc.widgets.roundedImageView.RoundedImageView;
import com.meiqia.core.MQManager;
import com.meiqia.core.callback.OnClientInfoCallback;
import com.meiqia.meiqiasdk.activity.MQConversationActivity;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
@SuppressWarnings("deprecation")
public class TabUserCenterFragMent extends BaseFragMent {

	/**
	 * Count badges and summary labels are filled from the member record when the third reply
	 * arrives, and showGuest resets them when the user is signed out.
	 */
	private TextView userNameTextView, gradeTextView, pointsTextView, waitForCommentCountTextView,
			waitForSendCountTextView, waitForFinishedCountTextView, userCouponsCountTextView, userImprestTextView,
			myPrizeCountTextView;
	private RoundedImageView userPicture;
	private Button exitButton;
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Member record from the last successful fetch, null until the first reply parses. Some click
	 * handlers check it before reading UID, Points or IsOpenBalance. The partnership and
	 * return-wallet requests read its UID, so they are issued only from the reply that assigns it.
	 */
	private UserInfoExtraVo data = null;
	public final static String TAG = "userprofile";
	private View lyLoading, partnershipRuleView, shareProductView,partnershipRetreatListView, partnershipProfitView, returnWalletProfitView;
	private WhorlView whorlView;
	private ImageLoader imageLoader;
	/**
	 * Set once the full chain has painted, and cleared on logout or when the session is lost.
	 * onShow skips a refetch while it is true and the name label no longer shows the login prompt.
	 */
	private boolean isLoaded = false;
	/**
	 * Copied from the latest login-state event. When true, the next painted profile shows a
	 * one-time dialog about coupons granted on registration, and then it is reset.
	 */
	private boolean isRegister = false;
	private ZoomHeaderScrollView scrollView;
	/**
	 * 1000 and 102 are startActivityForResult codes checked in onActivityResult. 100, 103, 104 and
	 * 101 tag HTTP calls so the shared listener can tell the replies apart.
	 */
	private final static int REQUEST_LOGIN = 1000;
	private final static int REQUEST_OPEN_IMPREST = 102;
	private final static int REQUEST_PARTNERSHIP = 103;
	private final static int REQUEST_RETURNWALLET = 104;
	private final static int REQUEST_USER_INFO = 100;
	private final static int REQUEST_USER_LOGOUT = 101;
	/**
	 * Partnership status from the second reply. A value of 2 switches the partnership block from
	 * the rule link to the profit, share and retreat links, and the value also selects the rule
	 * page URL.
	 */
	private int partnershipProcessStatus;
	/**
	 * Return-wallet status from the third reply; only a value of 1 shows the return-wallet row.
	 */
	private int returnWalletProcessStatus;
	private LinearLayout layoutBindEmailOrMobile;
	private ImageView messageImageView, giftImageView;
	private TextView tvGroupCount;

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent;
			// The intent defaults to the web page screen, so web-backed cases only add webTitle
			// and webUrl extras; native destinations replace it with their own intent.
			intent = new Intent(getActivity(), WebViewActivity.class);
			switch (v.getId()) {
			case R.id.pointsTextView:

				// Most tiles follow this shape: with a valid access token, open the destination;
				// otherwise toast a login prompt and stay on this screen.
				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), MyPointsActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;

			case R.id.nameTextView:
			case R.id.imgAvatar:

				// Once signed in, tapping the name or avatar does nothing. When signed out, it
				// opens login for a result, which is handled under REQUEST_LOGIN.
				if (!AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), UserLoginActivity.class);
					startActivityForResult(intent, REQUEST_LOGIN);

				}
				break;
			case R.id.waittingForPayView:

				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), ProductOrdersActivity.class);
					// The order tiles differ only in the status string passed to the orders
					// screen: pay is 1, send is 2, receive is 3 and comment is 0.
					intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "1");
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;
			case R.id.waittingForSendView:

				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), ProductOrdersActivity.class);
					intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "2");
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;

			case R.id.waittingForReceiveView:

				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), ProductOrdersActivity.class);
					intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "3");
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;

			case R.id.waittingForCommentView:

				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), ProductOrdersActivity.class);
					intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "0");
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;

			case R.id.myReturnApplyView:

				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_return_apply));
					// Each web tile's URL is read from the app config at click time, so the page
					// shown follows whatever the config currently returns.
					intent.putExtra("webUrl", app.getAppConfig().getMyReturnApply());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;
			case R.id.myRefundApplyView:

				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", "我的售后");
					intent.putExtra("webUrl", app.getAppConfig().getMyRefundApply());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;
			case R.id.myCustomerServiceView:
				openCustomerService();
				break;

			case R.id.myCouponsView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_coupon));
					intent.putExtra("webUrl", app.getAppConfig().getUserCoupons());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myCashTicketView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_cash_ticket));
					intent.putExtra("webUrl", app.getAppConfig().getMyCashTicket());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myPrizeView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_prize));
					intent.putExtra("webUrl", app.getAppConfig().getMyPrize());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myFavoriteView:
				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), MyFavoritesActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myConsultView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_consult));
					intent.putExtra("webUrl", app.getAppConfig().getUserConsultations());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;

			case R.id.myProfileView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_profile));
					intent.putExtra("webUrl", app.getAppConfig().getUserProfile());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myHotGroupView:
				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), MygroupListActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.btnExitApp:
				logout();
				break;

			case R.id.bankCardView:
				// This tile and the prepaid account tile also need the member record. If the
				// record is still null, even a signed-in user sees the login prompt.
				if (AppUtils.IsValidAccessToken() && data != null) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_bank_card));
					intent.putExtra("webUrl", app.getAppConfig().getBankCardInfo());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;

			case R.id.myImprestAccountView:
				if (AppUtils.IsValidAccessToken() && data != null) {
					// IsOpenBalance chooses between the account screen and the opening flow. The
					// opening flow returns under REQUEST_OPEN_IMPREST, and RESULT_OK there reloads
					// the profile and the bell.
					if (data.IsOpenBalance) {
						intent = new Intent(getActivity(), MyImprestActivity.class);
						startActivity(intent);
					} else {
						intent = new Intent(getActivity(), OpenImprestActivity.class);
						startActivityForResult(intent, REQUEST_OPEN_IMPREST);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myCanvasserView:
				if (AppUtils.IsValidAccessToken()) {
					// Unlike the bank card tile, a signed-in tap here before the record loads does
					// nothing, as in the partnership, share, wallet, commission and gift cases.
					if (data != null) {
						intent.putExtra("webTitle", getString(R.string.layout_profile_my_canvasser));
						intent.putExtra("webUrl", app.getAppConfig().getMyReferral());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.partnershipRuleView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						// The rule page URL depends on the status saved from the partnership
						// reply, so status 2 and any other value can lead to different pages.
						intent.putExtra("webUrl", app.getAppConfig().getPartnershipRule(partnershipProcessStatus));
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;
			case R.id.shareProductView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent.putExtra("webUrl", app.getAppConfig().getShareProduct());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;

			case R.id.partnershipProfitView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent.putExtra("webUrl", app.getAppConfig().getPartnershipProfit());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.partnershipRetreatListView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent.putExtra("webUrl", app.getAppConfig().getPartnershipRetreatList());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.returnWalletProfitView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent.putExtra("webUrl", app.getAppConfig().getReturnWallet());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myCommissionView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent.putExtra("webTitle", getString(R.string.layout_profile_my_commission));
						intent.putExtra("webUrl", app.getAppConfig().getMyCommission());
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.myAddressView:
				if (AppUtils.IsValidAccessToken()) {
					intent.putExtra("webTitle", getString(R.string.layout_profile_my_address));
					intent.putExtra("webUrl", app.getAppConfig().getUserAddress());
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}

				break;
			case R.id.myAccountView:
				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), AccountManagerActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;

			case R.id.aboutView:
				intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
			case R.id.giftImageView:
				if (AppUtils.IsValidAccessToken()) {
					if (data != null) {
						intent = new Intent(getActivity(), LotteryActivity.class);
						// Passes the member's points from the loaded record to the lottery screen.
						intent.putExtra("points", data.Points);
						startActivity(intent);
					}
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.layout_bind_email_or_mobile:
				if (AppUtils.IsValidAccessToken()) {
					intent = new Intent(getActivity(), AccountManagerActivity.class);
					startActivity(intent);
				} else {
					showToast(R.string.toast_login_prompts);
				}
				break;
			case R.id.img_warning_close:
				// Hides the bind-phone-or-email banner for now only; the next painted profile
				// shows it again if neither phone nor email is verified.
				layoutBindEmailOrMobile.setVisibility(View.GONE);
				break;
			case R.id.messageImageView:
				// The message screen opens without a login check; when signed out, the bell counts
				// only rows with userId 0.
				intent = new Intent(getActivity(), HiMessageActivity.class);
				startActivity(intent);
				break;
			case R.id.img_mq_service:
				if (AppUtils.IsValidAccessToken()) {// 判断是否已经登录
					openMQService();
				} else {
					intent = new Intent(getActivity(), UserLoginActivity.class);
					startActivityForResult(intent, 200);
					showToast(R.string.toast_login_prompts);
				}
				break;
			}

		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering here pairs with unregistering in onDestroy, so events keep arriving while
		// the tab is hidden but the fragment is alive.
		imageLoader = ImageLoader.getInstance();
		eventBus.register(this);
	}

	@Override
	public void onResume() {

		// Relies on onCreateView having bound the banner; after a sign-out elsewhere, the banner
		// stays hidden on return.
		if (!AppUtils.IsValidAccessToken()) {
			layoutBindEmailOrMobile.setVisibility(View.GONE);
		}
		super.onResume();
	}

	/**
	 * 登录状态已改变
	 * 
	 * @param event
	 */
	public void onEvent(LoginStatusChangedEvent event) {
		// Only sign-out is acted on here; a sign-in is loaded through getData from the login
		// result or from onShow. The logout paths in this class post this event themselves, so
		// they reach showGuest through this method.
		if (!event.IsLogined()) {
			showGuest();
		}

		this.isRegister = event.IsRegister();
	}

	public void onEvent(ReceiveMessageEvent e) {
		// A newly received message may change the unread count, so the bell icon is re-queried.
		updateMessageImageView();
	}

	public void updateMessageImageView() {
		List<tMessage> ret;
		// Counts unread rows (status 0) that are broadcast (userId 0) or, when member info is
		// cached, addressed to that member's UID. For UID 42, the filter reads status = 0 and
		// (userId = 0 or userId =42).
		UserInfoVo user = Preferences.getMemberinfo();
		if (user != null) {
			ret = new Select().from(tMessage.class).where("status = 0 and (userId = 0 or userId =" + user.UID + ")")
					.execute();
		} else {
			ret = new Select().from(tMessage.class).where("userId = 0 and status = 0").orderBy("Id desc").execute();
		}

		// Any matching row switches the bell to its new-message icon; with no rows, the plain bell
		// is restored.
		if (ret.size() > 0) {
			messageImageView.setImageResource(R.drawable.icon_bell_new);
		} else {
			messageImageView.setImageResource(R.drawable.icon_bell);
		}
	}

	@Override
	public void onShow() {
		if (!AppUtils.IsValidAccessToken()) {
			showGuest();
		} else {
			// When signed in, it refetches if nothing has been painted yet or the name label still
			// holds the login prompt, as happens after a sign-out or after an error before
			// painting.
			if (!isLoaded || this.userNameTextView.getText().equals(getString(R.string.click_to_login))) {
				getData();
			}
		}
		// Resetting showTime restarts the beat count. The gift icon animates only if the
		// already-loaded record allows it; otherwise any running animation is cleared and the icon
		// is hidden.
		showTime = 0;
		if (data != null && data.EnableAppShake) {
			giftImageView.setVisibility(View.VISIBLE);
			myHandler.sendEmptyMessage(1);
		} else {
			giftImageView.clearAnimation();
			giftImageView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_OPEN_IMPREST:
			if (resultCode == Activity.RESULT_OK) {
				updateMessageImageView();
				getData();
			}
			break;
		case REQUEST_LOGIN: // 从登录界面返回回来
			if (resultCode == Activity.RESULT_OK) {
				((MainActivity) getActivity()).clearWebCookies();
				getData();
				showProgressDlg();
			}
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onDestroy() {
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	protected synchronized void showProgressDlg() {
		// The overlay and spinner are this fragment's own loading indicator; closeProgressDlg
		// reverses both in the opposite order.
		lyLoading.setVisibility(View.VISIBLE);
		whorlView.start();
	}

	@Override
	protected synchronized void closeProgressDlg() {
		whorlView.stop();
		lyLoading.setVisibility(View.INVISIBLE);
	}

	private HttpUtil.HttpEventListener httpListener = new HttpUtil.HttpEventListener() {

		@Override
		public void OnTimeOut(int RequestCode) {
			// Every reply path ends the pull-to-refresh and hides the overlay first, so timeouts
			// and errors also stop the spinner.
			scrollView.onRefreshComplete();
			closeProgressDlg();
			Toast.makeText(getActivity(), R.string.request_time_out, Toast.LENGTH_LONG).show();
		}

		@Override
		public void OnSuccess(int RequestCode, String content) {
			scrollView.onRefreshComplete();
			Log.i("Tag", content);
			// The overlay closes on the first reply of the chain, so the second and third requests
			// run without it.
			closeProgressDlg();
			try {
				switch (RequestCode) {
				case REQUEST_USER_INFO:
					// Parsing may throw HiDataException, which is handled below. On success, the
					// record's UID drives the next request.
					data = DataParser.getUserInfoExtra(content);

					getPartnershipProcess();

					break;
				case REQUEST_USER_LOGOUT: {
					// Clears the stored session and announces sign-out, so onEvent shows the guest
					// view.
					Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
					Preferences.setMemberinfo(null);
					eventBus.post(new LoginStatusChangedEvent(false));
					isLoaded = false;
					break;
				}
				case REQUEST_PARTNERSHIP:
					// The same parser reads both status replies.
					partnershipProcessStatus = DataParser.getPartnershipProcess(content);
					getReturnWalletProcess();

					break;
				case REQUEST_RETURNWALLET:
					// The whole parent row is toggled, not just the tile: a status of 1 shows it,
					// and any other value hides it.
					returnWalletProcessStatus = DataParser.getPartnershipProcess(content);
					((View) returnWalletProfitView.getParent()).setVisibility(
							returnWalletProcessStatus == 1 ? View.VISIBLE : View.GONE);

					// For example, status 2 hides the rule link and shows profit, share and
					// retreat, while status 0 shows only the rule link. The last three copy the
					// profit view's visibility, so they always change together.
					partnershipRuleView.setVisibility(partnershipProcessStatus != 2 ? View.VISIBLE : View.GONE);
					partnershipProfitView.setVisibility(partnershipRuleView.getVisibility() == View.VISIBLE ? View.GONE
							: View.VISIBLE);
					shareProductView.setVisibility(partnershipProfitView.getVisibility());
					partnershipRetreatListView.setVisibility(partnershipProfitView.getVisibility());
					// The bind banner stays hidden once either phone or email is verified.
					if (data.CellPhoneVerification || data.EmailVerification) {
						layoutBindEmailOrMobile.setVisibility(View.GONE);
					} else {
						layoutBindEmailOrMobile.setVisibility(View.VISIBLE);
					}

					userNameTextView.setText(data.RealName);
					gradeTextView.setText(data.GradeName);
					pointsTextView.setText("积分：" + data.Points);
					// Each count badge shows its number and is visible only above zero; a count of
					// 0 leaves the badge invisible but still holding that text.
					waitForCommentCountTextView.setText("" + data.WaitPayCount);
					waitForCommentCountTextView.setVisibility(data.WaitPayCount > 0 ? View.VISIBLE : View.INVISIBLE);
					waitForFinishedCountTextView.setText("" + data.WaitFinishCount);
					waitForFinishedCountTextView.setVisibility(data.WaitFinishCount > 0 ? View.VISIBLE
							: View.INVISIBLE);
					waitForSendCountTextView.setText("" + data.WaitSendCount);
					waitForSendCountTextView.setVisibility(data.WaitSendCount > 0 ? View.VISIBLE : View.INVISIBLE);
					// couponsCount is a string. The dialog appears after a registration login when
					// the count is not the literal 0, and isRegister is reset so later refreshes
					// skip it; back presses do not close it.
					if (isRegister && !data.couponsCount.equals("0")) {
						String dialogstr = "恭喜你注册成功，" + data.couponsCount + "张优惠券已经放入你的账户，可在会员中心我的优惠券中查看。";
						Dialog alertDialog = new AlertDialog.Builder(getActivity())
								.setTitle(R.string.app_name)
								.setMessage(dialogstr)
								.setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create();
						alertDialog.setCancelable(false);
						alertDialog.show();
						isRegister = false;

					}
					// Integer.parseInt throws on a non-numeric count. That lands in the generic
					// catch below, which toasts the message, and the remaining lines here,
					// including isLoaded, are skipped.
					if (Integer.parseInt(data.couponsCount) > 0) {
						userCouponsCountTextView.setText("你有" + data.couponsCount + "张优惠劵可用");
					} else {
						userCouponsCountTextView.setText("");
					}
					if (Integer.parseInt(data.PrizeCount) > 0) {
						myPrizeCountTextView.setText("你有" + data.PrizeCount + "件奖品未领取");
					} else {
						myPrizeCountTextView.setText("");
					}
					if (data.IsOpenBalance) {
						userImprestTextView.setText("￥" + data.Balance);
					} else {
						userImprestTextView.setText("您还未开启预付款账号");
					}

					// A zero or negative count clears the group line.
					if (data.FightGroupActiveNumber <= 0) {
						tvGroupCount.setText("");
					} else {
						tvGroupCount.setText("已参加" + data.FightGroupActiveNumber + "个火拼团");
					}

					// The default avatar is shown while loading, for an empty URL and on failure,
					// and downloaded images are cached on disk.
					DisplayImageOptions option = new DisplayImageOptions.Builder()
							.showImageForEmptyUri(R.drawable.default_avatar1)
							.showImageOnLoading(R.drawable.default_avatar1)
							.showImageOnFail(R.drawable.default_avatar1).cacheOnDisc(true).build();

					// Same gift handling as onShow, so a fetch that enables the shake starts the
					// heartbeat without waiting for the next show.
					if (data.EnableAppShake) {
						giftImageView.setVisibility(View.VISIBLE);
						myHandler.sendEmptyMessage(1);
					} else {
						giftImageView.clearAnimation();
						giftImageView.setVisibility(View.INVISIBLE);
					}

					imageLoader.displayImage(data.picture, userPicture, option);
					// Because the loaded flag is set last, onShow refetches if any step above
					// threw.
					isLoaded = true;
					showUser();
					break;
				default:
					break;
				}
			} catch (HiDataException ex) {
				Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
				// Error code 107 clears the stored token and member info, announces sign-out, then
				// lets onShow repaint the guest view. Other codes only toast.
				if (ex.ErrorCode == 107) {
					Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
					Preferences.setMemberinfo(null);
					eventBus.post(new LoginStatusChangedEvent(false));
					isLoaded = false;
					onShow();
				}
			} catch (Exception ex) {
				Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
				ex.printStackTrace();
			}

		}

		@Override
		public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
			scrollView.onRefreshComplete();
			closeProgressDlg();
			// The server's message is toasted as-is; no state is reset, so the previous record and
			// isLoaded stay.
			Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
		}
	};
	private HttpUtil http;

	private void getData() {
		// The access token is sent in the query string as sessionid, and the POST body is null.
		String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=getMember&sessionid="
				+ Preferences.getAccessToken();

		http.post(url, REQUEST_USER_INFO, null);
		Log.v(TAG, url);
	}

	private void getPartnershipProcess() {
		// Reads data.UID, so this runs only from the member reply, after data has been assigned.
		String url = app.getAppConfig().RestfulServer + "/API/VshopProcess.ashx?action=LoadPartnership&UserId="
				+ data.UID;
		http.post(url, REQUEST_PARTNERSHIP, null);
	}

	private void getReturnWalletProcess() {
		String url = app.getAppConfig().RestfulServer + "/API/VshopProcess.ashx?action=LoadReturnWallet&UserId="
				+ data.UID;
		http.post(url, REQUEST_RETURNWALLET, null);
	}

	private void openMQService() {
		// This local shadows the member field: it is the cached login info from Preferences. Its
		// realName serves as both the chat client's name and its customized id; when the info is
		// null, an empty map and a null id are sent.
		UserInfoVo data = Preferences.getMemberinfo();

		HashMap<String, String> clientInfo = new HashMap<>();
		if (data != null) {
			clientInfo.put("name", data.realName);

		}
		Intent mqIntent = new MQIntentBuilder(getActivity())
				.setClientInfo(clientInfo).setCustomizedId(data == null ? null : data.realName)
				.build();

		// 跳转到美洽SDK的会话界面
		startActivity(mqIntent);
	}

	private void openAccountManager() {
		Intent i = new Intent(this.getActivity(), AccountManagerActivity.class);
		startActivity(i);
	}

	private void openCustomerService() {

		// With a loaded record, the chat SDK first receives name, avatar and grade. The
		// conversation then opens with the UID as clientId whether that call succeeds or fails.
		// Without a record, it opens with no clientId.
		if (data != null) {
			Map<String, String> info = new HashMap<String, String>();
			info.put("name", data.RealName);
			info.put("avatar", data.picture);
			info.put("会员", data.GradeName);

			MQManager.getInstance(this.getActivity()).setClientInfo(info, new OnClientInfoCallback() {
				@Override
				public void onSuccess() {
					Intent intent = new Intent(TabUserCenterFragMent.this.getActivity(), MQConversationActivity.class);
					intent.putExtra("clientId", data.UID);
					TabUserCenterFragMent.this.startActivity(intent);
				}

				@Override
				public void onFailure(int code, String message) {
					Intent intent = new Intent(TabUserCenterFragMent.this.getActivity(), MQConversationActivity.class);
					intent.putExtra("clientId", data.UID);
					TabUserCenterFragMent.this.startActivity(intent);
				}
			});

		} else {
			Intent intent = new Intent(TabUserCenterFragMent.this.getActivity(), MQConversationActivity.class);
			TabUserCenterFragMent.this.startActivity(intent);
		}

	}

	private void showUser() {

	}

	private void showGuest() {
		// Resets only the header, balance, badges, and coupon and prize lines; the partnership
		// rows, group count, gift icon and bind banner keep whatever was last set.
		userPicture.setImageResource(R.drawable.default_avatar);
		userNameTextView.setText(R.string.click_to_login);
		gradeTextView.setText("未知");
		pointsTextView.setText("积分：0");
		userImprestTextView.setText("您还未开启预付款账号");
		waitForCommentCountTextView.setText("0");
		waitForCommentCountTextView.setVisibility(View.INVISIBLE);
		waitForSendCountTextView.setVisibility(View.INVISIBLE);
		waitForFinishedCountTextView.setVisibility(View.INVISIBLE);
		userCouponsCountTextView.setText("");
		myPrizeCountTextView.setText("");
	}

	private void logout() {
		Dialog alertDialog = new AlertDialog.Builder(this.getActivity())
				.setTitle(R.string.app_name)
				.setMessage(getString(R.string.dialog_content_sign_out))
				.setPositiveButton(R.string.button_title_ok, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						/***
						 * 不需要访问服务器的退出方式
						 */
						Preferences.setAccessToken(AppUtils.DEFAULT_ACCESS_TOKEN);
						Preferences.setMemberinfo(null);
						isLoaded = false;
						((MainActivity) getActivity()).clearWebCookies();
						Preferences.setCertCount(0);
						// Posted after the session, cookies and cert count are cleared, so this
						// fragment's own onEvent calls showGuest on an already-cleared state.
						eventBus.post(new LoginStatusChangedEvent(false));
					}
				}).setNegativeButton(getString(R.string.button_title_cancel), null).create();
		// The confirmation cannot be dismissed with back or an outside tap, so the user must
		// choose OK or cancel.
		alertDialog.setCancelable(false);
		alertDialog.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Each view is bound before the onShow and bell calls at the end of this method, since
		// both write to these fields.
		View v = inflater.inflate(R.layout.tab_user_center, container, false);
		userNameTextView = (TextView) v.findViewById(R.id.nameTextView);
		userNameTextView.setOnClickListener(onClickListener);
		waitForCommentCountTextView = (TextView) v.findViewById(R.id.waittingForCommentCountTextView);
		waitForSendCountTextView = (TextView) v.findViewById(R.id.waittingForSendCountTextView);
		waitForFinishedCountTextView = (TextView) v.findViewById(R.id.waittingForFinishedCountTextView);
		userImprestTextView = (TextView) v.findViewById(R.id.userImprestTextView);
		gradeTextView = (TextView) v.findViewById(R.id.gradeTextView);
		pointsTextView = (TextView) v.findViewById(R.id.pointsTextView);
		tvGroupCount = (TextView) v.findViewById(R.id.myHotGroupText);
		pointsTextView.setOnClickListener(onClickListener);
		userPicture = (RoundedImageView) v.findViewById(R.id.imgAvatar);
		messageImageView = (ImageView) v.findViewById(R.id.messageImageView);
		layoutBindEmailOrMobile = (LinearLayout) v.findViewById(R.id.layout_bind_email_or_mobile);
		layoutBindEmailOrMobile.setOnClickListener(onClickListener);
		messageImageView.setOnClickListener(onClickListener);
		userPicture.setOnClickListener(onClickListener);
		this.userCouponsCountTextView = (TextView) v.findViewById(R.id.userCouponsCountTextView);
		this.myPrizeCountTextView = (TextView) v.findViewById(R.id.prizeCountTextView);
		this.giftImageView = (ImageView) v.findViewById(R.id.giftImageView);
		giftImageView.setOnClickListener(onClickListener);

		this.partnershipRuleView = v.findViewById(R.id.partnershipRuleView);
		this.shareProductView = v.findViewById(R.id.shareProductView);
		this.partnershipProfitView = v.findViewById(R.id.partnershipProfitView);
		this.partnershipRetreatListView = v.findViewById(R.id.partnershipRetreatListView);
		this.returnWalletProfitView = v.findViewById(R.id.returnWalletProfitView);
		this.returnWalletProfitView.setOnClickListener(onClickListener);

		lyLoading = v.findViewById(R.id.lyLoading);
		lyLoading.setVisibility(View.INVISIBLE);
		// 添加按钮的监听事件
		v.findViewById(R.id.waittingForPayView).setOnClickListener(onClickListener);
		v.findViewById(R.id.waittingForSendView).setOnClickListener(onClickListener);
		v.findViewById(R.id.waittingForReceiveView).setOnClickListener(onClickListener);
		v.findViewById(R.id.waittingForCommentView).setOnClickListener(onClickListener);
		v.findViewById(R.id.img_warning_close).setOnClickListener(onClickListener);

		v.findViewById(R.id.myCouponsView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myCashTicketView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myPrizeView).setOnClickListener(onClickListener);   //得到奖品事件监听

		v.findViewById(R.id.myRefundApplyView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myReturnApplyView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myFavoriteView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myConsultView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myProfileView).setOnClickListener(onClickListener);
		v.findViewById(R.id.bankCardView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myImprestAccountView).setOnClickListener(onClickListener);
		v.findViewById(R.id.myCanvasserView).setOnClickListener(onClickListener);

		v.findViewById(R.id.partnershipRuleView).setOnClickListener(onClickListener);
		v.findViewById(R.id.shareProductView).setOnClickListener(onClickListener);
		v.findViewById(R.id.partnershipProfitView).setOnClickListener(onClickListener);
		v.findViewById(R.id.partnershipRetreatListView).setOnClickListener(onClickListener);

		v.findViewById(R.id.myCommissionView).setOnClickListener(onClickListener);

		v.findViewById(R.id.myAddressView).setOnClickListener(onClickListener);

		v.findViewById(R.id.aboutView).setOnClickListener(onClickListener);

		v.findViewById(R.id.myCustomerServiceView).setOnClickListener(onClickListener);

		v.findViewById(R.id.myAccountView).setOnClickListener(onClickListener);

		v.findViewById(R.id.myHotGroupView).setOnClickListener(onClickListener);

		// When the service is unsupported, the chat icon is hidden, but its listener is still
		// attached.
		if (!Preferences.isSupportMQServcie()) {
			v.findViewById(R.id.img_mq_service).setVisibility(View.GONE);
		}
		v.findViewById(R.id.img_mq_service).setOnClickListener(onClickListener);

		exitButton = (Button) v.findViewById(R.id.btnExitApp);
		exitButton.setOnClickListener(onClickListener);

		if (lyLoading != null) {
			whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
		}
		// One HttpUtil serves every call, so every reply goes through httpListener and is told
		// apart by request code.
		http = new HttpUtil(getActivity(), httpListener);

		scrollView = (ZoomHeaderScrollView) v.findViewById(R.id.pull_refresh_scrollview);
		scrollView.setScrollPullListener(new PullScrollListener() {

			@Override
			public void outTop(int t) {

			}

			@Override
			public void outBottom(int t) {

			}

			@Override
			public void onTop(int t) {

			}

			@Override
			public void onStop(int position) {

			}

			@Override
			public void onScroll(ViewGroup view, int l, int t, int oldl, int oldt) {

			}

			@Override
			public void onRefresh() {
				// Pull-to-refresh always re-queries the bell. When signed out, the refresh ends at
				// once; when signed in, it ends when the reply reaches httpListener.
				updateMessageImageView();
				if (!AppUtils.IsValidAccessToken()) {
					showToast(R.string.toast_login_prompts);
					scrollView.onRefreshComplete();

				} else {
					getData();
				}
			}

			@Override
			public void onBottom(int t) {

			}
		});
		// Runs the same show logic as a tab switch, so a signed-in user's profile starts loading
		// as soon as the view exists.
		onShow();
		updateMessageImageView();
		return v;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Showing or hiding the tab does not recreate the view, so the bell is re-queried here
		// each time the tab becomes visible.
		if (!hidden) {
			updateMessageImageView();
		}
		super.onHiddenChanged(hidden);
	}

	/**
	 * Beat counter shared by the handler chain; onShow zeroes it before sending the first message.
	 */
	private int showTime = 0;

	private void playHeartbeatAnimation() {
		// The first half of a beat grows the icon to 1.5 times its size around its centre while
		// fading it to 40% over 200 ms. fillAfter holds that state until onAnimationEnd starts the
		// 600 ms return, so one beat takes about 800 ms of each one-second step.
		AnimationSet animationSet = new AnimationSet(true);
		animationSet.addAnimation(new ScaleAnimation(1.0f, 1.5f, 1.0f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f));
		animationSet.addAnimation(new AlphaAnimation(1.0f, 0.4f));
		animationSet.setDuration(200);
		animationSet.setInterpolator(new AccelerateInterpolator());
		animationSet.setFillAfter(true);
		animationSet.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				AnimationSet animationSet = new AnimationSet(true);
				animationSet.addAnimation(new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f));
				animationSet.addAnimation(new AlphaAnimation(0.4f, 1.0f));
				animationSet.setDuration(600);
				animationSet.setInterpolator(new DecelerateInterpolator());
				animationSet.setFillAfter(false);
				giftImageView.startAnimation(animationSet);
			}
		});
		giftImageView.startAnimation(animationSet);
	}

	// Pulses the gift icon once a second, then slides it aside after five beats.
	private Handler myHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 1 plays a beat. While showTime is 0, 1, 2 or 3, it queues another message 1
			// after one second and increments the counter. At 4, it queues message 2, so five
			// beats play before the slide.
			switch (msg.what) {
			case 1:
				playHeartbeatAnimation();
				if (showTime < 4) {
					myHandler.sendEmptyMessageDelayed(1, 1000);
					showTime++;
				} else {
					myHandler.sendEmptyMessageDelayed(2, 1000);
				}
				break;
			case 2:
				hideAnimation();
				break;
			}
			super.handleMessage(msg);
		}
	};

	private void hideAnimation() {
		// Shifts the icon right by 60% of its own width over 500 ms and holds it there. A view
		// animation moves only the drawing, so the tap area stays where the icon was laid out.
		TranslateAnimation animation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.6f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(1000 / 2);
		animation.setFillAfter(true);
		animation.setInterpolator(new DecelerateInterpolator());
		giftImageView.startAnimation(animation);
	}

}
