/*
 * Fetches one product by the id in INTENT_PARAM_ID with a GET to the products address, showing a
 * progress dialog until one of the callbacks closes it. On success it adds one ImageView per image
 * URL to the lyImages strip, loads each through Universal Image Loader, and then fills in the
 * name, prices, sale count and description. A single price is shown when the minimum and maximum
 * sale prices are equal strings; otherwise a range is shown. Parse and server errors become
 * toasts.
 */
package com.evtavio.ljsc.ui.activities.products;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.ProductDetailVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 商品详情：图片、名称、价格区间、市场价、销量和描述。
 */
public class ProductDetailActivity extends BaseActivityWithMenuAndNet {
	/**
	 * Extra key that callers such as the message list use for the product id. The id string is
	 * appended to the query as it is given.
	 */
	public static final String INTENT_PARAM_ID = "productId";

	private static final int REQUEST_GET_PRODUCT_DETAIL = 1000;

	/**
	 * The same default picture is shown while loading, on failure and for an empty address. Loaded
	 * images are cached on disk.
	 */
	private DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic)
			.cacheOnDisc(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_detail);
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
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.shop_product_detail);
	}

	@Override
	protected void initData() {
		String url = app.getAppConfig().getProducts() + "?action=GetProductDetail&productId="
				+ getIntent().getStringExtra(INTENT_PARAM_ID);
		http.get(url, REQUEST_GET_PRODUCT_DETAIL, -1);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			ProductDetailVo d = DataParser.getProductDetail(content);
			// 每张图片占一屏宽，横向滑动查看
			LinearLayout lyImages = (LinearLayout) findViewById(R.id.lyImages);
			for (String image : d.Images) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				// Width and height both equal screenWidth, so every picture becomes a square that
				// CENTER_CROP scales to fill and trims at the edges.
				lyImages.addView(imageView, new LinearLayout.LayoutParams(screenWidth, screenWidth));
				ImageLoader.getInstance().displayImage(image, imageView, option);
			}
			((TextView) findViewById(R.id.tvName)).setText(d.Name);
			// The prices are compared as strings, so "9.90" and "9.9" count as different and show
			// a range.
			String price = d.MinSalePrice.equals(d.MaxSalePrice) ? getString(R.string.shop_price, d.MinSalePrice)
					: getString(R.string.shop_price_range, d.MinSalePrice, d.MaxSalePrice);
			((TextView) findViewById(R.id.tvPrice)).setText(price);
			((TextView) findViewById(R.id.tvMarketPrice)).setText(getString(R.string.shop_market_price, d.MarketPrice));
			((TextView) findViewById(R.id.tvSaleCount)).setText(getString(R.string.shop_sale_count, d.SaleCount));
			((TextView) findViewById(R.id.tvDesc)).setText(d.Desc);
		} catch (HiDataException ex) {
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
