/*
 * Bottom sheet with three linked wheels for choosing province, city and zone, whose lists come one
 * level at a time from the region service. Every reply auto-selects its first entry and requests
 * the next level down, so a single province request fills all three wheels; moving a wheel
 * restarts that chain below it. One HttpUtil instance sends every request, and the request code
 * tells OnSuccess which level a reply belongs to. Commit returns the joined region names and the
 * zone's ID.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.HiApplication;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.RegionModel;
import com.evtavio.ljsc.utils.HttpUtil;

import java.util.ArrayList;

public class PreviewActivity extends Activity implements WheelPicker.OnItemSelectedListener, View.OnClickListener, HttpUtil.HttpEventListener{

	private static final String TAG = "PreviewActivity";
	private WheelPicker wheelLeft;
	private WheelPicker wheelCenter;
	private WheelPicker wheelRight;

	/**
	 * Created on the first region request and reused for later ones.
	 */
	private HttpUtil http;

	private RegionModel province;
	private RegionModel city;
	private RegionModel zone;

	/**
	 * Routes each reply in OnSuccess to its level of the hierarchy.
	 */
	private static final int REQUEST_PROVINCES = 100;
	private static final int REQUEST_CITIES = 101;
	private static final int REQUEST_ZONE = 102;

	private ArrayList<RegionModel> provinceModels;
	private ArrayList<RegionModel> cityModels;
	private ArrayList<RegionModel> zoneModels;

	/**
	 * Result extra keys for the joined region name and the chosen zone's ID.
	 */
	public static final String FULL_REGION = "FULL_REGION";
	public static final String LAST_REGION_ID= "LAST_REGION_ID";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_preview);

		// Stretches the window to full width and pins it to the bottom of the screen.
		WindowManager.LayoutParams p = getWindow().getAttributes();  // 获取对话框当前的参数值
		p.width = WindowManager.LayoutParams.MATCH_PARENT;   // 宽度
		p.gravity = Gravity.BOTTOM;                         // 放在底部
		getWindow().setAttributes(p);

		wheelLeft = (WheelPicker) findViewById(R.id.main_wheel_left);
		wheelLeft.setOnItemSelectedListener(this);

		wheelCenter = (WheelPicker) findViewById(R.id.main_wheel_center);
		wheelCenter.setOnItemSelectedListener(this);

		wheelRight = (WheelPicker) findViewById(R.id.main_wheel_right);
		wheelRight.setOnItemSelectedListener(this);


		// Parent ID "0" asks for the top level, the provinces.
		getRegionData("0", REQUEST_PROVINCES);

	}

	private void getRegionData(String parentId, int requestCode) {
		if(http == null)
			http = new HttpUtil(this, this);

		String url = ((HiApplication)getApplication()).getAppConfig().RestfulServer + "/Handler/AreaRegisterHandler.ashx?action=getregions&parentId=" + parentId;
		http.get(url, requestCode, -1);
	}

	@Override
	public void onItemSelected(WheelPicker picker, Object data, int position) {

		// The wheel position indexes the matching model list, since getWheelData builds the names
		// in the same order.
		switch (picker.getId()){
			case R.id.main_wheel_left:
				province = provinceModels.get(position);
				getRegionData(province.RegionId, REQUEST_CITIES);
				break;

			case R.id.main_wheel_center:
				city = cityModels.get(position);
				getRegionData(city.RegionId, REQUEST_ZONE);
				break;

			case R.id.main_wheel_right:
				zone = zoneModels.get(position);
				break;
		}
	}


	@Override
	public void onClick(View v) {

		switch (v.getId()) {

			case R.id.commitBtn:

				// Without a zone, such as after a failed or empty region reply, commit closes
				// like cancel.
				if (zone == null) {
					finish();
					break;
				}
				Intent intent = new Intent();
				// Names are joined with no separator, so province "A", city "B" and zone "C" give
				// "ABC".
				intent.putExtra(FULL_REGION, province.RegionName + city.RegionName + zone.RegionName);
				intent.putExtra(LAST_REGION_ID, zone.RegionId);
				// Result code defined by UserLoginActivity, which the caller checks for.
				setResult(UserLoginActivity.RESULT_REGION, intent);
				finish();

				break;

			case R.id.cancelBtn:

				finish();

				break;
		}

	}

	@Override
	public void OnTimeOut(int RequestCode) {

		Toast.makeText(this, R.string.request_time_out, Toast.LENGTH_LONG).show();

	}

	@Override
	public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {

		// An error leaves the wheels and selections as they were.
		Log.i(TAG, "OnError: ");
		Toast.makeText(this, ErrorMsg, Toast.LENGTH_LONG).show();

	}

	@Override
	public void OnSuccess(int RequestCode, String content) {


		try {
			ArrayList<RegionModel> regionModels = DataParser.getRegions(content);
			switch (RequestCode) {
				case REQUEST_PROVINCES:

					this.provinceModels = regionModels;
					wheelLeft.setData(getWheelData(regionModels));
					// The first province is taken as selected without waiting for the wheel, which
					// starts the city and zone requests.
					province = regionModels.get(0);
					getRegionData(province.RegionId, REQUEST_CITIES);

					break;

				case REQUEST_CITIES:

					this.cityModels = regionModels;
					wheelCenter.setData(getWheelData(regionModels));
					// A province without cities leaves no city or zone chosen.
					city = null;
					zone = null;
					// The right wheel stays empty until the zone reply for the new city arrives.
					wheelRight.setData(null);
					city = regionModels.get(0);
					getRegionData(city.RegionId, REQUEST_ZONE);
					break;

				case REQUEST_ZONE:

					this.zoneModels = regionModels;
					wheelRight.setData(getWheelData(regionModels));
					// Cleared first so that if the list is empty and get(0) throws, no zone from
					// the previous city remains chosen.
					zone = null;
					zone = regionModels.get(0);

					break;
			}
		} catch (Exception e) {
			// Failures are only printed; fields set before the failing step keep their new values.
			e.printStackTrace();
		}

	}

	private ArrayList<String> getWheelData(ArrayList<RegionModel> regionModels) {

		ArrayList<String> datas;

		// Null or empty input yields null rather than an empty list.
		if(regionModels == null || regionModels.size() == 0){

			datas= null;

		}else {

			datas= new ArrayList<>();
			for (int i = 0; i < regionModels.size(); i++) {
				datas.add(regionModels.get(i).RegionName);
			}

		}
		return datas;
	}
}
