/*
 * Category tab that loads the full category tree over HTTP when its view is built. It shows the
 * top-level categories in a left list and, for the checked one, a right list made of a banner
 * image followed by rows of up to three sub-category tiles. The HttpUtil listener created in
 * onCreate parses the response into parentCategories. A delayed task then checks the first row and
 * calls initChildCategories, which parses that parent's subCategories string into
 * childrenCategories and passes its bigImageUrl to the child adapter. isLoading stops overlapping
 * requests, and DataLoaded lets onHiddenChanged retry when the tab is shown again before a load
 * has succeeded.
 */
package com.evtavio.ljsc.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evtavio.ljsc.R;
import com.evtavio.ljsc.data.DataParser;
import com.evtavio.ljsc.entities.CategoryGroupVo;
import com.evtavio.ljsc.entities.CategoryVo;
import com.evtavio.ljsc.exceptions.HiDataException;
import com.evtavio.ljsc.ui.activities.products.SearchHistoryActivity;
import com.evtavio.ljsc.ui.comm.BaseFragMent;
import com.evtavio.ljsc.utils.AppUtils;
import com.evtavio.ljsc.utils.HttpUtil;
import com.evtavio.ljsc.utils.ViewUtil;
import com.evtavio.ljsc.widgets.WhorlView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class TabCategoryFragMent extends BaseFragMent {
	/**
	 * Request code passed to http.get and matched in OnSuccess to recognise the category response.
	 */
	private static int REQUEST_ALLCATEGORY = 100;
	
	private List<CategoryVo> parentCategories;
	/**
	 * One entry per tile row of up to three categories, parsed from the checked parent's
	 * subCategories string and replaced on every selection.
	 */
	private List<CategoryGroupVo> childrenCategories;
	private ListView parentListView;
	private ListView childListView;
	private ParentListViewAdapter parentAdapter;
	private ChildListViewAdapter childAdapter;
	
	private View lyLoading;
	private WhorlView whorlView;
	
	private ImageLoader imageLoader;
	
	private HttpUtil http;
	/**
	 * DataLoaded becomes true only after a non-empty category list is parsed; isLoading is true
	 * from the request until one of the three listener callbacks runs.
	 */
	private boolean DataLoaded = false;
	private boolean isLoading = false;
	
	/**
	 * Screen width in pixels, used by the child adapter to size the banner and the tiles.
	 */
	private int screenWidth;
	private DisplayImageOptions option = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.default_pic)
												.showImageOnLoading(R.drawable.default_pic)
												.showImageOnFail(R.drawable.default_pic)
												.cacheOnDisc(true)
												.build();
		
	//大图片
	private DisplayImageOptions longImageOption = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.category_default_long)
												.showImageOnLoading(R.drawable.category_default_long)
												.showImageOnFail(R.drawable.category_default_long)
												.cacheOnDisc(true)
												.build();
	
	//小图片
	private DisplayImageOptions smallImageOption = new DisplayImageOptions.Builder()
												.showImageForEmptyUri(R.drawable.category_default_small)
												.showImageOnLoading(R.drawable.category_default_small)
												.showImageOnFail(R.drawable.category_default_small)
												.cacheOnDisc(true)
												.build();

	@Override
	protected synchronized void showProgressDlg() {
		lyLoading.setVisibility(View.VISIBLE);
		whorlView.start();
	}

	@Override
	protected synchronized void closeProgressDlg() {
		whorlView.stop();
		lyLoading.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		screenWidth = AppUtils.getScreenWidth(getActivity()).x;
		
		imageLoader = ImageLoader.getInstance();
		
		parentCategories = new ArrayList<CategoryVo>();
		childrenCategories = new ArrayList<CategoryGroupVo>();
		
		http = new HttpUtil(getActivity(), new HttpUtil.HttpEventListener() {
			
			@Override
			public void OnTimeOut(int RequestCode) {
				closeProgressDlg();
				Toast.makeText(getActivity(), R.string.request_time_out, Toast.LENGTH_LONG).show();
				isLoading = false;
			}
			
			@Override
			public void OnSuccess(int RequestCode, String content) {
				// Responses with any other request code skip parsing and only reach the shared
				// cleanup below.
				if( RequestCode == REQUEST_ALLCATEGORY ){
					parentCategories.clear();
					
					try {
						parentCategories.addAll(DataParser.getAllCategories(content));

						// An empty result leaves DataLoaded false, so showing the tab again issues
						// a new request.
						if( parentCategories.size() == 0 ){
							isLoading = false;
							closeProgressDlg();
							return;
						}
						parentAdapter.notifyDataSetChanged();
						
						// Checking the first row and building its children run 200 ms later
						// through a Handler created here; until then the right list keeps its
						// previous contents.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								parentListView.setItemChecked(0, true);
								initChildCategories();
							}
						}, 200);
						
						DataLoaded = true;
						isLoading = false;
					} catch (HiDataException hie) {
						Toast.makeText(getActivity(), hie.Message, Toast.LENGTH_LONG).show();
					}
					catch (Exception e) {
						Toast.makeText(getActivity(), R.string.data_parser_error, Toast.LENGTH_LONG).show();
						e.printStackTrace();
					}
				}
					
				// Runs for every request code and after a parse exception, so the loading view
				// never stays up after a response and a failed parse lets the next showing load again.
				isLoading = false;
				closeProgressDlg();
			}
			
			@Override
			public void OnError(int RequestCode, int ErrorCode, String ErrorMsg) {
				closeProgressDlg();
				Toast.makeText(getActivity(), ErrorMsg, Toast.LENGTH_LONG).show();
				isLoading = false;
			}
		});
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each creation of the view shows the loader and asks for data; getAllCagegoryData skips
		// the request while one is still pending.
		View v = inflater.inflate(R.layout.tab_category, container, false);
		
		//搜索
		v.findViewById(R.id.ly_top_bar).setOnClickListener(searchClickListener);
		
		lyLoading = v.findViewById(R.id.lyLoading);
		
		if( lyLoading != null ){
			whorlView = (WhorlView)lyLoading.findViewById(R.id.whorl2);
		}
		
		parentListView = (ListView)v.findViewById(R.id.parentCategoryListView);
		
		parentAdapter = new ParentListViewAdapter();
		parentListView.setAdapter(parentAdapter);
		
		parentListView.setSelected(true);
		
		parentListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Ids are positions from getItemId; the row is checked first because
				// initChildCategories reads the checked position.
				if( id >= 0 ){
					parentListView.setItemChecked(position, true);
					initChildCategories();
				}
			}
		});
		
		childListView = (ListView)v.findViewById(R.id.childrenCategoryListView);
		
		childAdapter = new ChildListViewAdapter();
		childListView.setAdapter(childAdapter);
		
		this.showProgressDlg();
		
		getAllCagegoryData();
		
		return v;
	}
	
	/**
	 * With no parents the right list is emptied and the old banner URL stays in the adapter, which
	 * draws nothing because its count is 0.
	 */
	private void initChildCategories(){
		childrenCategories.clear();
		
		if( parentCategories.size() > 0 ){
			int pos = parentListView.getCheckedItemPosition();	//获取选择的项一级分类的项
			if( -1 == pos ){
				pos = 0;
			}
			
			try {
				// A parse failure toasts and leaves childrenCategories empty, so the right list
				// shows no rows, banner included, even though the banner URL is set next.
				childrenCategories.addAll(DataParser.getChildrenCategories(parentCategories.get(pos).subCategories));
			}
			catch (Exception e) {
				Toast.makeText(mContext, R.string.data_parser_error, Toast.LENGTH_LONG).show();
				e.printStackTrace();
			}
			
			childAdapter.setParentImage(parentCategories.get(pos).bigImageUrl);
		}
		childAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		
		if( !hidden && !DataLoaded ){
			getAllCagegoryData();
		}
	}
	
	private void goSearch(){
		Intent intent = new Intent(getActivity(), SearchProductActivity.class);
		
		String keyword = ((EditText)getView().findViewById(R.id.etSearch)).getText().toString();
		
		intent.putExtra("search_keyword", keyword);
		
		startActivity(intent);
	}
	
	private void getAllCagegoryData(){
		// isLoading is cleared by OnTimeOut, OnError or OnSuccess, after which another request
		// may start.
		if (!isLoading) {
			// The URL is built from the configured RestfulServer with the getAllCategories action;
			// the reply arrives in the listener built in onCreate.
			String url = app.getAppConfig().RestfulServer + "/AppShop/AppShopHandler.ashx?action=getAllCategories";
			
			http.get(url, REQUEST_ALLCATEGORY, -1);
			
			isLoading = true;
		}
	}
	
	private View.OnClickListener searchClickListener = new View.OnClickListener() {
		// Tapping the top bar opens the search history screen instead of searching the typed text.
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getActivity(), SearchHistoryActivity.class);
			startActivity(intent);
		}
	};
	
	//一级分类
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
				convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_list_parent_item, null);
			}
			
			CategoryVo cate = parentCategories.get(position);
			
			if( cate != null ){
				TextView titleTextView = (TextView)convertView.findViewById(R.id.tvTitle);
				titleTextView.setText(cate.Name);
			}
			
			return convertView;
		}
	}
	
	//子分类
	class ChildListViewAdapter extends BaseAdapter{
		/**
		 * Banner URL drawn in row 0, set by initChildCategories from the checked parent's
		 * bigImageUrl.
		 */
		private String parentImage = "";

		public ChildListViewAdapter(){
		}

		public void setParentImage(String image){
			parentImage = image;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? 0 : 1;
		}

		@Override
		public int getCount() {
			// Adds one row for the banner, but only when there is at least one group; 4 groups
			// give 5 rows, and row 3 shows group 2.
			return childrenCategories.size() > 0 ? childrenCategories.size() + 1 : 0;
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
			// holder stays null for the banner row, which never uses it.
			ChildrenViewHolder holder = null;
			int viewType = this.getItemViewType(position);
			
			if (convertView == null) {
				if( viewType == 0 ){
					convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_list_children_first_item, null);
				}
				else{
					holder = new ChildrenViewHolder();
					
					convertView = getActivity().getLayoutInflater().inflate(R.layout.ly_category_list_children_item, null);
					holder.cateNameTextView = (TextView) convertView.findViewById(R.id.tvTitle);
					
					holder.cate1View = convertView.findViewById(R.id.cate1View);
					holder.cate1ImageView = (ImageView) convertView.findViewById(R.id.cate1ImageView);
					holder.cate1TextView = (TextView) convertView.findViewById(R.id.cate1TextView);
					holder.cate1View.setOnClickListener(cateClickListener);
					
					holder.cate2View = convertView.findViewById(R.id.cate2View);
					holder.cate2ImageView = (ImageView) convertView.findViewById(R.id.cate2ImageView);
					holder.cate2TextView = (TextView) convertView.findViewById(R.id.cate2TextView);
					holder.cate2View.setOnClickListener(cateClickListener);
					
					holder.cate3View = convertView.findViewById(R.id.cate3View);
					holder.cate3ImageView = (ImageView) convertView.findViewById(R.id.cate3ImageView);
					holder.cate3TextView = (TextView) convertView.findViewById(R.id.cate3TextView);
					holder.cate3View.setOnClickListener(cateClickListener);
					
					convertView.setTag(holder);
				}
			}
			else{
				holder = (ChildrenViewHolder) convertView.getTag();
			}
			
			// Content width beside the left list: screen width minus 120 dp. If that is 720 px,
			// the banner is 720 by (int)(720 / 2.666667) = 269 px and each of three columns is 240
			// px. With a 3 dp margin of 9 px, each tile image is 240 - 18 = 222 px square.
			int availableWidth = screenWidth - ViewUtil.dpToPx(mContext, 120);

			if( viewType == 0 ){
				ImageView parentImageView = (ImageView)convertView.findViewById(R.id.parentCateImageView);
				
				LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(availableWidth, (int)(availableWidth / 2.666667));
				parentImageView.setLayoutParams(topLayoutParams);
				
				imageLoader.displayImage(parentImage, parentImageView, longImageOption);
			}
			else if( viewType == 1 ){
				
				int columnWidth = (screenWidth - ViewUtil.dpToPx(mContext, 120)) / 3;
				
				int margin = ViewUtil.dpToPx(mContext, 3);
				int imageSize = columnWidth - (margin * 2);
				
				LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(imageSize, imageSize);
				imageLayoutParams.setMargins(margin, margin, margin, margin);
				
				// Position minus one skips the banner row.
				CategoryGroupVo cate = childrenCategories.get(position - 1);
				
				if( cate != null ){
					// ShowName decides whether the group title appears above its tiles.
					if( cate.ShowName ){
						holder.cateNameTextView.setVisibility(View.VISIBLE);
						holder.cateNameTextView.setText(cate.Name);
					}
					else{
						holder.cateNameTextView.setVisibility(View.GONE);
					}
					
					// Each slot's tag ends up as its CategoryVo, which cateClickListener casts;
					// the Cid tag set first is replaced by it.
					if( cate.Category1 != null ){
						holder.cate1View.setVisibility(View.VISIBLE);
						holder.cate1View.setTag(cate.Category1.Cid);
						
						holder.cate1TextView.setText(cate.Category1.Name);
						
						holder.cate1ImageView.setLayoutParams(imageLayoutParams);
						imageLoader.displayImage(cate.Category1.Picture, holder.cate1ImageView, smallImageOption);
						
						holder.cate1View.setTag( cate.Category1);
					}
					else{
						// An empty slot is INVISIBLE rather than GONE, so it keeps its width and
						// the filled tiles stay in their columns.
						holder.cate1View.setVisibility(View.INVISIBLE);
					}
					
					if( cate.Category2 != null ){
						holder.cate2View.setVisibility(View.VISIBLE);
						holder.cate2View.setTag(cate.Category2.Cid);
						
						holder.cate2TextView.setText(cate.Category2.Name);
						holder.cate2ImageView.setLayoutParams(imageLayoutParams);
						imageLoader.displayImage(cate.Category2.Picture, holder.cate2ImageView, smallImageOption);
						
						holder.cate2View.setTag( cate.Category2);
					}
					else{
						holder.cate2View.setVisibility(View.INVISIBLE);
					}
					
					if( cate.Category3 != null ){
						holder.cate3View.setVisibility(View.VISIBLE);
						holder.cate3View.setTag(cate.Category3.Cid);
						
						holder.cate3TextView.setText(cate.Category3.Name);
						holder.cate3ImageView.setLayoutParams(imageLayoutParams);
						imageLoader.displayImage(cate.Category3.Picture, holder.cate3ImageView, smallImageOption);
						
						holder.cate3View.setTag( cate.Category3);
					}
					else{
						holder.cate3View.setVisibility(View.INVISIBLE);
					}
				}
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * A tile with children opens SubCategoriesActivity with that tile's subCategories string and
	 * name; any other tile opens product search. Both intents carry the tile's Cid under
	 * search_category.
	 */
	private View.OnClickListener cateClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			
			if( tag != null ){
				CategoryVo cate = (CategoryVo)tag;
				Intent intent = new Intent(getActivity(), SearchProductActivity.class);
				if( cate.HasChildren ){
					intent = new Intent(getActivity(), SubCategoriesActivity.class);
					intent.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_DATA, cate.subCategories);
					intent.putExtra(SubCategoriesActivity.INTENT_PARAM_CATEGORY_NAME, cate.Name);
				}
				intent.putExtra("search_category", cate.Cid);
				startActivity(intent);
			}
		}
	};
	
	/**
	 * Holds the tile-row views found once at inflation, so recycled rows skip findViewById; its
	 * three slots match Category1 to Category3 of a group.
	 */
	protected static class ChildrenViewHolder {
		TextView cateNameTextView;
		
		View cate1View;
		ImageView cate1ImageView;
		TextView cate1TextView;
		
		View cate2View;
		ImageView cate2ImageView;
		TextView cate2TextView;
		
		View cate3View;
		ImageView cate3ImageView;
		TextView cate3TextView;
	}
}
