/*
 * Shows the user's consultations in a list filled with six default-constructed ConsultationVo
 * objects made in initData, with no server request. The adapter reads that shared list and
 * inflates one consultation row per item. The scroll listener checks for reaching the bottom but
 * takes no action there. The HTTP callbacks have empty bodies, so no network result changes the
 * list.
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
import com.evtavio.ljsc.entities.ConsultationVo;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.MyListView;
import com.evtavio.ljsc.widgets.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 我的咨询
 */
public class MyConsultationActivity extends BaseActivityWithMenuAndNet {

	private List<ConsultationVo> data;
	private ConsultationDataAdapter adapter;
	private MyListView dataListView;
	private View view_listview_footer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_my_consultation);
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
		// Six separate default items give getCount a value of 6, so the list shows six rows plus
		// the footer.
		data = new ArrayList<ConsultationVo>();
		ConsultationVo item = new ConsultationVo();
		data.add(item);
		item = new ConsultationVo();
		data.add(item);
		item = new ConsultationVo();
		data.add(item);
		item = new ConsultationVo();
		data.add(item);
		item = new ConsultationVo();
		data.add(item);
		item = new ConsultationVo();
		data.add(item);

		adapter = new ConsultationDataAdapter();
		// The footer is added before setAdapter, as older ListView versions require; nothing
		// changes its visibility afterwards.
		dataListView.addFooterView(view_listview_footer);
		dataListView.setAdapter(adapter);
		dataListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Detects a fling or idle stop with the footer row visible, but the branch body is
				// empty, so reaching the end triggers nothing.
				if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING || scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE)
						&& dataListView.getLastVisiblePosition() == (dataListView
								.getCount() - 1)) {
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Passes the first visible index to the list on every scroll event.
				dataListView.setFirstItemIndex(firstVisibleItem);
			}
		});
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {

	}

	@Override
	protected void onHttpTimeout(int RequestCode) {

	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {

	}

	class ConsultationDataAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public ConsultationDataAdapter() {
			mInflater = LayoutInflater.from(MyConsultationActivity.this);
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

		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are inflated only when no recycled view is passed in; otherwise the given view
			// is returned as is.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.ly_consultation_item,
						null);
			}

			ConsultationVo item = data.get(position);
			if (item != null) {
				TextView tv = ViewHolder.findViewById(convertView,
						R.id.titleTextView);
			}

			return convertView;
		}
	}

}
