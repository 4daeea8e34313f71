/*
 * Runs the sign-in screen, which switches between three panels: username and password login, phone
 * or email registration, and a binding panel for a third-party account. Click handlers check the
 * fields and send requests through one HttpUtil, each tagged with a request code. The shared
 * OnSuccess callback created in initData branches on that code. It may show a field error, start
 * the 120-second resend countdown, or store the returned user and post a LoginStatusChangedEvent.
 * Third-party sign-in runs the Umeng OAuth flow, saves the platform uid and profile in fields,
 * then posts a login; a login reply whose HiDataException has ErrorCode 104 opens the binding
 * panel, whose buttons reuse those fields.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.RegisterOptVo;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivity;
import com.evtavio.ljsc.utils.HttpUtil;
import com.evtavio.ljsc.utils.HttpUtil.HttpEventListener;
import com.evtavio.ljsc.utils.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 登陆页面
 */
public class UserLoginActivity extends BaseActivity implements OnEditorActionListener, OnFocusChangeListener {

    /**
     * Intent extra key; when true, a successful login or registration calls goHome(3) on the
     * application instead of finish().
     */
    public static final String FROM_REGISTERED_COUPONS = "from_registered_coupons";
    /**
     * Intent extra key read at the end of initData: the value 1 opens the phone registration
     * panel, and any other value (default 0) leaves the login panel showing.
     */
    public static final String INTENT_PARAM_TYPE = "open_type";

    /**
     * Request codes given to http and passed back to its listener, where OnSuccess uses them to
     * choose how to parse the reply, so they must stay distinct. REQUEST_LOGIN covers plain login,
     * OAuth login and login-and-bind alike.
     */
    private static int REQUEST_LOGIN = 100;
    private static int REQUEST_REGISTER = 101;
    private static int REQUEST_SEND_VERIFY_CODE = 102;
    private static int REQUEST_EXIST_USER_NAME = 103;
    private static int REQUEST_SEND_EMAIL_VERIFY_CODE = 104;
    
    //地区resultcode
    public static int RESULT_REGION = 105;

    /**
     * Read from FROM_REGISTERED_COUPONS in initData and checked only after a successful login or
     * registration reply.
     */
    private boolean isFromCoupons = false;
    /**
     * Set only by showReg; read only by onFocusChange, so the phone-exists check runs only while
     * the phone tab was the last one chosen.
     */
    private int regType = 1; // 1手机注册，2邮箱注册
    private RadioButton regTabLeftButton;
    private RadioButton regTabRightButton;
    private View lyLogin;
    private View lyRegister;
    private View lyBinder;
    /**
     * The panel changeView treats as the one to fade out; it is updated as soon as a change
     * starts, not when the animation ends.
     */
    private View currentShowView;
    /**
     * Null until initData builds it, so every request method depends on initData having run; all
     * replies arrive at the listener given there.
     */
    private HttpUtil http;
    private ImageView avatarImageView;
    private ImageLoader imageLoader;
    private DisplayImageOptions option;
    /**
     * These five OAuth fields are filled by the platform-info callbacks and read by oauthLogin,
     * loginAndBind and registerAndBind. thirdUnionIDString is set only by the WeChat flow.
     */
    private String nickNameString;
    private String avatarString;
    private String thirdLoginUidString;
    private String thirdUnionIDString;
    /**
     * Set just before oauthLogin in each platform callback; its name() becomes the oauthType
     * request parameter.
     */
    private OAuthType oAuthType;
    
    // 注册的字段设置
    private RegisterOptVo regopt;

    /**
     * A single Umeng service shared by the three OAuth flows and by the SSO callback routing in
     * onActivityResult.
     */
    private final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    /**
     * When the phone field loses focus while the phone tab is chosen, asks the server whether that
     * number already exists. The answer is shown as an error on the same field in OnSuccess.
     */
    @Override public void onFocusChange(View v, boolean hasFocus) {
        if (v.getId() == R.id.etRegPhone && !hasFocus) {
            if (regType == 1) existUsername();
        }
    }
    /**
     * Receives the LoginStatusChangedEvent posted after a successful login or registration.
     */
    private EventBus eventBus = EventBus.getDefault();

    /**
     * 登陆来源
     */
    public enum OAuthType {
        /**
         * The constant names are sent to the server as the oauthType value through name().
         */
        WEIXIN, SINA, QQ;

        /**
         * Filled once when the enum class loads, keyed by toString(), which for these constants is
         * the same as the name.
         */
        private static final Map<String, OAuthType> stringToEnum = new HashMap<String, OAuthType>();
        static {
            // Initialize map from constant name to enum constant
            for (OAuthType type : values())
                stringToEnum.put(type.toString(), type);
        }

        /**
         * Exact, case-sensitive lookup: "QQ" gives QQ, while "qq" or any unknown text gives null.
         */
        public static OAuthType fromString(String symbol) {
            return stringToEnum.get(symbol);
        }
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only sets the layout. The findViewById lookups in initViews and elsewhere depend on this
        // layout.
        setContentView(R.layout.activity_user_login);
    }

