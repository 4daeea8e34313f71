/*
 * Shows a paged list of prepaid-balance transactions from the server, ten rows per request, and
 * loads the next page when the user scrolls to the bottom. initData uses the list view and footer
 * that initViews creates, so it relies on initViews having run first; it then wires the adapter
 * and scroll listener and requests page one. getData posts the current page with the stored access
 * token and sets isLoading. Each HTTP callback clears isLoading, and onHttpSuccess appends rows to
 * the shared data list that the adapter reads, moves to the next page and sets isCompleted once
 * the server total is reached.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.ImprestVo;
import com.evtavio.ljsc.entities.ListResultVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.MyListView;
import com.evtavio.ljsc.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 预存款详情页面
 */
public class ImprestDetailActivity extends BaseActivityWithMenuAndNet {

	private List<ImprestVo> data;
	private ImprestDataAdapter adapter;
	private MyListView dataListView;
	private View view_listview_footer;
	private String sTotalPoints = "0";
	// 当前显示的页面
	private int currentPage = 1;
	// 预存款总数
	private int iTotalCount = 0;
	// 已经加载预存款数
	private int iLoadCount = 0;
	// 是否完成所有数据加载
	private boolean isCompleted = false;
	// 数据正在加载中
	private boolean isLoading = false;

	// 预存款数据加载
	private static final int REQUEST_GET_IMPREST_LIST = 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_imprest_detail);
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
		default:
			break;
		}
	}

	@Override
	protected void initViews() {
		// 初始化视图组件
		dataListView = (MyListView) findViewById(R.id.dataListView);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		view_listview_footer = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
	}

	@Override
	protected void initData() {
		data = new ArrayList<ImprestVo>();

		adapter = new ImprestDataAdapter();
		// The footer is added before setAdapter, as older ListView versions require.
		dataListView.addFooterView(view_listview_footer);
		dataListView.setAdapter(adapter);
		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Reacts only when a fling or idle state comes with the last position visible,
				// which is the footer row; with 10 rows plus the footer the count is 11 and the
				// last position is 10.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& dataListView.getLastVisiblePosition() == (dataListView
								.getCount() - 1)) {
					if (isCompleted) {
						showToast(R.string.data_load_complate);
						view_listview_footer.setVisibility(View.INVISIBLE);
					} else {
						// The isLoading guard stops a second request for the same page before the
						// first returns, because currentPage only advances on success.
						if (!isLoading) {
							showToast(R.string.data_load_next);
							getData();
							((TextView) view_listview_footer
									.findViewById(R.id.textview_fotter_text))
									.setText(getString(R.string.data_load_isloading));
							view_listview_footer
									.setVisibility(View.VISIBLE);
						}
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible index to the list on every scroll event.
				dataListView.setFirstItemIndex(firstVisibleItem);
			}
		});

		getData();
	}

	private void getData() {
		String url = app.getAppConfig().RestfulServer
				+ "/AppShop/AppShopHandler.ashx?action=AdvanceDetails";
		Map<String, String> params = new HashMap<String, String>();
		params.put("SessionID", Preferences.getAccessToken());
		params.put("pageIndex", currentPage + "");
		params.put("pageSize", "10");
		http.post(url, REQUEST_GET_IMPREST_LIST, params);
		// Set after posting; every HTTP callback resets it, so a later scroll can request again.
		isLoading = true;
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		isLoading = false;
		try {
			// The dialog is closed before parsing, so it is dismissed even if parsing throws.
			closeProgressDlg();
			ListResultVo<ImprestVo> d = DataParser.getImprestList(content);
			iTotalCount = d.TotalCount;
			// The count adds the server-reported CurrentCount, not data.size(); with a total of
			// 25, pages of 10, 10 and 5 give 25 >= 25, so isCompleted turns true after the third
			// page.
			iLoadCount = iLoadCount + d.CurrentCount;
			isCompleted = iLoadCount >= iTotalCount;
			data.addAll(d.Data);
			adapter.notifyDataSetChanged();
			// Advanced only after a successful parse, so a failure retries the same page on the
			// next scroll.
			currentPage = currentPage + 1;

		} catch (HiDataException ex) {
			// A parse or server error leaves the page number and data unchanged.
			showToast(ex.Message);
		} catch (Exception ex) {
			showToast(R.string.data_parser_error);
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode) {
		// Clearing the flag lets the next scroll to the bottom retry the same page.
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

	class ImprestDataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ImprestDataAdapter() {
			mInflater = LayoutInflater.from(ImprestDetailActivity.this);
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are reused and only inflated when none is passed in, so every field is set
		 * again for each position.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ly_my_points_item,
						null);
			}

			ImprestVo item = data.get(position);
			if (item != null) {
				TextView titleTextView = ViewHolder.findViewById(
						convertView, R.id.titleTextView);
				titleTextView.setText("交易类型：" + item.TypeName);

				TextView happendAtTextView = ViewHolder.findViewById(
						convertView, R.id.happenAtTextView);
				happendAtTextView.setText(item.HappendAt);

				TextView pointTextView = ViewHolder.findViewById(
						convertView, R.id.pointsTextView);
				// Only a positive Income gets point_z; zero or negative amounts get point_f.
				if (item.Income > 0) {
					pointTextView.setTextColor(getResources().getColor(
							R.color.point_z));
				} else {
					pointTextView.setTextColor(getResources().getColor(
							R.color.point_f));
				}
				pointTextView.setText(item.Money.toString());
			}

			return convertView;
		}
	}

}
