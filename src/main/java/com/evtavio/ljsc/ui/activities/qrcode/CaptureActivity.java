package com.evtavio.ljsc.ui.activities.qrcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * 扫一扫：相机预览的每一帧交给 ZXing 识别二维码；网址在网页页面打开，其他文字显示出来。
 */
public class CaptureActivity extends BaseActivityWithMenu implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set and cleared by the SurfaceHolder callbacks. When the surface appears after onResume,
	 * surfaceCreated starts the preview instead.
	 */
	private boolean hasSurface = false;
	private TextView tvResult;
	private QRCodeReader reader = new QRCodeReader();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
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
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.shop_scan);
		tvResult = (TextView) findViewById(R.id.tvResult);
		surfaceHolder = ((SurfaceView) findViewById(R.id.previewSurfaceView)).getHolder();
		surfaceHolder.addCallback(this);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		// Rotates only the on-screen preview for portrait. The bytes passed to onPreviewFrame keep
		// the sensor's own orientation.
		camera.setDisplayOrientation(90);
		camera.setPreviewCallback(this);
		startPreview();
	}

	@Override
	protected void onPause() {
		// 离开页面时释放相机
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		// Nulled so that startPreview does nothing until onResume opens a new camera.
		camera = null;
		super.onPause();
	}

	private void startPreview() {
		if (camera != null && hasSurface) {
			try {
				// An IOException here is only logged, and startPreview is still called.
				camera.setPreviewDisplay(surfaceHolder);
			} catch (IOException e) {
				e.printStackTrace();
			}
			camera.startPreview();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so that a later onResume waits for surfaceCreated before starting the preview.
		hasSurface = false;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// 已经打开网页、页面正在关闭时不再识别
		if (isFinishing()) {
			return;
		}
		// The preview size is read for every frame because the layout of the frame bytes depends
		// on it.
		Camera.Size size = camera.getParameters().getPreviewSize();
		decode(data, size.width, size.height);
	}

	/**
	 * 识别一帧 NV21 预览图像，没有二维码时什么也不做。
	 */
	private void decode(byte[] data, int width, int height) {
		// Uses the whole frame (offset 0, 0, at full width and height) without mirroring. In NV21
		// the first width*height bytes are the luminance plane that ZXing reads.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
		try {
			String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
			if (text.startsWith("http://") || text.startsWith("https://")) {
				Intent intent = new Intent(this, WebViewActivity.class);
				intent.putExtra("webUrl", text);
				startActivity(intent);
				finish();
			} else {
				tvResult.setText(text);
			}
		} catch (ReaderException e) {
			// 这一帧没有识别出二维码
		} finally {
			// Clears the reader's state between frames, and runs whether decoding returned or
			// threw.
			reader.reset();
		}
	}
}
