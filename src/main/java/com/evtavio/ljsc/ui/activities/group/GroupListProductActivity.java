/*
 * Shows the group-buy product list from one request. initData binds the adapter, sends
 * GetFightGroupList and opens the progress dialog, and each of the three answer callbacks closes
 * it. A successful answer is appended to data, which the adapter reads directly. A tap maps the
 * row position back to data to open that product's detail screen. There is no paging; the whole
 * list arrives in one answer.
 */
package com.evtavio.ljsc.ui.activities.group;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.GroupProductList;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 拼团: the group-buy activities; a tap opens the product's detail.
 */
public class GroupListProductActivity extends BaseActivityWithMenuAndNet {

	private static final int REQUEST_GET_GROUP_PRODUCTS = 1000;

	private List<GroupProductList> data = new ArrayList<GroupProductList>();
	/**
	 * Created with the field, before onCreate; it only reads data when the list view asks for
	 * rows.
	 */
	private GroupProductAdapter adapter = new GroupProductAdapter();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic).showImageOnFail(R.drawable.default_pic).cacheOnDisc(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_list_product);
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
		((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		ListView listView = (ListView) findViewById(R.id.dataListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupListProductActivity.this, ProductDetailActivity.class);
				// No header views are added, so the row position is the index into data.
				intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, data.get(position).ProductId);
				startActivity(intent);
			}
		});
		// Builds the address from the RestfulServer base plus the handler path, unlike the search
		// screen, which asks AppConfig for its products URL.
		http.get(app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=GetFightGroupList",
				REQUEST_GET_GROUP_PRODUCTS, -1);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			// Appends to data, and initData sends one request, so the list is filled once per
			// screen.
			data.addAll(DataParser.getGroupProducts(content));
			adapter.notifyDataSetChanged();
		} catch (HiDataException ex) {
			// HiDataException carries the server's or the parser's text in Message; any other
			// exception shows its getMessage().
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

	class GroupProductAdapter extends BaseAdapter {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Inflated with no parent, so the ListView gives the row default layout
				// parameters.
				convertView = getLayoutInflater().inflate(R.layout.ly_group_product_item, null);
				TextView salePrice = ViewHolder.findViewById(convertView, R.id.salePriceTextView);
				// Set only when a row is first inflated. Recycled rows keep the same TextView and
				// its paint, so every row shows the sale price struck through.
				salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			}
			GroupProductList item = data.get(position);
			// A missing image URL, a loading image and a failed image all show default_pic through
			// the options above.
			ImageLoader.getInstance().displayImage(item.getSmallPicture(),
					(ImageView) ViewHolder.findViewById(convertView, R.id.pictureImageView), options);
			((TextView) ViewHolder.findViewById(convertView, R.id.nameTextView)).setText(item.ProductName);
			((TextView) ViewHolder.findViewById(convertView, R.id.fightPriceTextView))
					.setText(getString(R.string.group_price, item.FightPrice));
			((TextView) ViewHolder.findViewById(convertView, R.id.salePriceTextView))
					.setText(getString(R.string.group_sale_price, item.SalePrice));
			((TextView) ViewHolder.findViewById(convertView, R.id.infoTextView))
					.setText(getString(R.string.group_info, item.MaxCount, item.LimitedHour));
			return convertView;
		}
	}
}
