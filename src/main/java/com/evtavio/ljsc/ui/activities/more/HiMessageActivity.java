/*
 * Loads the stored tMessage rows addressed to everyone (userId 0) or to the logged-in member,
 * highest Id first, and lists them through an inner BaseAdapter that reads the same data list.
 * Tapping a row marks it read, saves it and redraws the list. It then posts ReceiveMessageEvent on
 * the default EventBus and opens the message's type content: text starting with "http" goes to
 * WebViewActivity, and any other non-empty text goes to ProductDetailActivity as a product id.
 */
package com.evtavio.ljsc.ui.activities.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;
import com.evtavio.ljsc.R;
import com.evtavio.ljsc.app.Preferences;
import com.evtavio.ljsc.database.tMessage;
import com.evtavio.ljsc.entities.UserInfoVo;
import com.evtavio.ljsc.events.ReceiveMessageEvent;
import com.evtavio.ljsc.ui.activities.products.ProductDetailActivity;
import com.evtavio.ljsc.ui.activities.web.WebViewActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;
import com.evtavio.ljsc.widgets.ViewHolder;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * 消息中心: the stored messages for everybody (userId 0) and for the member, newest first. Opening
 * one marks it read and opens the address or product it names.
 */
public class HiMessageActivity extends BaseActivityWithMenu {

	/**
	 * Filled once in initData. Both the adapter and the click listener index this list by
	 * position, so a tapped row and the item it shows match.
	 */
	private List<tMessage> data;
	private MessageAdapter adapter = new MessageAdapter();
	/**
	 * Formats createdAt as date then time to the minute. It is held in a field so that each
	 * getView call reuses one instance.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hi_message);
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
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.message_title);
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
	}

	@Override
	protected void initData() {
		UserInfoVo user = Preferences.getMemberinfo();
		// With no stored member, the second placeholder is "0" too, so only broadcast rows match.
		// Ordering by "Id desc" puts the most recently inserted rows first.
		data = new Select().from(tMessage.class).where("userId = 0 or userId = ?", user == null ? "0" : user.UID)
				.orderBy("Id desc").execute();
		ListView listView = (ListView) findViewById(R.id.dataListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				openMessage(data.get(position));
			}
		});
	}

	private void openMessage(tMessage message) {
		// Status 0 makes getView show the unread badge. Setting 1 and saving before
		// notifyDataSetChanged hides the badge when the list redraws.
		message.status = 1;
		message.save();
		adapter.notifyDataSetChanged();
		// The member tab's bell listens for this event and looks for unread rows again.
		EventBus.getDefault().post(new ReceiveMessageEvent());
		String content = message.getTypeContent();
		// This is a prefix test, so http and https addresses both open the web screen. An empty
		// content opens nothing, but the row has already been marked read.
		if (content.startsWith("http")) {
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("webTitle", message.title);
			intent.putExtra("webUrl", content);
			startActivity(intent);
		} else if (!content.isEmpty()) {
			Intent intent = new Intent(this, ProductDetailActivity.class);
			intent.putExtra(ProductDetailActivity.INTENT_PARAM_ID, content);
			startActivity(intent);
		}
	}

	class MessageAdapter extends BaseAdapter {

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the id. The click listener ignores the id argument and uses
			// position.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is. Each child is set again below, so no title, time
			// or badge carries over from the row's previous item.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.ly_message_item, null);
			}
			tMessage item = data.get(position);
			((TextView) ViewHolder.findViewById(convertView, R.id.titleTextView)).setText(item.title);
			((TextView) ViewHolder.findViewById(convertView, R.id.contentTextView)).setText(item.content);
			((TextView) ViewHolder.findViewById(convertView, R.id.timeTextView))
					.setText(item.createdAt == null ? "" : format.format(item.createdAt));
			// GONE, unlike INVISIBLE, also frees the badge's space on read rows.
			ViewHolder.findViewById(convertView, R.id.unreadTextView)
					.setVisibility(item.status == 0 ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
