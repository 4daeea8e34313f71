/*
 * Listens to the accelerometer while the screen is resumed and turns each shake into one
 * ShakeLottery POST carrying the session token. A reading counts when its acceleration magnitude
 * exceeds SHAKE_THRESHOLD and more than SHAKE_INTERVAL ms have passed since the last counted
 * shake. The points balance starts from the "points" intent extra and is lowered locally by each
 * reply's Integral, then shown with the draw result and the remaining draw count. Server refusals
 * arrive as HiDataException and are shown as toasts.
 */
package com.evtavio.ljsc.ui.activities.more;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.LotteryVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;

import java.util.HashMap;
import java.util.Map;

/**
 * 摇一摇: each shake of the phone draws once at the shop server, which takes the draw's points.
 * The screen shows the result and the points left.
 */
public class LotteryActivity extends BaseActivityWithMenuAndNet implements SensorEventListener {

	/**
	 * This is the only request code this screen sends, and it is passed back to the http
	 * callbacks.
	 */
	private static final int REQUEST_SHAKE_LOTTERY = 1000;
	/** Acceleration (m/s², gravity included) beyond which a reading counts as a shake. */
	private static final float SHAKE_THRESHOLD = 19f;
	/** Readings within this many ms of the last shake belong to the same shake. */
	private static final long SHAKE_INTERVAL = 1500;

	private SensorManager sensorManager;
	/**
	 * Starting at 0 lets the first strong reading count at once.
	 */
	private long lastShakeTime = 0;
	/**
	 * Local balance shown in pointsTextView. It is lowered by each draw's cost and never re-read
	 * from the server.
	 */
	private int points;
	private TextView pointsTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lottery);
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
		case R.id.historyTextView:
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webTitle", getString(R.string.lottery_history));
			intent.putExtra("webUrl", app.getAppConfig().getLotteryHistory());
			startActivity(intent);
			break;
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.lottery_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.historyTextView).setOnClickListener(this);
		pointsTextView = (TextView) findViewById(R.id.pointsTextView);
	}

	@Override
	protected void initData() {
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// The extra must be a decimal integer sent as a String. parseInt throws on anything else.
		points = Integer.parseInt(getIntent().getStringExtra("points"));
		pointsTextView.setText(getString(R.string.lottery_points, points));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered here and removed in onPause, so shakes are sensed only while this screen is
		// resumed.
		sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	protected void onPause() {
		// Unregistering before super.onPause stops late readings from starting draws while the
		// screen leaves.
		sensorManager.unregisterListener(this);
		super.onPause();
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0], y = event.values[1], z = event.values[2];
		long now = System.currentTimeMillis();
		// At rest the magnitude is about 9.8 (gravity), so only a sharp swing passes. Readings
		// (12, 10, 9) give sqrt(325) ≈ 18.0, which is below 19, so nothing happens. Readings (15,
		// 10, 9) give sqrt(406) ≈ 20.1, which starts a draw if more than 1500 ms have passed.
		if (Math.sqrt(x * x + y * y + z * z) > SHAKE_THRESHOLD && now - lastShakeTime > SHAKE_INTERVAL) {
			// Stamped before sending so that later readings from the same motion fall inside the
			// interval. The gate is time-based only: a new shake after the interval sends another
			// request even while a reply is pending.
			lastShakeTime = now;
			Map<String, String> params = new HashMap<String, String>();
			params.put("SessionID", Preferences.getAccessToken());
			http.post(app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=ShakeLottery",
					REQUEST_SHAKE_LOTTERY, params);
			showProgressDlg();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			// Type 1 marks a prize and is shown with its Name through lottery_prize. Any other
			// type shows Content alone.
			LotteryVo lottery = DataParser.getLottery(content);
			// Integral is the draw's cost as a string. For example, 100 points and Integral "10"
			// leave 90 on screen.
			points -= Integer.parseInt(lottery.Integral);
			pointsTextView.setText(getString(R.string.lottery_points, points));
			((TextView) findViewById(R.id.resultTextView)).setText(lottery.Type == 1
					? getString(R.string.lottery_prize, lottery.Name, lottery.Content) : lottery.Content);
			((TextView) findViewById(R.id.timesTextView)).setText(getString(R.string.lottery_times, lottery.Times));
		} catch (HiDataException ex) {
			// 105 no points, 106 no draws left today: the server's message says which.
			showToast(ex.Message);
		} catch (Exception ex) {
			// Any other failure, such as a non-numeric Integral, shows the exception's own
			// message.
			showToast(ex.getMessage());
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode) {
		// Each of the three callbacks closes the dialog opened when the draw was sent.
		closeProgressDlg();
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
		closeProgressDlg();
		showToast(ErrorMsg);
	}
}
