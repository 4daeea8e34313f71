/*
 * Lists the group buys tied to the stored access token. initData binds the adapter, posts
 * GetMyFightGroups with the token as SessionID and shows the progress dialog, and every answer
 * callback closes it. A successful answer's detailList is appended to data, which the adapter
 * reads directly. A tap opens WebViewActivity on the order page for that row's OrderId.
 */
package com.evtavio.ljsc.ui.activities.group;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.MyGroupDetailVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenuAndNet;
import com.evtavio.ljsc.widgets.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 我的拼团: the session member's group buys; a tap opens the group's order page.
 */
public class MygroupListActivity extends BaseActivityWithMenuAndNet {

	private static final int REQUEST_GET_MY_GROUPS = 1000;

	private List<MyGroupDetailVo> data = new ArrayList<MyGroupDetailVo>();
	private MyGroupAdapter adapter = new MyGroupAdapter();
	private DisplayImageOptions options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.default_pic)
			.showImageOnLoading(R.drawable.default_pic).showImageOnFail(R.drawable.default_pic).cacheOnDisc(true)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the group list layout, which supplies the title bar and the dataListView used
		// here.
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
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.group_my_title);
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
				Intent intent = new Intent(MygroupListActivity.this, WebViewActivity.class);
				intent.putExtra("webTitle", getString(R.string.group_order_detail));
				// AppConfig builds the page address from the row's OrderId. The row position
				// indexes data directly because no header views are added.
				intent.putExtra("webUrl", app.getAppConfig().getProductOrderDetail(data.get(position).OrderId));
				startActivity(intent);
			}
		});
		Map<String, String> params = new HashMap<String, String>();
		// With no saved token, getAccessToken returns AppUtils.DEFAULT_ACCESS_TOKEN, and that
		// value is sent.
		params.put("SessionID", Preferences.getAccessToken());
		http.post(app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=GetMyFightGroups",
				REQUEST_GET_MY_GROUPS, params);
		showProgressDlg();
	}

	@Override
	protected void onHttpSuccess(int RequestCode, String content) {
		closeProgressDlg();
		try {
			// Only detailList is taken from the answer. A null detailList makes addAll throw, and
			// the generic catch below shows that exception's message.
			data.addAll(DataParser.getMyGroups(content).detailList);
			adapter.notifyDataSetChanged();
		} catch (HiDataException ex) {
			showToast(ex.Message);
		} catch (Exception ex) {
			showToast(ex.getMessage());
		}
	}

	@Override
	protected void onHttpTimeout(int RequestCode) {
		closeProgressDlg();
		// Timeout and failure only close the dialog and show a message; the list stays empty and
		// the request is not sent again.
		showToast(R.string.request_time_out);
	}

	@Override
	protected void onHttpFailed(int RequestCode, int ErrorCode, String ErrorMsg) {
		closeProgressDlg();
		showToast(ErrorMsg);
	}

	class MyGroupAdapter extends BaseAdapter {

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
				// Inflated without a parent, so the row takes default list layout parameters.
				convertView = getLayoutInflater().inflate(R.layout.ly_my_group_item, null);
			}
			MyGroupDetailVo item = data.get(position);
			// A missing ProductImage shows default_pic, as do loading and failed images.
			ImageLoader.getInstance().displayImage(item.ProductImage,
					(ImageView) ViewHolder.findViewById(convertView, R.id.pictureImageView), options);
			((TextView) ViewHolder.findViewById(convertView, R.id.nameTextView)).setText(item.ProductName);
			((TextView) ViewHolder.findViewById(convertView, R.id.fightPriceTextView))
					.setText(getString(R.string.group_price, item.FightPrice));
			((TextView) ViewHolder.findViewById(convertView, R.id.statusTextView)).setText(item.GroupStatusText);
			((TextView) ViewHolder.findViewById(convertView, R.id.membersTextView))
					.setText(getString(R.string.group_members, item.members.size(), item.MaxJoinCount));
			return convertView;
		}
	}
}
