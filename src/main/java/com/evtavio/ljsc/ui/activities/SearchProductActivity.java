/*
 * Shows a paged product list. initData reads the search extras, binds the adapter and asks for
 * page 1. The scroll listener asks for the next page when the last row comes into view. Each
 * successful answer appends its items to data, which the adapter reads directly, advances
 * currentPage, and sets isCompleted once TotalCount items are held. isLoading is cleared on
 * success, timeout and failure, and keeps a second request from starting while one is open.
 */
package com.evtavio.ljsc.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.ListResultVo;
import com.evtavio.ljsc.entities.ProductVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品搜索：按 "search_keyword" 和/或 "search_category" 分页列出商品，每页10条。
 */
public class SearchProductActivity extends BaseActivityWithMenuAndNet {

	private static final int REQUEST_GET_PRODUCTS = 1000;

	private List<ProductVo> data = new ArrayList<ProductVo>();
	private ProductAdapter adapter;
	private ListView productListView;
	private TextView tvEmpty;
	private String keyword;
	private String cid;
	// 下一次加载的页码
	private int currentPage = 1;
	/**
	 * Set once data holds TotalCount items, and from then on stops all further page requests.
	 */
	private boolean isCompleted = false;
	/**
	 * True between getData and its answer, so repeated onScroll calls while the last row stays
	 * visible do not ask for the same page twice.
	 */
	private boolean isLoading = false;

	private DisplayImageOptions option = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic)
			.showImageOnFail(R.drawable.default_pic)
			.cacheOnDisc(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_product);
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
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.shop_product_list);
		tvEmpty = (TextView) findViewById(R.id.tvEmpty);
		productListView = (ListView) findViewById(R.id.productListView);
	}

	@Override
	protected void initData() {
		keyword = getIntent().getStringExtra("search_keyword");
		cid = getIntent().getStringExtra("search_category");

		adapter = new ProductAdapter();
		productListView.setAdapter(adapter);
		productListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(SearchProductActivity.this, ProductDetailActivity.class);
				// No header views are added, so the row position is the index into data.
				intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, data.get(position).Id);
				startActivity(intent);
			}
		});
		productListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			// With 10 items loaded and rows 4 to 9 visible, 4 + 6 >= 10 asks for the next page.
			// totalItemCount > 0 keeps the empty list from triggering, since initData already asks
			// for page 1.
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 滚到列表末尾时加载下一页
				if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount
						&& !isCompleted && !isLoading) {
					getData();
				}
			}
		});

		getData();
	}

	private void getData() {
		// keyword is URL-encoded, while cid is appended as it is; a missing extra becomes an empty
		// parameter.
		String url = app.getAppConfig().getProducts() + "?action=GetProducts&keyword="
				+ Uri.encode(keyword == null ? "" : keyword) + "&cid=" + (cid == null ? "" : cid)
				+ "&pageIndex=" + currentPage + "&pageSize=10";
		http.get(url, REQUEST_GET_PRODUCTS, -1);
		isLoading = true;
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		// Cleared before parsing, so after a parse error scrolling can ask again, and currentPage
		// has not moved.
		isLoading = false;
		closeProgressDlg();
		try {
			ListResultVo<ProductVo> d = DataParser.getProducts(content);
			data.addAll(d.Data);
			// For example, with TotalCount 23, data holds 10, 20 and then 23 items, so isCompleted
			// becomes true after page 3.
			isCompleted = data.size() >= d.TotalCount;
			// Advances only after a page has parsed, so a failed or timed-out request is retried
			// with the same page number on the next scroll.
			currentPage = currentPage + 1;
			adapter.notifyDataSetChanged();
			// The empty text shows only while no product has been loaded at all.
			tvEmpty.setVisibility(data.isEmpty() ? View.VISIBLE : View.GONE);
		} catch (HiDataException ex) {
			showToast(ex.Message);
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode) {
		isLoading = false;
		closeProgressDlg();
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
		isLoading = false;
		closeProgressDlg();
		showToast(ErrorMsg);
	}

	class ProductAdapter extends BaseAdapter {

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
				// Inflates with the parent but without attaching, so the row keeps the layout
				// parameters from its XML.
				convertView = LayoutInflater.from(SearchProductActivity.this).inflate(
						R.layout.ly_search_product_item, parent, false);
			}
			ProductVo item = data.get(position);
			ImageView imgPic = ViewHolder.findViewById(convertView, R.id.imgPic);
			ImageLoader.getInstance().displayImage(item.Picture, imgPic, option);
			((TextView) ViewHolder.findViewById(convertView, R.id.tvName)).setText(item.Name);
			((TextView) ViewHolder.findViewById(convertView, R.id.tvPrice))
					.setText(getString(R.string.shop_price, item.Price));
			((TextView) ViewHolder.findViewById(convertView, R.id.tvSaleCount))
					.setText(getString(R.string.shop_sale_count, item.SaleCount));
			return convertView;
		}
	}
}
