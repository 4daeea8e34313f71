/*
 * Shows the signed-in user's point total and a paged history of point changes, loading one page at
 * a time from the shop server. initViews finds the list and inflates a footer, initData wires the
 * adapter and scroll listener and requests page one, and each reply appends its records to data,
 * advances currentPage and decides whether more pages remain. Scrolling the footer into view
 * triggers the next request unless a load is running or every record is already loaded. The
 * adapter puts a header with the total at row 0 and shifts records down by one.
 */
package com.evtavio.ljsc.ui.activities.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.ListResultVo;
import com.evtavio.ljsc.entities.PointVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.MyListView;
import com.evtavio.ljsc.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyPointsActivity extends BaseActivityWithMenuAndNet
{
	/**
	 * Sent with each point-list post; the reply handlers here do not branch on it because this
	 * screen sends only this request.
	 */
	private static final int REQUEST_GET_POINT_LIST = 1000;

	/**
	 * Records from every page loaded so far, in arrival order; the adapter reads it directly.
	 */
	private List<PointVo> data;
	private MyListView dataListView;
	/**
	 * Total shown in the header row, replaced by each successful reply.
	 */
	private String sTotalPoints = "0";
	private PointsDataAdapter adapter;
	/**
	 * Next page to request; starts at 1 and advances only after a reply parses without error.
	 */
	private int currentPage = 1;
	private int iTotalPoints = 0;
	/**
	 * Sum of the per-page record counts received; compared with iTotalPoints to set isCompleted.
	 */
	private int iLoadPoints = 0;
	private boolean isCompleted = false;
	/**
	 * Keeps repeated scroll events from sending overlapping requests; every reply handler clears
	 * it.
	 */
	private boolean isLoading = false;
	private View view_listview_footer;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_account_my_points);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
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
	protected void initViews()
	{
		dataListView = (MyListView) findViewById(R.id.dataListView);

		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		// Inflated with no parent here and attached to the list in initData.
		view_listview_footer = LayoutInflater.from(this).inflate(
				R.layout.list_footer, null);
	}

	@Override
	protected void initData()
	{
		// Uses dataListView and the footer, so initViews must have run first.
		data = new ArrayList<PointVo>();
		adapter = new PointsDataAdapter();
		// The footer is added before setAdapter, which older Android releases require.
		dataListView.addFooterView(view_listview_footer);
		dataListView.setAdapter(adapter);
		dataListView
				.setOnScrollListener(new OnScrollListener()
				{
					public void onScrollStateChanged(AbsListView view,
							int scrollState)
					{
						// 停止滚动或惯性滑动时
						if ((scrollState == OnScrollListener.SCROLL_STATE_FLING || scrollState == OnScrollListener.SCROLL_STATE_IDLE)
								&& dataListView.getLastVisiblePosition() == dataListView
										.getCount() - 1)
						{
							// 判断是否最后一行数据，是的话下拉展现更多数据
							// 判断是否滚动到底部
							if (isCompleted)
							{
								// 隐藏底部
								showToast(R.string.data_load_complate);
								view_listview_footer.setVisibility(View.INVISIBLE);
							} else
							{
								// 执行加载
								if (!isLoading)
								{
									showToast(R.string.data_load_next);
									getData();

									((TextView) view_listview_footer
											.findViewById(R.id.textview_fotter_text))
											.setText(getString(R.string.data_load_isloading));
									view_listview_footer
											.setVisibility(View.VISIBLE);
								}
								isLoading = true;
							}
						}
					}

					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount)
					{
						dataListView.setFirstItemIndex(firstVisibleItem);
					}
				});

		// Loads page one; later pages come only from the scroll listener.
		getData();
	}

	private void getData()
	{
		String url = app.getAppConfig().RestfulServer
				+ "/AppShop/AppShopHandler.ashx?action=GetPointList";
		Map<String, String> params = new HashMap<String, String>();
		params.put("SessionID", Preferences.getAccessToken());
		// The page number goes as text, so currentPage 3 is sent as "3".
		params.put("pageNumber", "" + currentPage);
		http.post(url, REQUEST_GET_POINT_LIST, params);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content)
	{
		try
		{
			closeProgressDlg();
			// Cleared before parsing, so a reply that fails to parse still lets the next scroll
			// retry.
			isLoading = false;
			sTotalPoints = DataParser.getPoint(content);
			ListResultVo<PointVo> d = DataParser.getPoints(content);
			iTotalPoints = d.TotalCount;
			iLoadPoints += d.CurrentCount;
			// With 25 records in total and pages of 10, 10 + 10 + 5 reaches 25 after the third
			// page, and loading stops.
			isCompleted = iLoadPoints >= iTotalPoints;
			data.addAll(d.Data);
			adapter.notifyDataSetChanged();
			// On any failure this line is skipped, so the next request asks for the same page
			// again.
			currentPage++;
		} catch (HiDataException e)
		{
			showToast(e.Message);
		} catch (Exception e)
		{
			showToast(R.string.data_parser_error);
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode)
	{
		closeProgressDlg();
		isLoading = false;
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg)
	{
		closeProgressDlg();
		isLoading = false;
		showToast(ErrorMsg);
	}

	class PointsDataAdapter extends BaseAdapter
	{
		private LayoutInflater mInflater;

		public PointsDataAdapter()
		{
			mInflater = LayoutInflater.from(MyPointsActivity.this);
		}

		@Override
		public int getCount()
		{
			// One extra row for the header: 10 records give 11 rows, and rows 1 to 10 show records
			// 0 to 9.
			return data.size() + 1;
		}

		@Override
		public Object getItem(int arg0)
		{
			return null;
		}

		@Override
		public int getViewTypeCount()
		{
			return 2;
		}

		@Override
		public int getItemViewType(int position)
		{
			// Separate view types keep a recycled header from being reused as a record row and the
			// reverse.
			return position == 0 ? 0 : 1;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{

			if (position == 0)
			{

				if (convertView == null)
				{
					convertView = mInflater.inflate(
							R.layout.ly_my_points_header, null);
					ImageView mallImageView = (ImageView) convertView
							.findViewById(R.id.goIntegralMallImageView);
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mallImageView
							.getLayoutParams();
					// The mall image is a square a quarter of the screen wide; at 1080 pixels that
					// is 270, with a right margin of 154 and a bottom margin of 60.
					layoutParams.width = screenWidth / 4;
					layoutParams.height = screenWidth / 4;
					layoutParams.setMargins(0, 0, screenWidth / 7, screenWidth / 18);
					mallImageView.setLayoutParams(layoutParams);
					mallImageView.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							Intent intent = new Intent(MyPointsActivity.this,
									WebViewActivity.class);
							intent.putExtra("webUrl", app.getAppConfig()
									.getMyPointMall());
							startActivity(intent);

						}
					});
				}

				// Set outside the null check so a recycled header still shows the latest total.
				TextView totalPointsTextView = (TextView) convertView
						.findViewById(R.id.pointsTextView);
				totalPointsTextView.setText(sTotalPoints);

			} else
			{

				if (convertView == null)
				{
					convertView = mInflater.inflate(R.layout.ly_my_points_item,
							null);
				}

				// Offset by one because row 0 is the header.
				PointVo item = data.get(position - 1);
				if (item != null)
				{
					TextView titleTextView = ViewHolder.findViewById(
							convertView, R.id.titleTextView);
					titleTextView.setText(item.Name);

					TextView happendAtTextView = ViewHolder.findViewById(
							convertView, R.id.happenAtTextView);
					happendAtTextView.setText(item.HappendAt);

					TextView pointTextView = ViewHolder.findViewById(
							convertView, R.id.pointsTextView);
					// Only positive values use point_z; zero and negative values use point_f.
					if (item.Point > 0)
					{
						pointTextView.setTextColor(getResources().getColor(
								R.color.point_z));
					} else
					{
						pointTextView.setTextColor(getResources().getColor(
								R.color.point_f));
					}
					pointTextView.setText(item.Point + "");
				}
			}

			return convertView;
		}
	}
}
