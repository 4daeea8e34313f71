/*
 * Builds and runs the shop's home tab: on view creation it shows a loading overlay and requests
 * the home data and a login-address flag, each through the single HttpUtil listener, which
 * switches on the request code. The home response stores server flags in Preferences, replaces the
 * product list and then loads the topic layout JSON, either from a cache file when the stored
 * version matches or by a further download that is written to that file. ListViewAdapter renders
 * each topic (banner pager, navigation grid or one of five image layouts) first and then the
 * products, two per row. Tags on banner, grid and product views carry links or product ids that
 * the click listeners route to phone dialing, in-app screens, tab switches or a web view. Every
 * HTTP callback clears isLoading, ends the pull-to-refresh and hides the overlay.
 */
package com.evtavio.ljsc.ui.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.AppHomeTopic;
import com.evtavio.ljsc.entities.ProductVo;
import com.evtavio.ljsc.entities.RegisterOptVo;
import com.evtavio.ljsc.entities.SignInVo;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.LoginStatusChangedEvent;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.group.GroupListProductActivity;
import com.evtavio.ljsc.ui.activities.group.MygroupListActivity;
import com.evtavio.ljsc.ui.activities.more.LotteryActivity;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.activities.products.ProductOrdersActivity;
import com.evtavio.ljsc.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ljsc.ui.activities.qrcode.CaptureActivity;
import com.evtavio.ljsc.ui.activities.user.UserLoginActivity;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseFragMent;
import com.evtavio.ljsc.utils.AnalyticalRequest;
import com.evtavio.ljsc.utils.AppUtils;
import com.evtavio.ljsc.utils.HttpUtil;
import com.evtavio.ljsc.utils.HttpUtil.HttpEventListener;
import com.evtavio.ljsc.utils.ViewUtil;
import com.evtavio.ljsc.widgets.MyGridView;
import com.evtavio.ljsc.widgets.MyListView;
import com.evtavio.ljsc.widgets.MyListView.OnRefreshListener;
import com.evtavio.ljsc.widgets.MyViewPager;
import com.evtavio.ljsc.widgets.TopicImageView;
import com.evtavio.ljsc.widgets.WhorlView;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Home-tab fragment; it implements the permission callback so that, after a camera request, it can
 * be stored on MainActivity and receive the result to replay the scan click.
 */
@SuppressLint("NewApi")
public class TabHomeFragMent extends BaseFragMent implements ActivityCompat.OnRequestPermissionsResultCallback{

	/**
	 * Activity request code for the login started from the red-packet banner; onActivityResult
	 * calls goHome(3) when a result with this code comes back, whatever the result code.
	 */
	private static final int REQUEST_LOGIN = 1000;
	/**
	 * Request codes passed to http.get and switched on in OnSuccess, one per server call this
	 * fragment makes.
	 */
	public static final int REQUEST_REGISTER_ADDRESS_STATUS = 100;
	public static final int REQUEST_HOME_DATA = 101;
	public static final int REQUEST_SIGN_IN = 102;
	public static final int REQUEST_HOME_TOPIC = 103;
	/**
	 * Request code for the camera permission; onRequestPermissionsResult replays the scan click
	 * only for this code with a grant.
	 */
	public static final int REQUEST_PERMISSION_CAMERA=104;
	/**
	 * Stops pull-to-refresh from starting a second fetch: onRefresh sets it after getData, and the
	 * timeout, success and error callbacks all clear it. The first load from onCreateView leaves
	 * it false.
	 */
	private boolean isLoading = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; it delivers LoginStatusChangedEvent to
	 * onEvent.
	 */
	private EventBus eventBus = EventBus.getDefault();
	/**
	 * Plain Handler with no handleMessage override; it runs the dial Runnable, and onResume and
	 * onStop queue and remove its message 1.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Screen width in pixels, read in onCreate; ListViewAdapter's field initializers derive the
	 * product image size from it, so the adapter must be built after onCreate.
	 */
	private int screenWidth;
	private MyListView lvData;
	private ListViewAdapter listAdapter;
	private HttpUtil http;
	/**
	 * Products from the home response, replaced on each load and shown two per row after the topic
	 * rows.
	 */
	private List<ProductVo> datas;
	private ImageLoader imgageLoader;
	/**
	 * Loading overlay; showProgressDlg and closeProgressDlg toggle it together with whorlView.
	 */
	private View lyLoading;

	private TextView redpacketTextView; //领取红包提示信息
    private double appPromoteCouponsAmount; //新用户赠送的红包金额
    
    private ImageView imgMQ;
    
	/**
	 * Home layout blocks shown before the products; always replaced as a whole, from the cache
	 * file or from a downloaded response.
	 */
	private List<AppHomeTopic> topics;
	/**
	 * Spinner inside lyLoading, found only when lyLoading exists in the layout.
	 */
	private WhorlView whorlView;
	
	/**
	 * Cache file holding the last downloaded topic JSON, built in onCreate as cacheDir +
	 * "/default.json".
	 */
	private String topicJsonFilePath;
	/**
	 * Topic version from the latest home response; getHomeTopicsData compares it with the stored
	 * version, and it is stored only after a downloaded topic JSON parses.
	 */
	private String homeTopicVersion;
	/**
	 * Topic JSON text read back from the cache file by getHomeTopicsData.
	 */
	private String homeTopicJson;
	
	/**
	 * Kept so onRequestPermissionsResult can replay the scan click once the camera is granted.
	 */
	private View scanButtonView;

	/**
	 * Both overlay methods use lyLoading and whorlView, which exist only after onCreateView, so
	 * they must not run before the view is built.
	 */
	@Override
	protected synchronized void showProgressDlg() {
		lyLoading.setVisibility(View.VISIBLE);
		whorlView.start();
	}

	@Override
	protected synchronized void closeProgressDlg() {
		// The animation is stopped before the overlay is hidden.
		whorlView.stop();
		lyLoading.setVisibility(View.INVISIBLE);
	}

