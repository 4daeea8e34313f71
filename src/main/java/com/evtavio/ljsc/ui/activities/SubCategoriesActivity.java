/*
 * Shows a two-level category browser. The left list holds categories parsed by DataParser from the
 * string extra in the launching intent. The right list holds the children of the checked left
 * item, headed by an "all" entry. Picking a left item re-parses that item's subCategories string
 * into the right list. Picking a right item opens either another instance of this screen one level
 * deeper or product search. The click handlers and both inner adapters read parentCategories and
 * childCategories by position, so a list must change before its adapter is notified.
 */
package com.evtavio.ljsc.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.CategoryVo;
import com.evtavio.ljsc.ui.comm.BaseActivityWithMenu;

import java.util.ArrayList;
import java.util.List;

public class SubCategoriesActivity extends BaseActivityWithMenu {
	/**
	 * Extra keys read from the launching intent; callers, including this class when it opens a
	 * deeper level, must put their values under these same keys.
	 */
	public static final String INTENT_PARAM_CATEGORY_ID = "cid";
	public static final String INTENT_PARAM_CATEGORY_NAME = "name";
	public static final String INTENT_PARAM_CATEGORY_DATA = "datas";
	
	/**
	 * parentCategories is filled once in initViews; childCategories is rebuilt on every selection
	 * and starts with the "all" entry once initChildCategories has run.
	 */
	private List<CategoryVo> parentCategories;
	private List<CategoryVo> childCategories;
	
	private ListView parentListView;
	private ListView childListView;
	
	private ParentListViewAdapter parentAdapter;
	private ChildListViewAdapter childAdapter;
	
	/**
	 * Id of the category this screen shows, taken from the intent in initData.
	 */
	private String strCid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_sub_categories);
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
		
		TextView titleTextView = (TextView)findViewById(R.id.tvTitle);
		String cateName = getIntent().getStringExtra(INTENT_PARAM_CATEGORY_NAME);
		titleTextView.setText(cateName);
		
		parentCategories = new ArrayList<CategoryVo>();
		childCategories = new ArrayList<CategoryVo>();
		
		// A parse failure is only logged, leaving parentCategories empty, so the right list then
		// shows only the "all" entry.
		try {
			String strCategories = getIntent().getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA);
			parentCategories.addAll(DataParser.getSubCategories(strCategories));
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		parentListView = (ListView)findViewById(R.id.parentCategoryListView);
		
		parentAdapter = new ParentListViewAdapter();
		parentListView.setAdapter(parentAdapter);
		parentListView.setSelected(true);
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ids come from getItemId, which returns the position.
				if( id >= 0 ){
					// The row is checked before initChildCategories runs because that method reads
					// getCheckedItemPosition to decide whose children to load.
					parentListView.setItemChecked(position, true);
					parentListView.setSelection(position);
					
					SubCategoriesActivity.this.initChildCategories();
				}
			}
			
		});
		
		// Checks the first row so the first child list built belongs to the first parent.
		parentListView.setItemChecked(0,true);
		parentListView.setSelection(0);
		
		
		childListView = (ListView)findViewById(R.id.childCategoryListView);
		childAdapter = new ChildListViewAdapter();
		childListView.setAdapter(childAdapter);
		
		childListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				if (id >= 0) {
					// Since ids equal positions, id indexes childCategories directly; position 0
					// is the "all" entry, whose HasChildren is false, so it always leads to search
					// with the parent's Cid.
					CategoryVo cate = childCategories.get((int)id);
					// A child with its own children opens another instance of this screen with
					// its id, name and children; a leaf goes to the product search.
					if( cate.HasChildren ){
						Intent intent = new Intent(SubCategoriesActivity.this, SubCategoriesActivity.class);
						intent.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_ID, cate.Cid);
						intent.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_NAME, cate.Name);
						intent.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA, cate.subCategories);
						
						startActivity(intent);
					}
					else{
						Intent intent = new Intent(SubCategoriesActivity.this, SearchProductActivity.class);
						intent.putExtra("search_category", cate.Cid);
						startActivity(intent);
					}
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		strCid = getIntent().getStringExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_ID);
		
		initChildCategories();
	}
	
	/**
	 * Rebuilds the right list from scratch: clears it, parses the checked parent's subCategories
	 * string, then inserts a synthetic "all" item at index 0. With no parents the list holds only
	 * that item, and its Cid is left as a new CategoryVo has it.
	 */
	private void initChildCategories(){
		childCategories.clear();
		CategoryVo itemCategoryVo = new CategoryVo();
		
		if( parentCategories.size() > 0 ){
			int pos = parentListView.getCheckedItemPosition();	//获取选择的项一级分类的项
			// getCheckedItemPosition gives -1 when no row is checked, so the first parent is used.
			if( -1 == pos ){
				pos = 0;
			}
			
			try {
				childCategories.addAll(DataParser.getSubCategories(parentCategories.get(pos).subCategories));
			}
			catch (Exception e) {
				// After a parse failure the toast is shown but the "all" item is still added
				// below.
				Toast.makeText(mContext, R.string.data_parser_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
			// The "all" item carries the parent's own Cid, so choosing it searches the whole
			// parent category.
			itemCategoryVo.Cid = parentCategories.get(pos).Cid;
		}
		
		itemCategoryVo.Name = getResources().getString(R.string.data_all);
		itemCategoryVo.HasChildren = false;
			
		// Index 0 keeps "all" above the parsed children; with 3 parsed children the list has 4
		// rows and child k sits at row k+1.
		childCategories.add(0, itemCategoryVo);
		
		childAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Left-list adapter; ids are positions, which the click handler relies on.
	 */
	class ParentListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return parentCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.ly_sub_category_list_item, null);
			}
			
			CategoryVo cate = parentCategories.get(position);
			
			if( cate != null ){
				TextView titleTextView = (TextView)convertView.findViewById(R.id.tvTitle);
				titleTextView.setText(cate.Name);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Right-list adapter over childCategories, including the "all" entry at row 0; ids are
	 * positions.
	 */
	class ChildListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return childCategories.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if( convertView == null){
				convertView = getLayoutInflater().inflate(R.layout.ly_sub_category_child_list_item, null);
			}
			
			CategoryVo cate = childCategories.get(position);
			
			if( cate != null ){
				TextView titleTextView = (TextView)convertView.findViewById(R.id.tvTitle);
				titleTextView.setText(cate.Name);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Opens product search for the child whose list position is stored as an Integer tag on the
	 * clicked view; a tag of any other type makes the cast throw.
	 */
	View.OnClickListener cateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int pos = (Integer)v.getTag();
			
			CategoryVo cate = childCategories.get(pos);
			Intent intent = new Intent(SubCategoriesActivity.this, SearchProductActivity.class);
			intent.putExtra("search_category", cate.Cid);
			startActivity(intent);
		}
	};
}