    @Override protected void onDestroy() {
        // Drops any queued countdown tick so the runnable does not update this activity's views
        // after it is destroyed.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    /**
     * One listener for every clickable view registered in initViews; the view id selects the
     * action.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                finish();
                break;
            case R.id.getVerifyCodeButton:
                sendVerifyCode();
                break;
            case R.id.btnLogin:
                login();
                break;
            case R.id.btnBinder:
                loginAndBind();
                break;
            case R.id.btnAutoBinder:
                registerAndBind();
                break;
            case R.id.regTabLeftButton:
                showReg(1);
                break;
            case R.id.regTabRightButton:
                showReg(2);
                break;
            case R.id.btnRegister:
                register();
                break;
            case R.id.otherTextView:

                // The link text changes with the panel: from login or binding it opens phone
                // registration, and from registration it goes back to login. The old panel only
                // becomes INVISIBLE when its 500 ms fade ends, so a tap during the fade still sees
                // the old panel as visible.
                if (lyLogin.getVisibility() == View.VISIBLE) {
                    showReg(1);
                } else if (lyRegister.getVisibility() == View.VISIBLE) {
                    showLogin();
                } else if (lyBinder.getVisibility() == View.VISIBLE) {
                    showReg(1);
                }
                break;
            case R.id.getVerifyEmailCodeButton:
                sendVerifyEmailCode();

                break;
                
            // Opens the region picker; its result sets the address text and regionId in
            // onActivityResult.
            case R.id.addressView:
            	openRegionWheelPiker();
            	break;
            	
            case R.id.showPwdImageView:
            	// Toggles the login password between plain and masked text by swapping the input
            	// type.
            	EditText et = ((EditText) findViewById(R.id.etPassWord));
            	if (((CheckBox)v).isChecked()) {
            		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            	} else {
            		et.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
            	}
            	Editable etext = et.getText();
            	// Changing the input type moves the cursor, so this puts it back at the end of the
            	// typed text.
            	Selection.setSelection(etext, etext.length());
            	break;
            case R.id.forgotPwdTextView:
            	forgotPwd();
            	break;
            case R.id.wxLoginImageView:
                openWx();
                break;
            case R.id.sinaLoginImageView:
                openSina();
                break;
            case R.id.qqLoginImageView:
                openQQ();
                break;
        }
    }
    
    
    /**
     * Starts PreviewActivity with RESULT_REGION as the request code; onActivityResult reads the
     * FULL_REGION and LAST_REGION_ID extras from its reply.
     */
    private void openRegionWheelPiker(){
    	Intent intent = new Intent(this, PreviewActivity.class);
    	startActivityForResult(intent, RESULT_REGION);
    }
    
    private void forgotPwd(){
    	Intent intent = new Intent(this, ForgotPwdForIdentifyAccountActivity.class);
    	startActivity(intent);
    }

    /**
     * QQ sign-in shows the progress dialog first, then runs OAuth. On success it fetches the
     * profile and calls oauthLogin. Every error, cancel or non-200 path closes the dialog again.
     */
    private void openQQ() {
        this.showProgressDlg();
        mController.doOauthVerify(mContext, SHARE_MEDIA.QQ, new UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start, Toast.LENGTH_SHORT).show();
            }

            @Override public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT).show();
                // For QQ the uid is the "openid" taken from the auth bundle, while the other two
                // flows read it from the profile map.
                thirdLoginUidString = value.getString("openid").toString();

                mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.QQ, new UMDataListener() {
                    @Override public void onStart() {
                        Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onComplete(int status, Map<String, Object> info) {
                        // The profile is used only when the status is 200 and the map is present;
                        // in all other cases the status is logged and the flow stops.
                        if (status == 200 && info != null) {
                            oAuthType = OAuthType.QQ;
                            nickNameString = info.get("screen_name").toString();
                            avatarString = info.get("profile_image_url").toString();
                            oauthLogin();
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                            closeProgressDlg();
                        }
                    }
                });
            }

            @Override public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }
        });
    }

    /**
     * WeChat sign-in shows the progress dialog only after authorization completes. It takes the
     * nickname, avatar, openid and unionid from the profile map.
     */
    private void openWx() {
        mController.doOauthVerify(mContext, SHARE_MEDIA.WEIXIN, new UMAuthListener() {
            @Override public void onStart(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_start, Toast.LENGTH_SHORT).show();
            }

            @Override public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override public void onComplete(Bundle value, SHARE_MEDIA platform) {
                showProgressDlg();
                Toast.makeText(mContext, R.string.toast_auth_complate, Toast.LENGTH_SHORT).show();

                mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.WEIXIN, new UMDataListener() {
                    @Override public void onStart() {
                        Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                    }

                    @Override public void onComplete(int status, Map<String, Object> info) {
                        if (status == 200 && info != null) {
                            oAuthType = OAuthType.WEIXIN;
                            nickNameString = info.get("nickname").toString();
                            avatarString = info.get("headimgurl").toString();
                            thirdLoginUidString = info.get("openid").toString();
                            // This is the only place that sets thirdUnionIDString. It is later
                            // sent as UnionID by oauthLogin and both bind requests.
                            thirdUnionIDString = info.get("unionid").toString();
                            oauthLogin();
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                            closeProgressDlg();
                        }
                    }
                });
            }

            @Override public void onCancel(SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_cancel, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }
        });
    }

    /**
     * Sina sign-in continues to the profile fetch only if the auth bundle is present and holds a
     * non-empty "uid". Otherwise it shows toast_auth_failed and closes the dialog.
     */
    private void openSina() {
        this.showProgressDlg();
        mController.doOauthVerify(this, SHARE_MEDIA.SINA, new UMAuthListener() {
            // Unlike the QQ and WeChat flows, it shows no toast at start or on cancel.
            @Override public void onStart(SHARE_MEDIA platform) {}

            @Override public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(mContext, R.string.toast_auth_error, Toast.LENGTH_SHORT).show();
                closeProgressDlg();
            }

            @Override public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    // uid不为空，获取用户信息
                    mController.getPlatformInfo(UserLoginActivity.this, SHARE_MEDIA.SINA, new UMDataListener() {
                        @Override public void onStart() {
                            Toast.makeText(UserLoginActivity.this, R.string.toast_auth_get_auth, Toast.LENGTH_SHORT).show();
                        }

                        @Override public void onComplete(int status, Map<String, Object> info) {
                            if (status == 200 && info != null) {
                                oAuthType = OAuthType.SINA;
                                nickNameString = info.get("screen_name").toString();
                                avatarString = info.get("profile_image_url").toString();
                                thirdLoginUidString = info.get("uid").toString();
                                oauthLogin();
                            } else {
                                Log.d("TestData", "发生错误：" + status);
                                closeProgressDlg();
                            }
                        }
                    });
                } else {
                    Toast.makeText(UserLoginActivity.this, R.string.toast_auth_failed, Toast.LENGTH_SHORT).show();
                    closeProgressDlg();
                }
            }

            @Override public void onCancel(SHARE_MEDIA platform) {
                closeProgressDlg();
            }
        });
    }

    /**
     * Two kinds of result come back here. A region result with data updates the address text and
     * regionId, and one with null data leaves both as they were. Every other request code is
     * passed to the matching Umeng SSO handler, if one is registered for it.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        
        if (requestCode == RESULT_REGION) {
        	if (data != null) {
        		((TextView)findViewById(R.id.addressView)).setText(data.getStringExtra("FULL_REGION"));
        		// regionId is sent as the address parameter by register, and register requires it
        		// when IsLoadLoginAddress is on.
        		regionId = data.getStringExtra("LAST_REGION_ID");
        	}
        } else {
        	/** SSO授权回调 */
            UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
            if (ssoHandler != null) {
                ssoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
        }
    }

    /**
     * Shown after a login reply fails with ErrorCode 104. It sets the binding title, points the
     * link at registration and loads the third-party avatar with the shared default-picture
     * options.
     */
    private void showBinder() {
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.code_user_login_binder));
        this.setTitle(getString(R.string.code_user_login_binder));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));
        imageLoader.displayImage(avatarString, avatarImageView, option);

        // Fades from whatever panel is current, so it works whether login or registration was
        // showing.
        changeView(currentShowView, lyBinder);
    }

    /**
     * Loads the image captcha for phone registration. The URL carries a GMT timestamp down to the
     * millisecond, so each refresh uses a new URL, and it also carries the guid from getVID.
     * sendVerifyCode sends the same guid along with the typed code.
     */
    private void loadImgVerifyCode() {
        ImageView imgVodeView = (ImageView) findViewById(R.id.getImgCodeButton);
        SimpleDateFormat dateFormater = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss:SSS'Z'", Locale.US);
        dateFormater.setTimeZone(TimeZone.getTimeZone("GMT"));
        String dateString = dateFormater.format(new Date());

        String imgCodeUrl = app.getAppConfig().RestfulServer + "/VerifyCodeImage.aspx?t=" + dateString + "&guid=" + ((HiApplication) getApplication()).getVID();

        imageLoader.displayImage(imgCodeUrl, imgVodeView);
    }

    /**
     * Switches to registration: 1 is the phone form and any other value is the email form. It
     * first resets both code buttons and the countdown, then sets the tabs and forms, and finally
     * applies the regopt flags, which can override the chosen form.
     */
    private void showReg(int type) {
        regType = type;
        // Stops any running countdown, so switching tabs re-enables both code buttons at once.
        timeCount = 0;
        handler.removeCallbacks(runnable);
        ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("获取验证码");
        ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("获取验证码");
        ((TextView) findViewById(R.id.getVerifyCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
        ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
        ((TextView) findViewById(R.id.getVerifyCodeButton)).setEnabled(true);
        ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setEnabled(true);
        if (type == 1) {
            regTabLeftButton.setChecked(true);
            regTabRightButton.setChecked(false);
            findViewById(R.id.regPhoneView).setVisibility(View.VISIBLE);
            findViewById(R.id.regMailView).setVisibility(View.GONE);
            // The refresh listener and the first captcha load only happen for the phone form,
            // since only that form uses the image code.
            findViewById(R.id.refreshImgCode).setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    loadImgVerifyCode();
                }
            });
            loadImgVerifyCode();
        } else {
            regTabLeftButton.setChecked(false);
            regTabRightButton.setChecked(true);
            findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);
        }
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.register));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.login));
        this.setTitle(getString(R.string.register));
        
        // The tabs are hidden first and shown again only when both registration kinds are on; the
        // flags compare text ignoring case.
        regTabLeftButton.setVisibility(View.GONE);
        regTabRightButton.setVisibility(View.GONE);
        
        // Example: phone "true" and email "TRUE" show both tabs and keep the form chosen by type.
        // Phone "false" and email "true" hide the tabs and force the email form, even when type is
        // 1.
        if (regopt.IsSuportPhoneRegister.equalsIgnoreCase("true") &&regopt.IsSuportEmailRegister.equalsIgnoreCase("true") ) { 
	        regTabLeftButton.setVisibility(View.VISIBLE);
	        regTabRightButton.setVisibility(View.VISIBLE);
	    } else
        if (regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
        	findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);
        } 
        
        // The email code row and its button listener appear only when IsValidEmail is "true";
        // register then also sends the email code.
        if(regopt.IsValidEmail.equalsIgnoreCase("true")){
        	findViewById(R.id.ly_regmailcode).setVisibility(View.VISIBLE);
        	findViewById(R.id.getVerifyEmailCodeButton).setOnClickListener(this);
        }
        

        changeView(currentShowView, lyRegister);
    }

    private void showLogin() {
        this.setTitle(getString(R.string.login));
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.login));
        ((TextView) findViewById(R.id.otherTextView)).setText(getString(R.string.register));

        changeView(currentShowView, lyLogin);
    }

    /**
     * Fades fromView from full to 0.3 alpha over 500 ms. When the fade ends it hides that view and
     * posts SwapViews to fade toView in. If both are the same panel, as on a tab switch, that
     * panel fades out and back in.
     */
    private void changeView(final View fromView, final View toView) {
        AlphaAnimation anim = new AlphaAnimation(1.0F, 0.3F);
        anim.setDuration(500);
        anim.setAnimationListener(new AnimationListener() {
            @Override public void onAnimationStart(Animation animation) {}

            @Override public void onAnimationRepeat(Animation animation) {}

            @Override public void onAnimationEnd(Animation animation) {
                fromView.setVisibility(View.INVISIBLE);
                toView.post(new SwapViews(toView));
            }
        });
        fromView.startAnimation(anim);
        // Recorded right away, so a second change started during the fade treats toView as the
        // panel to fade out.
        currentShowView = toView;
    }

    /**
     * Sends a login request that carries only the third-party identity, with no password. A reply
     * with ErrorCode 104 opens the binding panel; any other reply is handled like a normal login.
     * oAuthType must already be set, and every caller sets it just before this call.
     */
    private void oauthLogin() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Hides the keyboard using the login password field's window token, which works because
        // every panel shares this window.
        imm.hideSoftInputFromWindow(((EditText) findViewById(R.id.etPassWord)).getWindowToken(), 0);

        String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthType", oAuthType.name());
        params.put("oauthOpenId", thirdLoginUidString);
        params.put("UnionID", thirdUnionIDString);
        http.post(url, REQUEST_LOGIN, params);
        showProgressDlg();

    }

    /**
     * Checks that the phone is not empty, and then that the image code is not empty. The first
     * empty field gets focus and an error and nothing is sent. When both are filled, the values go
     * in the query string with a null body, and a successful reply starts the 120-second
     * countdown.
     */
    private void sendVerifyCode() {

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        EditText sender = null;
        imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etRegPhone)).getWindowToken()), 0);
        String strPhone = ((EditText) findViewById(R.id.etRegPhone)).getText().toString().trim();
        if (strPhone.isEmpty()) {
            sender = (EditText) findViewById(R.id.etRegPhone);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_phone_error));
        } else {
            String imgCode = ((EditText) findViewById(R.id.etRegImgCode)).getText().toString().trim();
            if (imgCode.isEmpty()) {
                sender = (EditText) findViewById(R.id.etRegImgCode);
                sender.setFocusable(true);
                sender.setFocusableInTouchMode(true);
                sender.requestFocus();
                sender.requestFocusFromTouch();
                sender.setError(getString(R.string.code_image_verify_code_error));
            } else {
                String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=SendVerifyCode&Phone=" + strPhone + "&imgCode=" + imgCode + "&guid=" + ((HiApplication) getApplication()).getVID();
                http.post(url, REQUEST_SEND_VERIFY_CODE, null);
                showProgressDlg();
            }
        }
    }

    /**
     * Sends a GET request with the trimmed phone text, even if that text is empty. The reply is
     * handled under REQUEST_EXIST_USER_NAME, which never closes a dialog this method opened, since
     * it opens none.
     */
    private void existUsername() {
        String strPhone = ((EditText) findViewById(R.id.etRegPhone)).getText().toString().trim();
        String url = app.getAppConfig().RestfulServer + "/Handler/MemberHandler.ashx?action=ExistUsername&username=" + strPhone;
        http.get(url, REQUEST_EXIST_USER_NAME, -1);
    }

    private void sendVerifyEmailCode() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etRegMail)).getWindowToken()), 0);
        String strMail = ((EditText) findViewById(R.id.etRegMail)).getText().toString().trim();
        if (strMail.isEmpty()) {
            ((EditText) findViewById(R.id.etRegMail)).setError(getString(R.string.code_user_login_email_error));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=SendEmailVerifyCode&value=" + Uri.encode(strMail);
            http.post(url, REQUEST_SEND_EMAIL_VERIFY_CODE, null);
            showProgressDlg();
        }
    }

    /**
     * The name is checked before the password, so only the first empty field gets an error. Both
     * trimmed values are posted as form parameters rather than in the URL.
     */
    private void login() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etPassWord)).getWindowToken()), 0);
        String strUserName = ((EditText) findViewById(R.id.etUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etPassWord)).getText().toString().trim();
        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * Reads the binding panel's own name and password fields. It sends them together with the
     * stored third-party identity, nickname and avatar in one login request.
     */
    private void loginAndBind() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etPassWord)).getWindowToken()), 0);

        String strUserName = ((EditText) findViewById(R.id.etBinderUserName)).getText().toString().trim();
        String strUserPwd = ((EditText) findViewById(R.id.etBinderPassWord)).getText().toString().trim();
        if (strUserName.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderUserName)).setError(getString(R.string.code_user_login_name_error));
        } else if (strUserPwd.isEmpty()) {
            ((EditText) findViewById(R.id.etBinderPassWord)).setError(getString(R.string.code_user_login_pwd_error));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=login";
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            params.put("oauthType", oAuthType.name());
            params.put("oauthOpenId", thirdLoginUidString);
            params.put("UnionID", thirdUnionIDString);
            params.put("oauthNickName", nickNameString);
            params.put("oauthAvatar", avatarString);
            http.post(url, REQUEST_LOGIN, params);
            showProgressDlg();
        }
    }

    /**
     * Decides between phone (type 0) and email (type 1) by which form is visible, not by regType.
     * Required extra fields are checked in the order RealName, Sex, Birthday, and the first empty
     * one ends the method. Next comes a chain of checks where only the first failure is flagged.
     * Finally it adds the optional parameters and posts to the "regiester" action.
     */
    private void register() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        int type = 0;
        String strSex = "";
        String strBirthDay = "";
        String strRealName = "";
        if (this.findViewById(R.id.regPhoneView).getVisibility() == View.VISIBLE) {
            type = 0;
            imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etRegPassWord)).getWindowToken()), 0);
        } else {
            type = 1;
            imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etRegPassWord1)).getWindowToken()), 0);
        }
        String strUserName = "";
        String strUserPwd = "";
        String strUserPwdAgain = "";
        String strCode = "";
        if (type == 0) {
            strUserName = ((EditText) findViewById(R.id.etRegPhone)).getText().toString().trim();
            strUserPwd = ((EditText) findViewById(R.id.etRegPassWord)).getText().toString().trim();
            strUserPwdAgain = ((EditText) findViewById(R.id.etRegPassWordAgain)).getText().toString().trim();

            strCode = ((EditText) findViewById(R.id.etRegVerifyCode)).getText().toString().trim();
        } else {
            strCode = ((EditText) findViewById(R.id.etRegVerifyEmailCode)).getText().toString().trim();
            strUserName = ((EditText) findViewById(R.id.etRegMail)).getText().toString().trim();
            strUserPwd = ((EditText) findViewById(R.id.etRegPassWord1)).getText().toString().trim();
            strUserPwdAgain = ((EditText) findViewById(R.id.etRegPassWordAgain1)).getText().toString().trim();
            
            // For email the code is read again here only when IsValidEmail is on, although it was
            // already read above.
            if(regopt.IsValidEmail.equalsIgnoreCase("true"))
            strCode = ((EditText) findViewById(R.id.etRegVerifyEmailCode)).getText().toString().trim();
        }
        
        // RegisterExtendInfo is tested by substring, so any configured text that contains
        // "RealName" turns this field on; Sex and Birthday work the same way.
        if(regopt.RegisterExtendInfo.contains("RealName"))
        {
        	strRealName = ((EditText) findViewById(R.id.etRegRealName)).getText().toString().trim();
        	if(strRealName.isEmpty())
        	{
        		((EditText) findViewById(R.id.etRegRealName)).setError("真实姓名不能为空");
        		return;
        	}        	
        }
        
        
        if(regopt.RegisterExtendInfo.contains("Sex"))
        {
        	strSex =((TextView) findViewById(R.id.etRegSex)).getText().toString().trim();
        	if(strSex.isEmpty())
        	{
        		((TextView) findViewById(R.id.etRegSex)).setError("请选择");
        		return;
        	}        	
        }
        
        if(regopt.RegisterExtendInfo.contains("Birthday"))
        {
        	strBirthDay =((TextView) findViewById(R.id.etRegBirthDay)).getText().toString().trim();
        	if(strBirthDay.isEmpty())
        	{
        		((TextView) findViewById(R.id.etRegBirthDay)).setError("请选择");
        		return;
        	}  
        	// Turns the picker text "Y年M月D日" into "Y-M-D". The birthday listener in initViews
        	// writes text in exactly this shape, so the two must change together.
        	strBirthDay = strBirthDay.replace("年", "-");
        	strBirthDay = strBirthDay.replace("月", "-");
        	strBirthDay = strBirthDay.replace("日", "");
        }
        EditText sender = null;
        // Phone format is checked by StringUtil.isMobileNo on the phone form, and email format by
        // StringUtil.isEmail on the email form.
        if (type == 0 && !StringUtil.isMobileNo(strUserName)) {
            sender = (EditText) findViewById(R.id.etRegPhone);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_phone_error));
        } else if (type == 1 && !StringUtil.isEmail(strUserName)) {
            sender = (EditText) findViewById(R.id.etRegMail);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_email_error));
        } else if (type == 0 && strCode.isEmpty()) {
            sender = (EditText) findViewById(R.id.etRegVerifyCode);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_verify_code_error));
        } else if (strUserPwd.isEmpty()) {
            if (type == 0)
                sender = (EditText) findViewById(R.id.etRegPassWord);
            else
                sender = (EditText) findViewById(R.id.etRegPassWord1);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error));
        } else if (!strUserPwdAgain.equals(strUserPwd)) {
            if (type == 0)
                sender = (EditText) findViewById(R.id.etRegPassWordAgain);
            else
                sender = (EditText) findViewById(R.id.etRegPassWordAgain1);
            sender.setFocusable(true);
            sender.setFocusableInTouchMode(true);
            sender.requestFocus();
            sender.requestFocusFromTouch();
            sender.setError(getString(R.string.code_user_login_pwd_error1));
        } else {
            String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=regiester";
            String urltmp = url;
            Map<String, String> params = new HashMap<String, String>();
            params.put("userName", strUserName);
            params.put("password", strUserPwd);
            
            // 仅用于日志，不含密码
            urltmp = urltmp+"&userName=" + strUserName;
            
            if(regopt.RegisterExtendInfo.contains("RealName"))
            {
            	params.put("RealName", strRealName);
            	urltmp = urltmp+"&strRealName=" + strRealName;
            }
            
           if(regopt.RegisterExtendInfo.contains("Sex"))
           {
        	   params.put("Sex", strSex);
        	   urltmp = urltmp+"&Sex=" + strSex;
           }
           
           if(regopt.RegisterExtendInfo.contains("Birthday"))
           {
        	   params.put("Birthday", strBirthDay);
        	   urltmp = urltmp+"&Birthday=" + strBirthDay;
           }
            
            // The code is sent for every phone registration, and for email registration only when
            // email validation is on.
            if (type == 0 || (type == 1&&regopt.IsValidEmail.equalsIgnoreCase("true"))) {
                params.put("verifyCode", strCode);
            }
            
            // A chosen region is always sent. With no region, the request is stopped only when
            // IsLoadLoginAddress is on, and that check comes after every field check has passed.
            if (!StringUtil.isEmpty(regionId))
            	params.put("address", regionId);
            else 
            	if (regopt.IsLoadLoginAddress)
            {
            	showToast("请选择省市区");
            	return;
            }
           
            
            http.post(url, REQUEST_REGISTER, params);
            Log.v("eeeee", urltmp);
            showProgressDlg();
        }
    }

    /**
     * Registers using only the stored third-party identity and profile, with no form fields. A
     * success goes through the REQUEST_REGISTER branch, which posts the event with its second flag
     * set.
     */
    private void registerAndBind() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow((((EditText) findViewById(R.id.etPassWord)).getWindowToken()), 0);

        String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=regiester";
        Map<String, String> params = new HashMap<String, String>();
        params.put("oauthType", oAuthType.name());
        params.put("oauthOpenId", thirdLoginUidString);
        params.put("UnionID", thirdUnionIDString);
        params.put("oauthNickName", nickNameString);
        params.put("oauthAvatar", avatarString);
        http.post(url, REQUEST_REGISTER, params);
        showProgressDlg();
    }

    /**
     * Builds regopt from Preferences, finds the three panels and registers the listeners. It then
     * shows or hides the registration rows according to the flags. showReg reads regopt and the
     * tab buttons set here, so this must run before initData can call showReg.
     */
    @Override protected void initViews() {
        lyLogin = findViewById(R.id.lyLogin);
        lyRegister = findViewById(R.id.lyRegister);
        lyBinder = findViewById(R.id.lyBinder);
        // The login panel is the starting panel that changeView fades out first.
        currentShowView = lyLogin;
        
        regopt = new RegisterOptVo();
        
        regopt.IsSuportPhoneRegister = Preferences.getIsSuportPhoneRegister();
        regopt.IsSuportEmailRegister = Preferences.getIsSuportEmailRegister();
        regopt.IsValidEmail = Preferences.getIsValidEmail();
        regopt.RegisterExtendInfo = Preferences.getRegisterExtendInfo();
        regopt.IsLoadLoginAddress = Preferences.getIsLoadLoginAddress();

        findViewById(R.id.btnBinder).setOnClickListener(this);
        findViewById(R.id.btnAutoBinder).setOnClickListener(this);
        findViewById(R.id.btnLogin).setOnClickListener(this);
        findViewById(R.id.btnRegister).setOnClickListener(this);
        findViewById(R.id.imgBack).setOnClickListener(this);
        findViewById(R.id.showPwdImageView).setOnClickListener(this);
        findViewById(R.id.otherTextView).setOnClickListener(this);

        avatarImageView = (ImageView) lyBinder.findViewById(R.id.avatarImageView);

        findViewById(R.id.wxLoginImageView).setOnClickListener(this);
        findViewById(R.id.sinaLoginImageView).setOnClickListener(this);
        findViewById(R.id.qqLoginImageView).setOnClickListener(this);
        findViewById(R.id.getVerifyCodeButton).setOnClickListener(this);

        ((EditText) findViewById(R.id.etUserName)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etPassWord)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPhone)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPassWord)).setOnEditorActionListener(this);
        ((EditText) findViewById(R.id.etRegPhone)).setOnFocusChangeListener(this);
        regTabLeftButton = (RadioButton) findViewById(R.id.regTabLeftButton);
        regTabLeftButton.setChecked(true);
        regTabLeftButton.setOnClickListener(this);
        regTabRightButton = (RadioButton) findViewById(R.id.regTabRightButton);
        regTabRightButton.setOnClickListener(this);
        findViewById(R.id.forgotPwdTextView).setOnClickListener(this);
        regTabLeftButton.setVisibility(View.GONE);
        regTabRightButton.setVisibility(View.GONE);
        
        findViewById(R.id.regionLayout).setVisibility(regopt.IsLoadLoginAddress?View.VISIBLE:View.GONE);
        
        if (regopt.IsSuportPhoneRegister.equalsIgnoreCase("true") &&regopt.IsSuportEmailRegister.equalsIgnoreCase("true") ) { 
	        // When both kinds are on, only the left tab is made visible here; showReg later shows
	        // both tabs.
	        regTabLeftButton.setVisibility(View.VISIBLE);
        	findViewById(R.id.regPhoneView).setVisibility(View.VISIBLE);
	    } else
        if (regopt.IsSuportEmailRegister.equalsIgnoreCase("true")) {
        	findViewById(R.id.regPhoneView).setVisibility(View.GONE);
            findViewById(R.id.regMailView).setVisibility(View.VISIBLE);
        } 
        
        if(regopt.IsValidEmail.equalsIgnoreCase("true")){
        	findViewById(R.id.ly_regmailcode).setVisibility(View.VISIBLE);
        	findViewById(R.id.getVerifyEmailCodeButton).setOnClickListener(this);
        }
        
        if(regopt.RegisterExtendInfo.contains("RealName"))
        {
        	findViewById(R.id.ly_regrealname).setVisibility(View.VISIBLE);
        }
        if(regopt.RegisterExtendInfo.contains("Sex"))
        {
        	findViewById(R.id.ly_regsex).setVisibility(View.VISIBLE);
        	// The sex field opens a two-choice dialog instead of taking typed text, and hides the
        	// keyboard first.
        	findViewById(R.id.etRegSex).setOnClickListener(new OnClickListener() {
               @Override public void onClick(View v) {
            	InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(v.getWindowToken(), 0); //强制隐藏键盘
            	
                showSexSel();
               }
              });
        }
        
        if(regopt.RegisterExtendInfo.contains("Birthday"))
        {
        	findViewById(R.id.ly_regbirthday).setVisibility(View.VISIBLE);
        	findViewById(R.id.etRegBirthDay).setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                	// The date picker opens on today's date.
                	Calendar calendar= Calendar.getInstance();
                	Dialog dialog = new DatePickerDialog(UserLoginActivity.this, new DatePickerDialog.OnDateSetListener() {
                			//选定日期后触发，monthOfYear从0开始
                			  @Override  public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                				  ((TextView)findViewById(R.id.etRegBirthDay)).setText(year+"年"+(monthOfYear + 1)+"月"+dayOfMonth+"日");
                			
                			  } },  calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),  calendar.get(Calendar.DATE));
                			  dialog.show();
                }
               });        	
        }
        

        if (this.regopt.IsLoadLoginAddress) {
	    	findViewById(R.id.regionLayout).setVisibility(View.VISIBLE);
	    }
    }
    /**
     * Empty until the region picker returns an id. register sends it as address when it is not
     * empty.
     */
    private String regionId = "";

    /**
     * Reads the coupon flag and builds the image options. It registers the WeChat and QQ handlers
     * and the Sina SSO handler with Umeng, and creates the HttpUtil whose listener handles every
     * reply. If the intent asks for it, it opens the phone registration panel last.
     */
    @Override protected void initData() {
        isFromCoupons = getIntent().getBooleanExtra(FROM_REGISTERED_COUPONS, false);

        // The default picture is used for an empty URI, while loading and on failure, and loaded
        // images are cached on disc.
        option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic)
            .showImageOnLoading(R.drawable.default_pic)
            .showImageOnFail(R.drawable.default_pic)
            .cacheOnDisc(true)
            .build();
        imageLoader = ImageLoader.getInstance();

       
        /* 微信 */
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        /* qq */
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        
        // This Sina handler is what onActivityResult finds through getSsoHandler when the Sina
        // authorization returns.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        http = new HttpUtil(mContext, new HttpEventListener() {
            // A timeout shows oper_time_out and closes the progress dialog for any request code.
            @Override public void OnTimeOut(int RequestCode) {
                showToast(R.string.oper_time_out);
                closeProgressDlg();
            }

            // The progress dialog is closed before branching, so every success reply dismisses it
            // whatever its content.
            @Override public void OnSuccess(int RequestCode, String content) {
                closeProgressDlg();

                if (RequestCode == REQUEST_EXIST_USER_NAME) {
                    try {
                        // Only a true result marks the phone field. A false result leaves the
                        // field as it was, and a HiDataException shows its Message.
                        if (DataParser.getExistUserNameResult(content)) {
                            EditText sender = (EditText) findViewById(R.id.etRegPhone);
                            sender.setFocusable(true);
                            sender.setFocusableInTouchMode(true);
                            sender.requestFocus();
                            sender.requestFocusFromTouch();
                            sender.setError("该手机已被使用，如果你是" + sender.getText().toString() + "用户，请直接登录！");
                        }
                    } catch (HiDataException e) {
                        showToast(e.Message);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                if (RequestCode == REQUEST_SEND_VERIFY_CODE) {
                    // Accepts two reply shapes: a nested "Success" object with Status and Msg, or
                    // flat "status" and "msg" keys. A reply with neither key makes getString throw
                    // a JSONException, which shows data_parser_error.
                    JSONTokener parser = new JSONTokener(content);
                    try {
                        JSONObject json = (JSONObject) parser.nextValue();
                        if (json.has("Success") && json.getJSONObject("Success").getString("Status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("120秒");
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setEnabled(false);
                            // Starts the countdown. The first tick runs after one second and shows
                            // "119秒", and at the 120th tick the count reaches 0 and the buttons
                            // reset.
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else if (json.has("Success")) {
                            showToast(json.getJSONObject("Success").getString("Msg"));
                        } else
                        if (json.getString("status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("120秒");
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setEnabled(false);
                            ((TextView) findViewById(R.id.getVerifyCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bgs);
                          
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            showToast(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parser_error);
                        e.printStackTrace();
                    }

                } else
                if (RequestCode == REQUEST_SEND_EMAIL_VERIFY_CODE) {
                    JSONTokener parser = new JSONTokener(content);
                    try {
                        JSONObject json = (JSONObject) parser.nextValue();
                        if (json.has("Success") && json.getJSONObject("Success").getString("Status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("120秒");
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setEnabled(false);
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bgs);
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else if (json.has("Success")) {
                            showToast(json.getJSONObject("Success").getString("Msg"));
                        } else
                        if (json.getString("status").trim().equalsIgnoreCase("true")) {
                            showToast(R.string.toast_reg_send_verify_code_success);
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("120秒");
                            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setEnabled(false);
                            timeCount = 120;
                            handler.postDelayed(runnable, 1000);
                        } else {
                            showToast(json.getString("msg"));
                        }
                    } catch (JSONException e) {
                        showToast(R.string.data_parser_error);
                        e.printStackTrace();
                    }
                } else {
                    // Every other request code, meaning login and registration, is parsed as a
                    // UserInfoVo. The user and its SessionToken are saved in Preferences before
                    // the event is posted.
                    try {
                        UserInfoVo user = DataParser.getUserInfo(content);
                        Preferences.setMemberinfo(user);
                        Preferences.setAccessToken(user.SessionToken);

                        if (RequestCode == REQUEST_REGISTER) {
                            // A registration posts the event with a second true flag and shows no
                            // toast, while a login posts the single-flag event and shows
                            // login_success.
                            eventBus.post(new LoginStatusChangedEvent(true, true));
                        } else {
                            eventBus.post(new LoginStatusChangedEvent(true));
                            showToast(R.string.login_success);
                        }

                        setResult(RESULT_OK);

                        if (isFromCoupons) {
                            ((HiApplication) getApplication()).goHome(3);
                        } else {
                            finish();
                        }
                    } catch (HiDataException ex) {
                        // ErrorCode 104 opens the binding panel only for login replies. For a
                        // registration reply the same code just shows the message.
                        if (RequestCode == REQUEST_LOGIN && ex.ErrorCode == 104) {
                            showBinder();
                        } else {
                            showToast(ex.Message);
                        }
                    } catch (Exception e) {
                        showToast(e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

            // Transport errors show the message as it came back and close the progress dialog.
            @Override public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
                showToast(ErrorMsg);
                closeProgressDlg();
            }
        });

        // Only the value 1 opens registration; at that point showReg runs with regopt already
        // built by initViews.
        int type = getIntent().getIntExtra(INTENT_PARAM_TYPE, 0);
        if (type == 1) showReg(type);
    }

    /**
     * Returns true only for IME_ACTION_SEND, which runs login(). Any other action returns false,
     * so the system's default handling continues.
     */
    @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean ret = false;
        switch (actionId) {
            case EditorInfo.IME_ACTION_SEND:
                login();
                ret = true;
                break;
            default:
                break;
        }
        return ret;
    }

    /**
     * Shows the panel chosen by changeView. It is posted from the fade-out end callback, so it
     * runs on a later turn of the UI loop.
     */
    private final class SwapViews implements Runnable {
        private final View sender;

        public SwapViews(View view) {
            sender = view;
        }

        @Override public void run() {
            sender.setVisibility(View.VISIBLE);

            AlphaAnimation anim = new AlphaAnimation(0.3F, 1.0F);
            // fillAfter keeps the panel at full alpha once the 500 ms fade-in from 0.3 finishes.
            anim.setFillAfter(true);
            anim.setDuration(500);
            sender.startAnimation(anim);
        }
    }

    /**
     * Seconds left on the resend countdown. A single count drives both the phone and email code
     * buttons, so either countdown rewrites both labels.
     */
    private int timeCount = 0;
    Handler handler = new Handler();
    /**
     * Each tick lowers the count by one, writes it to both buttons and schedules itself again one
     * second later while the count is above 0. At 0 it sets both buttons to the retry text,
     * restores their normal background and enables them.
     */
    Runnable runnable = new Runnable() {
        public void run() {
            timeCount--;
            ((TextView) findViewById(R.id.getVerifyCodeButton)).setText(String.valueOf(timeCount) + "秒");
            ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText(String.valueOf(timeCount) + "秒");
            if (timeCount > 0)
                handler.postDelayed(this, 1000);
            else {
                ((TextView) findViewById(R.id.getVerifyCodeButton)).setText("重新获取");
                ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setText("重新获取");
                ((TextView) findViewById(R.id.getVerifyCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
                ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setBackgroundResource(R.drawable.reg_verify_code_button_bg);
                // This run is not scheduled again in this branch; the call removes any other
                // queued copy, for example one left from a second successful send.
                handler.removeCallbacks(runnable);
                ((TextView) findViewById(R.id.getVerifyCodeButton)).setEnabled(true);
                ((TextView) findViewById(R.id.getVerifyEmailCodeButton)).setEnabled(true);
            }
        }
    };
    
    /**
     * Sex picker: tapping either option writes "男" or "女" into etRegSex and dismisses the dialog.
     * A tap outside does not close it, so the user must pick an option or press back.
     */
    private void showSexSel() {
		AlertDialog alertDlg = new AlertDialog.Builder(this).create();
		alertDlg.setCanceledOnTouchOutside(false);
		// The dialog is shown before its window content is replaced. This way the custom layout
		// set next takes the place of the AlertDialog's own content.
		alertDlg.show();
	
		Window win = alertDlg.getWindow();
		win.setContentView(R.layout.ly_dialog_sexs);
		win.findViewById(R.id.tvMale).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.etRegSex)).setText("男");
				alertDlg.dismiss();
			}});
		win.findViewById(R.id.tvFemale).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				((TextView)findViewById(R.id.etRegSex)).setText("女");
				alertDlg.dismiss();
			}});
		// Clearing these flags lets the dialog window take focus and interact with the input
		// method.
		alertDlg.getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
	
		alertDlg.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

		WindowManager m = getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		// Width in pixels from the default display. The window is stretched to this full width and
		// keeps its current height.
		int width = d.getWidth();
		win.setGravity(Gravity.CENTER);
		// 窗口宽度设为屏幕宽度
		win.setLayout(width, win.getAttributes().height);
	}
}