	/**
	 * Creates the shared HTTP helper before the view exists; its callbacks touch lvData, imgMQ,
	 * listAdapter and redpacketTextView, which are set only in onCreateView, the place the first
	 * requests are sent from.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered at creation so login events reach onEvent for the whole fragment lifetime, up
		// to onDestroy.
		eventBus.register(this);
		// The x component of the returned screen size is taken as the width.
		this.screenWidth = AppUtils.getScreenWidth(getActivity()).x;
		this.topics = new ArrayList<AppHomeTopic>();
		this.datas = new ArrayList<ProductVo>();
		this.imgageLoader = ImageLoader.getInstance();
		this.topicJsonFilePath=getActivity().getCacheDir().getPath()+"/default.json";
		// One listener serves every request code; it tells the calls apart only by requestCode.
		http = new HttpUtil(getActivity().getApplicationContext(), new HttpEventListener() {
			@Override
			public void OnTimeOut(int requestCode) {
				isLoading = false;
				lvData.onRefreshComplete();
				closeProgressDlg();
			}

			@Override
			public void OnSuccess(int requestCode, String content) {
				try {
					switch (requestCode) {
					case REQUEST_HOME_DATA:
						try {
							// Server flags go into Preferences first, because
							// showOrHideRedpacketTV and the registration screens read them from
							// there.
							Preferences.setAppCategoryTemplateStatus(DataParser.AppCategoryTemplateStatus(content));
							Preferences.setIsSupportMqService(DataParser.isSupportMQService(content));
							Preferences.setIsOpenSupplier(DataParser.IsOpenSupplier(content));
							Preferences.setIsOpenAppPromoteCoupons(DataParser.IsOpenAppPromoteCoupons(content));
							appPromoteCouponsAmount = DataParser.AppPromoteCouponsAmount(content);
							// Must follow the amount assignment above, since the banner text is
							// built from appPromoteCouponsAmount.
							showOrHideRedpacketTV();
							// The icon follows this response, overriding the state taken from the
							// stored preference in onCreateView.
							if(!DataParser.isSupportMQService(content)){
							    imgMQ.setVisibility(View.GONE);
							}else{
							    imgMQ.setVisibility(View.VISIBLE);
							}
							
							// datas is created in onCreate, and clearing it before addAll keeps a
							// refresh from duplicating products.
							if (datas != null)
								datas.clear();
							List<ProductVo> pds = DataParser.getHomeItems(content);
							datas.addAll(pds);
							
							// Set before getHomeTopicsData, which compares it with the stored
							// version to choose between the cache and a download.
							homeTopicVersion=DataParser.getHomeTopicVersion(content);
							// This either parses the cache file at once or sends
							// REQUEST_HOME_TOPIC; if it throws, the generic catch runs, and the
							// list refresh and registration options below are skipped.
							getHomeTopicsData(DataParser.getHomeTopicPath(content));
							
							// Refreshes after both the products and any cached topics are in
							// place; a downloaded topic refreshes again in its own case.
							listAdapter.notifyDataSetChanged();

							// Registration options are copied into Preferences field by field.
							RegisterOptVo registerOpt = DataParser.getRegisterOpt(content);
							Preferences.setIsSuportPhoneRegister(registerOpt.IsSuportPhoneRegister);
							Preferences.setIsSuportEmailRegister(registerOpt.IsSuportEmailRegister);
							Preferences.setIsValidEmail(registerOpt.IsValidEmail);
							Preferences.setRegisterExtendInfo(registerOpt.RegisterExtendInfo);

						} catch (HiDataException ex) {
							// HiDataException carries a server-side message in its Message field,
							// which is shown as is.
							Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
							Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						}
						break;
					case REQUEST_REGISTER_ADDRESS_STATUS:
						try {
							// The parsed flag is stored only; no view reacts to it here.
							boolean status = DataParser.IsLoadLoginAddress(content);
							Preferences.setIsLoadLoginAddress(status);
						} catch (HiDataException ex) {
							Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
							Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						}
						break;
					case REQUEST_SIGN_IN:
						try {
							SignInVo ret = DataParser.getHomeSignIn(content);
							// showRet turns the Status and Points into a toast.
							showRet(ret);
							Log.v("home", content);
						} catch (HiDataException ex) {
							Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
						} catch (Exception ex) {
							Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
							ex.printStackTrace();
						}
						break;

					case REQUEST_HOME_TOPIC:
                        try{
                            // The old cache is deleted, and the fresh response is written before
                            // it is parsed.
                            File topicFile=new File(topicJsonFilePath);
                            if(topicFile.exists()){                     
                                topicFile.delete();
                            }

                            // The writers are closed only on the success path; an exception jumps
                            // to the catches below.
                            FileWriter fileWriter = new FileWriter(topicFile);
                            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
                            bufferedWriter.write(content);
                            bufferedWriter.close();
                            fileWriter.close();
                            if (topics.size() > 0)
                                topics.clear();
                            topics.addAll(DataParser.getAppHomeTopic(content));
                            // The version is stored only after the content parses, so a failed
                            // parse leaves the previous stored version in place.
                            Preferences.setHomeTopicVersion(homeTopicVersion);
                            listAdapter.notifyDataSetChanged();
                            Log.i("topic", "OnSuccess: ");
                        }catch (HiDataException ex) {
                            Toast.makeText(getActivity(), ex.Message, Toast.LENGTH_LONG).show();
                        } catch (Exception ex) {
                            Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
                            ex.printStackTrace();
                        }
					    break;
					}

				} finally {
					isLoading = false;
					lvData.onRefreshComplete();
					closeProgressDlg();
				}
			}

			@Override
			public void OnError(int requestCode, int errorCode, String errorMsg) {
				Toast.makeText(mContext, errorMsg, Toast.LENGTH_LONG).show();
				isLoading = false;
				lvData.onRefreshComplete();
				closeProgressDlg();
			}
		});
		// The base onCreate runs after the fields above are set up.
		super.onCreate(savedInstanceState);
	}

	/**
	 * 判断红包提示信息是否显示
	 */
	private void showOrHideRedpacketTV() {
		// The banner shows only when promotions are on and no valid access token exists. Example:
		// an amount of 8.5 gives "首次登录APP即可享8.50元红包"; the prefix has 10 characters, so indexOf
		// finds "8.50" at 10 and the orange span covers indexes 10 to 14.
		if (Preferences.getIsOpenAppPromoteCoupons() && !AppUtils.IsValidAccessToken()) {
			String start = "首次登录APP即可享";
			String end = "元红包";
			
			// The amount is always shown with two decimals, e.g. 5 → "5.00".
			String money = String.format("%.2f", appPromoteCouponsAmount);
			String text = String.format("%s%s%s", start, money, end);
			SpannableStringBuilder spannableString = new SpannableStringBuilder(text);
			spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.orange)), text.indexOf(money), text.indexOf(money) + money.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			((View)redpacketTextView.getParent()).setVisibility(View.VISIBLE);
			redpacketTextView.setText(spannableString, TextView.BufferType.SPANNABLE); 
		} else {
			((View)redpacketTextView.getParent()).setVisibility(View.GONE);
		}
	}

	/**
	 * Wires the search, sign-in, scan, service and banner buttons, attaches the list adapter and
	 * refresh listener, then shows the overlay and sends the first requests.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.tab_home, container, false);
		v.findViewById(R.id.searchButtonView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
				startActivity(intent);
			}
		});		
		v.findViewById(R.id.signButtonView).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				signIn();
			}
		});

		scanButtonView= v.findViewById(R.id.scanButtonView);
		scanButtonView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

			    // Without the camera permission it asks through the activity and sets
			    // MainActivity's onRequestPermissionsResultCallback to this fragment; with it, it
			    // opens CaptureActivity.
			    if(!AppUtils.checkPermissionGranted(Manifest.permission.CAMERA,getActivity())){
                    String[] permissions={Manifest.permission.CAMERA};
                    ActivityCompat.requestPermissions(getActivity(),permissions,REQUEST_PERMISSION_CAMERA);
                    ((MainActivity)getActivity()).onRequestPermissionsResultCallback=TabHomeFragMent.this;
                }
                else{
                    Intent intent = new Intent(getActivity(), CaptureActivity.class);
                    startActivity(intent);
                }
			}
		});
		
		imgMQ = (ImageView) v.findViewById(R.id.img_mq_service);
		// The initial state comes from the preference stored by an earlier home load; the current
		// response updates it.
		if (!Preferences.isSupportMQServcie()) {
		    imgMQ.setVisibility(View.GONE);
		}
		imgMQ.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a valid token it opens login with request code 200, which
                // onActivityResult does not act on, and shows a login prompt.
                if (!AppUtils.IsValidAccessToken()) {
                    Intent intent = new Intent(getActivity(), UserLoginActivity.class);
                    startActivityForResult(intent, 200);
                    showToast(R.string.toast_login_prompts);
                    return;
                }
                
                openCustomerService();
            }
        });
		
		lyLoading = v.findViewById(R.id.lyLoading);
		if (lyLoading != null) {
			// whorlView stays null if lyLoading is missing, and the overlay methods use both
			// without checks.
			whorlView = (WhorlView) lyLoading.findViewById(R.id.whorl2);
		}

		// Built here and not as a field, since its initializers read screenWidth and mContext.
		listAdapter = new ListViewAdapter();
		lvData = (MyListView) v.findViewById(R.id.lvData);
		lvData.setAdapter(listAdapter);
		// A pull starts a fetch only when none is marked in progress; the callbacks end the
		// refresh header.
		lvData.setonRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!isLoading) {
					getData();
					isLoading = true;
				}
			}
		});
		
		lvData.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Passes the first visible index to MyListView on every scroll.
				lvData.setFirstItemIndex(firstVisibleItem);
			}
		});

		// Tapping the banner container opens login with REQUEST_LOGIN, so onActivityResult can go
		// home afterwards.
		redpacketTextView = (TextView) v.findViewById(R.id.redpacketTextView);
		((View)redpacketTextView.getParent()).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), UserLoginActivity.class);
				startActivityForResult(intent, REQUEST_LOGIN);
			}
		});
		// The click parameter v here is the close button, and hiding its parent hides the whole
		// banner until showOrHideRedpacketTV shows it again.
		v.findViewById(R.id.closeBtn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				((View)v.getParent()).setVisibility(View.GONE);
			}
		});

		// The overlay is shown before the first requests, and their callbacks hide it again.
		showProgressDlg();
		getData();

		return v;
	}
	
	/**
	 * The member's realName is used both as the client "name" and as the customized id, and both
	 * are sent only when stored member info exists.
	 */
	private void openCustomerService() {
	    UserInfoVo userInfo = Preferences.getMemberinfo();
	    HashMap<String, String> clientInfo = new HashMap<>();
	    if(userInfo != null){
	        clientInfo.put("name", userInfo.realName);
	    }
	    MQIntentBuilder intentBuilder = new MQIntentBuilder(getActivity())
	                                  .setClientInfo(clientInfo);
	    if(userInfo != null){
	        intentBuilder.setCustomizedId(userInfo.realName);
	    }
	    Intent mqIntent = intentBuilder.build();
	    startActivity(mqIntent);
	}

	/**
	 * Sends the home-data and login-address requests back to back; each callback resets the
	 * loading state on its own.
	 */
	private void getData() {
		// Paths are appended to the configured RestfulServer base.
		String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=getDefaultData";

		http.get(url, REQUEST_HOME_DATA, -1);
		getStatusRegisterLoadAdress();
	}

	/**
	 * 查询是否加载登录地址
	 */
	private void getStatusRegisterLoadAdress() {
		http.get(app.getAppConfig().RestfulServer + "/API/VshopProcess.ashx?action=LoadLoginAddress", REQUEST_REGISTER_ADDRESS_STATUS, -1);
	}

	/**
	 * 获取首页主题数据
	 */
	private void getHomeTopicsData(String topicUrlPath) throws Exception {
	    
	    // When the cache file exists and the stored version equals homeTopicVersion, the JSON is
	    // read and parsed at once; otherwise the topics are downloaded from topicUrlPath and
	    // handled in the REQUEST_HOME_TOPIC case. Parse errors are thrown to the home-data
	    // callback.
	    File topicJsonFile = new File(topicJsonFilePath);
	    // 判断文件存在，并且版本号相等，则直接用本地文件。
		if(topicJsonFile.exists() && Preferences.getHomeTopicVersion().equals(homeTopicVersion)){
		    // Lines are joined without separators. Read errors are only printed, leaving
		    // homeTopicJson at its previous value for the parse below.
		    StringBuffer buffer = new StringBuffer();
		    try {
                InputStreamReader isr = new InputStreamReader(new FileInputStream(topicJsonFile));
                BufferedReader bufferReader = new BufferedReader(isr);
                String line="";
                while ((line = bufferReader.readLine())!=null){
                    buffer.append(line);
                }
                homeTopicJson = buffer.toString();
                bufferReader.close();
                isr.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
			// Topics are replaced here, and the caller then notifies the adapter.
			if(topics.size()>0) topics.clear();
			topics.addAll(DataParser.getAppHomeTopic(homeTopicJson));
		}else{
		    // The new version is saved once its download has been saved and parsed.
		    http.get(topicUrlPath,REQUEST_HOME_TOPIC,-1);
		}		
	}
	
	/**
	 * 显示签到结果
	 */
	private void showRet(SignInVo ret) {
		// Status 1 with Points 5 gives "签到成功！ +5分", 0 gives failure, 2 gives already signed in,
		// and any other value keeps "未知错误". The toast sits at the top start, 60 dp down.
		String msg = "未知错误";
		switch (ret.Status) {
		case 1:
			if (ret.Points > 0) {
				msg = "签到成功！ +" + ret.Points + "分";
			} else {
				msg = "签到成功！";
			}
			break;
		case 0:
			msg = "签到失败！";
			break;
		case 2:
			msg = "你已签到！";
			break;
		}
		Toast toast = Toast.makeText(mContext, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.TOP | Gravity.START, 0, ViewUtil.dpToPx(mContext, 60));
		toast.show();
	}
	
	/**
	 * 签到
	 */
	private void signIn() {
		// The stored access token is appended as SessionId without a login check, and the server's
		// Status decides the message.
		String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=signIn&SessionId=";
		url += Preferences.getAccessToken();
		http.get(url, REQUEST_SIGN_IN, -1);
	}

	@Override
	public void onResume() {
		// Queues message 1 on mHandler after 2000 ms, and onStop removes it; a page-visit
		// statistic is posted on every resume.
		mHandler.sendEmptyMessageDelayed(1, 2000);
		super.onResume();
		// 首页页面访问统计
        AnalyticalRequest.postHomePageAnalyticalRequest(this.getContext());
	}

	@Override
	public void onDestroy() {
		// Unregistering matches the registration in onCreate.
		eventBus.unregister(this);
		super.onDestroy();
	}

	@Override
	public void onStop() {
		mHandler.removeMessages(1);
		super.onStop();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        // Any return from the banner login sends the app home via goHome(3).
        if (requestCode == REQUEST_LOGIN) {
            ((HiApplication) getActivity().getApplication()).goHome(3);
        }
    }
	
	/**
	 * Only login events re-check the banner, which then hides it when the token is valid; other
	 * events change nothing here.
	 */
	public void onEvent(final LoginStatusChangedEvent event) {
		if (event.IsLogined()) {
		    showOrHideRedpacketTV();
		}
	}
	
	private OnClickListener onWebClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				String strUrl = v.getTag().toString();
				if (strUrl == null || strUrl.isEmpty()) {
					return;
				}
				
				if(strUrl.startsWith("tel://")){
	                // Only the scheme prefix is removed; the remainder is shown in the dialog and
	                // used in the dial URI.
	                final String phoneString=strUrl.replace("tel://","");
	                AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
	                    .setTitle(getString(R.string.dialog_title_dial))
	                    .setMessage(phoneString)
	                    .setPositiveButton(R.string.button_title_dial, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface dialog, int which) {
	                            // The call intent runs as a Runnable on mHandler rather than
	                            // inside the dialog callback.
	                            mHandler.post(new Runnable(){
	                                @Override
	                                public void run() {
	                                    Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneString));
	                                    getActivity().startActivity(myIntentDial);
	                                }
	                            });
	                        }
	                    })
	                    .setNegativeButton(R.string.button_title_cancel,null)
	                    .create();
	                alertDialog.setCancelable(false);
	                alertDialog.show();
	            }else if (!strUrl.startsWith("http") && !strUrl.startsWith("/")) {
	                if(strUrl.equals("page:FightGroupList")){
	                    Intent intent = new Intent(getActivity(), GroupListProductActivity.class);
	                    intent.putExtra("title", "拼团");
	                    startActivity(intent);
	                }else if (strUrl.equals("page:MyFightGroups")) {
	                    Intent intent = new Intent(getActivity(), MygroupListActivity.class);
	                    startActivity(intent);
	                }else if (strUrl.equals("page:OrderCenter")) {
	                    ((HiApplication) getActivity().getApplication()).getMain().changeTabs(3);
	                } else if (strUrl.equals("page:ShoppingCart")) {
	                    ((HiApplication) getActivity().getApplication()).getMain().changeTabs(2);
	                } else if (strUrl.equals("page:Category")) {
	                    ((HiApplication) getActivity().getApplication()).getMain().changeTabs(1);
	                } else if (strUrl.equals("page:OrderList")) {
	                    // Order list and lottery open only with a valid access token; otherwise
	                    // just a login prompt is shown.
	                    if (AppUtils.IsValidAccessToken()) {
	                        Intent intent = new Intent(getActivity(), ProductOrdersActivity.class);
	                        intent.putExtra(ProductOrdersActivity.INTENT_PARAM_STATUS, "0");
	                        startActivity(intent);
	                    } else {
	                        showToast(R.string.toast_login_prompts);
	                    }
	                } else if (strUrl.equals("page:Shake")) {
	                    if (AppUtils.IsValidAccessToken()) {
	                        Intent intent = new Intent(getActivity(), LotteryActivity.class);
	                        intent.putExtra("points", "0");
	                        startActivity(intent);
	                    } else {
	                        showToast(R.string.toast_login_prompts);
	                    }
	                } else if (strUrl.startsWith("evtavio://webShowProduct/null/")) {
	                    String strId = strUrl.replace("evtavio://webShowProduct/null/", "");
	                    Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
	                    intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, strId);
	                    startActivity(intent);
	                }
				} else {
					// A tag starting with "/" becomes RestfulServer + tag, e.g. "/a/b" →
					// RestfulServer + "/a/b".
					if (!strUrl.startsWith("http"))
						strUrl = app.getAppConfig().RestfulServer + strUrl;
					Intent intent = new Intent(getActivity(), WebViewActivity.class);
					intent.putExtra("webUrl", strUrl);
					startActivity(intent);
				}
			}
		}
	};
	
	/**
	 * Product boxes carry the product Id as their tag, set in getView; an empty or missing tag
	 * does nothing.
	 */
	private OnClickListener onProductClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getTag() != null) {
				String strId = v.getTag().toString();
				if (strId == null || strId.isEmpty()) {
					return;
				}

				Intent intent = new Intent(getActivity(), ProductDetailActivity.class);
				intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, strId);
				startActivity(intent);
			}
		}
	};

	/**
	 * Gives other classes the same router so their links behave like the home links.
	 */
	public OnClickListener getOnWebClickListener() {
		return onWebClickListener;
	}

	/**
	 * Keeps the dot row in step with the banner page: the selected page's dot gets dot_l and the
	 * previous one dot_s.
	 */
	private class ViewPagerOnPageChangeListener implements OnPageChangeListener {

		/**
		 * Starts at 0, matching initDots, which highlights the first dot.
		 */
		private int currentIndex;

		LinearLayout dots_llView;
		ViewPagerAdapter vpAdapter;

		ViewPagerOnPageChangeListener(LinearLayout dots_llView, ViewPagerAdapter vpAdapter) {
			this.dots_llView = dots_llView;
			this.vpAdapter = vpAdapter;
		}

		@Override
		public void onPageSelected(int position) {
			setCurDot(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		/**
		 * Out-of-range or repeated positions are ignored. Example: from 0 to 2, dot 2 becomes
		 * large, dot 0 small, and currentIndex becomes 2.
		 */
		private void setCurDot(int position) {
			if (dots_llView != null && vpAdapter != null && vpAdapter.ads != null && position >= 0
					&& position < vpAdapter.ads.size() && currentIndex != position) {
				if (dots_llView.getChildCount() > position) {
					ImageView dot = (ImageView) dots_llView.getChildAt(position);
					dot.setImageResource(R.drawable.dot_l);
				}

				if (dots_llView.getChildCount() > currentIndex) {
					ImageView dot = (ImageView) dots_llView.getChildAt(currentIndex);
					dot.setImageResource(R.drawable.dot_s);
				}
				currentIndex = position;
			}
		}
	}

	/**
	 * 初始化分页点
	 */
	private void initDots(LinearLayout dots_llView, ViewPagerAdapter vpAdapter) {
		// Rebuilds one dot per ad, copying the layout params of the existing dotImgView child. If
		// that child is missing nothing happens; so after an empty ad list has removed every dot,
		// later calls on that container also skip.
		ImageView dot;

		int margin = 0;
		LinearLayout.LayoutParams layoutParams = null;

		if (dots_llView != null && dots_llView.findViewById(R.id.dotImgView) != null) {
			if (margin == 0) {
				dot = (ImageView) dots_llView.findViewById(R.id.dotImgView);
				layoutParams = (LinearLayout.LayoutParams) dot.getLayoutParams();
			}

			dots_llView.removeAllViews();
			for (int i = 0; i < vpAdapter.ads.size(); ++i) {
				dot = new ImageView(getActivity());
				// Only the first new dot takes the dotImgView id, so the next call can find it and
				// reuse its layout params.
				if (i == 0)
					dot.setId(R.id.dotImgView);
				dot.setLayoutParams(layoutParams);
				dot.setEnabled(true);
				dot.setTag(Integer.valueOf(i));
				dot.setImageResource(R.drawable.dot_s);
				dot.setPadding(5, 0, 5, 0);
				dots_llView.addView(dot);
			}

			if (dots_llView.getChildCount() > 0) {
				ImageView dotFocus = (ImageView) dots_llView.getChildAt(0);
				dotFocus.setImageResource(R.drawable.dot_l);
			}
		}
	}

	/**
	 * 广告部分
	 */
	public class ViewPagerAdapter extends PagerAdapter {
		/**
		 * Pager for the banner; getView assigns ads from the topic dataset, and mListViews keeps
		 * one ImageView per position for reuse.
		 */
		public List<AppHomeTopic.UrlModel> ads;
		/**
		 * Number of upcoming getItemPosition calls that must answer POSITION_NONE.
		 */
		private int mCount = 0;
		public List<View> mListViews = new ArrayList<View>();

		/**
		 * Records the count so the pager treats every current page as changed. Example: 3 ads →
		 * the next 3 getItemPosition calls return POSITION_NONE, after which the default is used.
		 */
		public void notifyDataSetChanged() {
			mCount = getCount();
			super.notifyDataSetChanged();
		}

		/**
		 * Counting down mCount makes the pager drop and re-instantiate existing pages after the
		 * ads are replaced.
		 */
		public int getItemPosition(Object object) {
			int index = POSITION_NONE;
			if (mCount > 0) {
				mCount--;
				return index;
			}
			return super.getItemPosition(object);
		}

		/**
		 * The view is only detached from the pager; it stays in mListViews for reuse.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(ViewGroup container) {

		}

		@Override
		public int getCount() {
			return ads == null ? 0 : ads.size();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made when position is past the cached list; otherwise the cached
			// one is attached again. Either way the picture and link are rebound.
			ImageView view;
			if (position >= mListViews.size()) {
				view = new ImageView(getActivity());
				view.setAdjustViewBounds(true);
				view.setScaleType(ScaleType.FIT_XY);
				((ViewPager) container).addView(view);
				mListViews.add(view);
			} else {
				view = (ImageView) mListViews.get(position);
				((ViewPager) container).addView(view);
			}

			DisplayImageOptions option = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(R.drawable.default_pic).showImageOnLoading(R.drawable.default_pic)
					.showImageOnFail(R.drawable.default_pic).cacheOnDisc(true).build();

			imgageLoader.displayImage(ads.get(position).pic, view, option);

			// The link becomes the tag, so onWebClickListener routes banner taps.
			view.setTag(ads.get(position).link);
			view.setOnClickListener(onWebClickListener);
			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no pager state is saved or restored.
			return null;
		}

		@Override
		public void startUpdate(ViewGroup container) {
		}
	}

	/**
	 * Banner auto-scroll timer; each banner row owns one, and getView sets vpAds and vpAdapter
	 * before sending the first message.
	 */
	class ViewPagerHandle extends Handler {
		public MyViewPager vpAds;
		public ViewPagerAdapter vpAdapter;

		@Override
		public void handleMessage(Message msg) {
			// Moves to the next page every 2000 ms and wraps after the last one. Example: with 3
			// ads it goes 0→1→2→0. It reposts itself while the fragment has its view, even when
			// no pager is attached yet.
			switch (msg.what) {
			case 1:
				if (vpAds != null) {
					int totalcount = vpAdapter.ads.size();
					int currentItem = vpAds.getCurrentItem();
					int next = currentItem + 1 == totalcount ? 0 : currentItem + 1;

					if (totalcount > 0)
						vpAds.setCurrentItem(next, true);
				}
				if (getView() != null)
					sendEmptyMessageDelayed(1, 2000);
				break;
			}
		}
	}

	/**
	 * Each holder creates its own ViewPagerHandle, so every newly inflated banner row starts its
	 * own timer.
	 */
	class AdvertisementHolder {
		MyViewPager vpAds;
		LinearLayout dots_llView;
		ViewPagerHandle handle = new ViewPagerHandle();
	}

	class NavigateHolder {
		MyGridView navigateGridView;
	}
	
	/**
	 * Holds up to eight topic slots; layouts with fewer leave the rest null, and setTopicImages
	 * checks each one.
	 */
	class TopicHolder {
		ImageView titleImgView;		
		TopicImageView topicImgView1;
		TopicImageView topicImgView2;
		TopicImageView topicImgView3;
		TopicImageView topicImgView4;
		TopicImageView topicImgView5;
		TopicImageView topicImgView6;
		TopicImageView topicImgView7;
		TopicImageView topicImgView8;
	}

	/**
	 * Views for one two-product row, plus the section title shown only on the first row.
	 */
	protected static class ViewHolder1 {
		ImageView avatorLeftImageView;
		ImageView avatorRightImageView;

		TextView titleLeftTextView;
		TextView priceLeftTextView;
		TextView countLeftTextView;
		
		View lyLeftBox;
		View lyRightBox;
		TextView titleRightTextView;
		TextView priceRightTextView;
		TextView countRightTextView;

		View productTitleLayout;

	}

	/**
	 * Flattens topics and products into one list: positions below topics.size() are topics, and
	 * the rest are product rows of two.
	 */
	class ListViewAdapter extends BaseAdapter {
		/**
		 * View types run 0 to 7, within the 8 that getViewTypeCount reports, as ListView requires.
		 */
		private static final int TYPE_ADV = 0;
		private static final int TYPE_TOPIC1 = 1;
		private static final int TYPE_TOPIC2 = 2;
		private static final int TYPE_TOPIC3 = 3;
		private static final int TYPE_TOPIC4 = 4;
		private static final int TYPE_TOPIC5 = 5;
		private static final int TYPE_BOTTOM = 6;
		private static final int TYPE_NAV = 7;

		/**
		 * Taken from the activity when the adapter is built, so it needs an attached activity.
		 */
		private LayoutInflater inflater = getActivity().getLayoutInflater();

		/**
		 * If dpToPx(45) gives 135 px on a 1080 px screen, each product image is (1080 - 135) / 2 =
		 * 472 px square.
		 */
		private int imageWidth = (screenWidth - ViewUtil.dpToPx(mContext, 45)) / 2;
		private LinearLayout.LayoutParams productLayoutParams = new LinearLayout.LayoutParams(imageWidth, imageWidth);

		public ListViewAdapter() {
			productLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		}

		@Override
		public int getCount() {
			// Topics plus rows of two products, rounded up. Example: 3 topics and 5 products → 3 +
			// 2 + 1 = 6 rows.
			return topics.size() + datas.size() / 2 + datas.size() % 2;
		}

		@Override
		public int getItemViewType(int position) {
			if (position < topics.size()) {

				// Topic type codes pick the layout: 20 to 24 map to the five topic layouts, 8 to
				// the navigation grid and 9 to the banner pager. DataParser.getAppHomeTopic leaves
				// out other codes, and every position past the topics uses the two-product row.
				switch (topics.get(position).type){
					case 20:
						return TYPE_TOPIC1;
					case 21:
						return TYPE_TOPIC2;
					case 22:
						return TYPE_TOPIC3;
					case 23:
						return TYPE_TOPIC4;
					case 24:
						return TYPE_TOPIC5;
					case 8:
						return TYPE_NAV;
					case 9:
						return TYPE_ADV;
					default:
						return TYPE_BOTTOM;

				}
			}
			return TYPE_BOTTOM;
		}

		@Override
		public int getViewTypeCount() {
			// Must cover all eight constants above.
			return 8;
		}

		@Override
		public Object getItem(int position) {
			// Product rows return null; only topic rows have an item.
			return position < topics.size() ? topics.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Creates the layout and holder for the type when convertView is null, reuses the
			// tagged holder otherwise, then binds the data for the position.
			TopicHolder topicHolder = null;
			NavigateHolder navigateHolder = null;
			AdvertisementHolder advertisementHolder = null;
			ViewHolder1 holder1 = null;

			int viewType = getItemViewType(position);
			if (convertView == null) {
				switch (viewType) {
				case TYPE_TOPIC1:
					topicHolder = new TopicHolder();
					convertView = inflater.inflate(R.layout.home_topic1, null);
					topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
					topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
					topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
					topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
					topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
					convertView.setTag(topicHolder);
					break;
				case TYPE_TOPIC2:
					topicHolder = new TopicHolder();
					convertView = inflater.inflate(R.layout.home_topic2, null);
					topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
					topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
					topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
					topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
					topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
					topicHolder.topicImgView5 = (TopicImageView) convertView.findViewById(R.id.topicImgView5);
					topicHolder.topicImgView6 = (TopicImageView) convertView.findViewById(R.id.topicImgView6);
					convertView.setTag(topicHolder);
					break;
				case TYPE_TOPIC3:
					topicHolder = new TopicHolder();
					convertView = inflater.inflate(R.layout.home_topic3, null);
					topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
					topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
					topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
					topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
					topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
					topicHolder.topicImgView5 = (TopicImageView) convertView.findViewById(R.id.topicImgView5);
					topicHolder.topicImgView6 = (TopicImageView) convertView.findViewById(R.id.topicImgView6);
					convertView.setTag(topicHolder);
					break;
				case TYPE_TOPIC4:
					topicHolder = new TopicHolder();
					convertView = inflater.inflate(R.layout.home_topic4, null);
					topicHolder.titleImgView = (ImageView) convertView.findViewById(R.id.titleImgView);
					topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
					topicHolder.topicImgView2 = (TopicImageView) convertView.findViewById(R.id.topicImgView2);
					topicHolder.topicImgView3 = (TopicImageView) convertView.findViewById(R.id.topicImgView3);
					topicHolder.topicImgView4 = (TopicImageView) convertView.findViewById(R.id.topicImgView4);
					topicHolder.topicImgView5 = (TopicImageView) convertView.findViewById(R.id.topicImgView5);
					topicHolder.topicImgView6 = (TopicImageView) convertView.findViewById(R.id.topicImgView6);
					topicHolder.topicImgView7 = (TopicImageView) convertView.findViewById(R.id.topicImgView7);
					topicHolder.topicImgView8 = (TopicImageView) convertView.findViewById(R.id.topicImgView8);
					convertView.setTag(topicHolder);
					break;
				case TYPE_TOPIC5:
					topicHolder = new TopicHolder();
					convertView = inflater.inflate(R.layout.home_topic5, null);
					topicHolder.topicImgView1 = (TopicImageView) convertView.findViewById(R.id.topicImgView1);
					convertView.setTag(topicHolder);
					break;
				case TYPE_BOTTOM:
					holder1 = new ViewHolder1();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_home_item, null);
					holder1.productTitleLayout = convertView.findViewById(R.id.productTitleLayout);
					holder1.lyLeftBox = convertView.findViewById(R.id.ly_left);
					holder1.lyRightBox = convertView.findViewById(R.id.ly_right);
					holder1.titleLeftTextView = (TextView) convertView.findViewById(R.id.tvLeftTitle);
					holder1.priceLeftTextView = (TextView) convertView.findViewById(R.id.tvLeftPrice);
					holder1.avatorLeftImageView = (ImageView) convertView.findViewById(R.id.imgLeftAvatar);
					holder1.titleRightTextView = (TextView) convertView.findViewById(R.id.tvRightTitle);
					holder1.priceRightTextView = (TextView) convertView.findViewById(R.id.tvRightPrice);
					holder1.avatorRightImageView = (ImageView) convertView.findViewById(R.id.imgRightAvatar);
					holder1.avatorLeftImageView.setLayoutParams(productLayoutParams);
					holder1.avatorRightImageView.setLayoutParams(productLayoutParams);
					holder1.lyLeftBox.setOnClickListener(onProductClickListener);
					holder1.lyRightBox.setOnClickListener(onProductClickListener);
					holder1.countLeftTextView = (TextView) convertView.findViewById(R.id.tvCountLeft);
					holder1.countRightTextView = (TextView) convertView.findViewById(R.id.tvCountRight);

					convertView.setTag(holder1);
					break;
				case TYPE_NAV:
					navigateHolder = new NavigateHolder();
					convertView = inflater.inflate(R.layout.ly_home_navigates, null);
					navigateHolder.navigateGridView = (MyGridView) convertView.findViewById(R.id.navigateGridView);
					convertView.setTag(navigateHolder);

					NavigateGridAdapter navigateAdapter = new NavigateGridAdapter();
					navigateHolder.navigateGridView.setAdapter(navigateAdapter);
					break;
				case TYPE_ADV:
					advertisementHolder = new AdvertisementHolder();
					convertView = inflater.inflate(R.layout.ly_home_ad, null);
					advertisementHolder.vpAds = (MyViewPager) convertView.findViewById(R.id.ads_vpView);

					ViewGroup.LayoutParams layoutParams = advertisementHolder.vpAds.getLayoutParams();
					DisplayMetrics metric = new DisplayMetrics();
					getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
					layoutParams.width = metric.widthPixels;
					// Banner height follows the screen width at a ratio of 2.03, e.g. 1080 px wide
					// → 532 px high.
					layoutParams.height = (int) (metric.widthPixels / 2.03);
					advertisementHolder.vpAds.setLayoutParams(layoutParams);

					advertisementHolder.dots_llView = (LinearLayout) convertView.findViewById(R.id.dots_llView);
					convertView.setTag(advertisementHolder);

					// Each new banner row gets its own adapter, dot listener and timer, which
					// fires first after 2000 ms.
					ViewPagerAdapter vpAdapter = new ViewPagerAdapter();
					advertisementHolder.vpAds.setOnPageChangeListener(
							new ViewPagerOnPageChangeListener(advertisementHolder.dots_llView, vpAdapter));
					advertisementHolder.vpAds.setAdapter(vpAdapter);

					advertisementHolder.handle.vpAdapter = vpAdapter;
					advertisementHolder.handle.vpAds = advertisementHolder.vpAds;
					advertisementHolder.handle.sendEmptyMessageDelayed(1, 2000);
					break;
				}
			} else {
				switch (viewType) {
				case TYPE_BOTTOM:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_NAV:
					navigateHolder = (NavigateHolder) convertView.getTag();
					break;
				case TYPE_ADV:
					advertisementHolder = (AdvertisementHolder) convertView.getTag();
					break;
				default:
					// Every topic layout type shares TopicHolder.
					topicHolder=(TopicHolder) convertView.getTag();
					break;
				}
			}

			// Products use default_pic placeholders, while topic rows switch to white_bg below.
			DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic)
					.showImageOnLoading(R.drawable.default_pic).showImageOnFail(R.drawable.default_pic)
					.cacheOnDisc(true).build();

			switch (viewType) {
			case TYPE_BOTTOM:
				// Row index among product rows. Example: 3 topics and position 4 → i = 1, showing
				// products 2 and 3.
				int i = position - topics.size();
				ProductVo productVo = datas.get(i * 2);
				if (productVo != null) {
					holder1.titleLeftTextView.setText(productVo.Name);
					holder1.lyLeftBox.setTag(productVo.Id);
					holder1.priceLeftTextView.setText("¥" + productVo.Price);
					holder1.countLeftTextView.setText(getString(R.string.code_search_sale_msg) + productVo.SaleCount + getString(R.string.code_search_sale_msg1));
					imgageLoader.displayImage(productVo.getNormalPicture(), holder1.avatorLeftImageView, options);
				}

				// With an odd count the last row's right box is made invisible, keeping its space
				// so the left box stays the same size.
				if (datas.size() > i * 2 + 1) {
					holder1.lyRightBox.setVisibility(View.VISIBLE);
					productVo = datas.get(i * 2 + 1);
					holder1.lyRightBox.setTag(productVo.Id);
					if (productVo != null) {
						holder1.titleRightTextView.setText(productVo.Name);
						holder1.priceRightTextView.setText("¥" + productVo.Price);
						holder1.countRightTextView.setText(getString(R.string.code_search_sale_msg) + productVo.SaleCount + getString(R.string.code_search_sale_msg1));
						imgageLoader.displayImage(productVo.getNormalPicture(), holder1.avatorRightImageView, options);
					}
				} else {
					holder1.lyRightBox.setVisibility(View.INVISIBLE);
				}
				
				// The products section title shows only above the first product row.
				if (i == 0) {
					holder1.productTitleLayout.setVisibility(View.VISIBLE);
				} else {
					holder1.productTitleLayout.setVisibility(View.GONE);
				}
				break;
			case TYPE_NAV:
				// The grid's adapter gets this topic's dataset and redraws.
				AppHomeTopic homeTopic = (AppHomeTopic) getItem(position);
				NavigateGridAdapter adapter = (NavigateGridAdapter) navigateHolder.navigateGridView.getAdapter();
				adapter.navigates = homeTopic.dataset;
				adapter.notifyDataSetChanged();
				break;
			case TYPE_ADV:
				homeTopic = (AppHomeTopic) getItem(position);
				ViewPagerAdapter vpAdapter = (ViewPagerAdapter) advertisementHolder.vpAds.getAdapter();
				// The ads are replaced, the dots rebuilt and the pager sent back to the first page
				// each time this row is bound.
				vpAdapter.ads = homeTopic.dataset;
				vpAdapter.notifyDataSetChanged();
				initDots(advertisementHolder.dots_llView, vpAdapter);

				if (vpAdapter.ads.size() > 0)
					advertisementHolder.vpAds.setCurrentItem(0);
			    break;
			 default:
			  // Topic images use white_bg placeholders instead of default_pic.
			  options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.white_bg)
				.showImageOnLoading(R.drawable.white_bg).showImageOnFail(R.drawable.white_bg)
				.cacheOnDisc(true).build();
			    homeTopic = (AppHomeTopic) getItem(position);
				setTopicImages(homeTopic,topicHolder,options);
				break;
			}
			return convertView;
		}

		 /*多图 单图
		   */
        void setTopicImages(AppHomeTopic homeTopic, TopicHolder holder, DisplayImageOptions options){

			// Dataset item 0 is the title image when there is more than one item; items 1 onward
			// fill slots 1 to 8 in order. Example: 5 items → 0 to the title, 1 to 4 to slots 1 to
			// 4. A type-24 topic with one item shows it in slot 1.
			if(holder.titleImgView!=null){
				if(homeTopic.dataset.size() > 1)
					imgageLoader.displayImage(homeTopic.dataset.get(0).pic,holder.titleImgView,options);
			}
			else{
				// Layouts without a title view take their single item in slot 1.
				if(homeTopic.type==24 && homeTopic.dataset.size()==1){
					holder.topicImgView1.displayImage(homeTopic.dataset.get(0),options,imgageLoader);
				}
			}

          // Items with no matching slot (null fields, or more than eight after the title) are
          // skipped.
          for (int i = 1; i < homeTopic.dataset.size(); i++) {
                 switch (i-1){
                      case 0:
                          if(holder.topicImgView1!=null){
                              holder.topicImgView1.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
                          }
                          break;
                      case 1:
                          if(holder.topicImgView2!=null){
                              holder.topicImgView2.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
                          }
                          break;
					  case 2:
						  if(holder.topicImgView3!=null){
							  holder.topicImgView3.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
						  break;
					  case 3:
						  if(holder.topicImgView4!=null){
							  holder.topicImgView4.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
						  break;
					  case 4:
						  if(holder.topicImgView5!=null){
							  holder.topicImgView5.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
						  break;
					  case 5:
						  if(holder.topicImgView6!=null){
							  holder.topicImgView6.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
						  break;
					  case 6:
						  if(holder.topicImgView7!=null){
							  holder.topicImgView7.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
						  break;
					  case 7:
						  if(holder.topicImgView8!=null){
							  holder.topicImgView8.displayImage(homeTopic.dataset.get(i),options,imgageLoader);
						  }
					      break;
                      default:
                          break;
				  }
			}
		}
	}

	/**
	 * Grid for the navigation topic; navigates is assigned from the topic dataset in getView, and
	 * getCount is 0 until then.
	 */
	class NavigateGridAdapter extends BaseAdapter {

		public List<AppHomeTopic.UrlModel> navigates;

		@Override
		public int getCount() {
			return navigates == null ? 0 : navigates.size();
		}

		@Override
		public Object getItem(int position) {
			// Assumes navigates is set and the position is in range.
			return navigates.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The holder is created once per inflated cell and then rebound through setNavigate.
			NavigateViewHolder holder = null;
			if (convertView == null) {
				convertView = getActivity().getLayoutInflater().inflate(R.layout.navigate_grid_item, null);
				holder = new NavigateViewHolder();
				holder.setHomeNavigateImageView((ImageView) convertView.findViewById(R.id.homeNavgateImageView1));
				holder.setHomeNavigateTextView((TextView) convertView.findViewById(R.id.homeNavgateTextView1));
				convertView.setTag(holder);
			} else {
				holder = (NavigateViewHolder) convertView.getTag();
			}
			holder.setNavigate(navigates.get(position));
			return convertView;
		}

	}

	/**
	 * The click listener is attached once when the image view is set, and setNavigate changes only
	 * the tag, so a reused cell routes its current link.
	 */
	class NavigateViewHolder {
		private ImageView homeNavigateImageView;
		private TextView homeNavigateTextView;

		private AppHomeTopic.UrlModel navigate;

		/**
		 * index_nav is the placeholder for empty, loading and failed images.
		 */
		private DisplayImageOptions option = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.index_nav)
				.showImageOnLoading(R.drawable.index_nav).showImageOnFail(R.drawable.index_nav).cacheOnDisc(true)
				.build();

		public NavigateViewHolder() {
			
		}

		public void setHomeNavigateImageView(ImageView homeNavigateImageView) {
			this.homeNavigateImageView = homeNavigateImageView;
			this.homeNavigateImageView.setOnClickListener(onWebClickListener);
		}

		public void setHomeNavigateTextView(TextView homeNavigateTextView) {
			this.homeNavigateTextView = homeNavigateTextView;
		}

		/**
		 * Loads the icon, stores the link as the tag for onWebClickListener and shows the title.
		 */
		public void setNavigate(AppHomeTopic.UrlModel navigate) {
			this.navigate = navigate;

			imgageLoader.displayImage(navigate.pic, homeNavigateImageView, option);
			homeNavigateImageView.setTag(navigate.link);

			homeNavigateTextView.setText(navigate.title);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

		// A grant replays the scan click, which now finds the permission and opens
		// CaptureActivity; any other case, including a different request code, shows the denial
		// toast.
		if(requestCode==REQUEST_PERMISSION_CAMERA && grantResults.length > 0 && grantResults[0]== PackageManager.PERMISSION_GRANTED){
			scanButtonView.callOnClick();
		}else{
			Toast.makeText(mContext,"您禁止了相机权限,无法使用扫一扫,请在设置中开启相关权限.",Toast.LENGTH_LONG).show();
		}

	}

}
