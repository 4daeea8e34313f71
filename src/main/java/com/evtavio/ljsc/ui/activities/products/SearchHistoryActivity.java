/*
 * Keeps past search keywords in a private SharedPreferences file as one newline-joined string and
 * lists them through an ArrayAdapter. A typed or tapped keyword starts SearchProductActivity. Each
 * search moves its keyword to the front, so the list stays most-recent-first with no duplicates,
 * and the clear link empties it. initData sets the adapter on the list view found in initViews, so
 * initViews must run first.
 */
package com.evtavio.ljsc.ui.activities.products;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.ui.activities.SearchProductActivity;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索历史：输入关键字搜索，或点选以前搜索过的关键字（最新的在前，不重复）。
 */
public class SearchHistoryActivity extends BaseActivityWithMenu {
	private static final String PREFS_NAME = "search_history";
	private static final String KEY_KEYWORDS = "keywords";

	private EditText etKeyword;
	private ListView historyListView;
	/**
	 * The adapter wraps this same list. Change it in place and never replace it, or the adapter
	 * keeps showing the old one.
	 */
	private List<String> keywords = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_history);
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
		case R.id.btnSearch:
			search(etKeyword.getText().toString().trim());
			break;
		case R.id.tvClear:
			keywords.clear();
			saveKeywords();
			break;
		}
	}

	@Override
	protected void initViews() {
		findViewById(R.id.imgBack).setOnClickListener(this);
		findViewById(R.id.imgMore).setOnClickListener(this);
		findViewById(R.id.btnSearch).setOnClickListener(this);
		findViewById(R.id.tvClear).setOnClickListener(this);
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.shop_search);
		etKeyword = (EditText) findViewById(R.id.etKeyword);
		historyListView = (ListView) findViewById(R.id.historyListView);
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				search(keywords.get(position));
			}
		});
	}

	@Override
	protected void initData() {
		// 关键字以换行分隔保存
		String saved = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).getString(KEY_KEYWORDS, "");
		if (!saved.isEmpty()) {
			// Stored "shoes\ntea" loads as [shoes, tea]. The isEmpty check matters because
			// "".split("\n") yields [""], which would list one blank keyword.
			keywords.addAll(Arrays.asList(saved.split("\n")));
		}
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, keywords);
		historyListView.setAdapter(adapter);
	}

	private void search(String keyword) {
		// Typed input arrives already trimmed, so a field of spaces marks an error instead of
		// searching.
		if (keyword.isEmpty()) {
			etKeyword.setError(getString(R.string.shop_search_empty));
			return;
		}
		// remove drops any earlier equal copy, then add puts the keyword first. With [tea, shoes],
		// searching "shoes" gives [shoes, tea].
		keywords.remove(keyword);
		keywords.add(0, keyword);
		saveKeywords();

		Intent intent = new Intent(this, SearchProductActivity.class);
		intent.putExtra("search_keyword", keyword);
		startActivity(intent);
	}

	private void saveKeywords() {
		SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, MODE_PRIVATE).edit();
		// This join mirrors the split in initData. commit writes synchronously before the list
		// redraws.
		editor.putString(KEY_KEYWORDS, TextUtils.join("\n", keywords));
		editor.commit();
		// Needed because the list was changed directly rather than through the adapter's own add
		// or clear methods.
		adapter.notifyDataSetChanged();
	}
}
