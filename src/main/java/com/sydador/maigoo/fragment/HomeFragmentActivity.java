/*
 * Builds a home screen fragment with three sections drawn from cached data: an auto-advancing ad
 * carousel with dot indicators, two grids of hot-category buttons, and a grid of block buttons.
 * Once the views are injected, autoLayout creates the three managers and fills each section from
 * its manager's cache. Every button or ad image opens its URL in DetailActivity_. While the
 * fragment is resumed, a background scheduler advances currentItem every three seconds and posts
 * to a main-thread Handler, which moves the ViewPager. The update methods clear a section's
 * container and rebuild it from a fresh cache read.
 */
package com.sydador.maigoo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.SearchActivity_;
import com.sydador.maigoo.bean.AdsItem;
import com.sydador.maigoo.bean.AdsManage;
import com.sydador.maigoo.bean.BlockItem;
import com.sydador.maigoo.bean.BlockManage;
import com.sydador.maigoo.bean.HotCategoryItem;
import com.sydador.maigoo.bean.HotCategoryManage;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.tools.MyString;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.activity_home)
public class HomeFragmentActivity extends Fragment implements ViewPager.OnPageChangeListener {
	@ViewById(R.id.searchbtt)public TextView searchbtt;
	@ViewById(R.id.main_ads)protected RelativeLayout main_ads;
	@ViewById(R.id.viewPager)protected ViewPager viewPager;
	@ViewById(R.id.viewGroup)protected LinearLayout viewGroup;
	@ViewById(R.id.hotcats0)protected RelativeLayout hotcats0;
	@ViewById(R.id.hotcats1)protected RelativeLayout hotcats1;
	@ViewById(R.id.main_blocks)protected RelativeLayout main_mid;
	/**
	 * Static, so the most recent cache read is shared by every instance of this fragment.
	 */
	protected static ArrayList<AdsItem> adslists;
	protected static ArrayList<HotCategoryItem> hotCategoryItems;
	protected static ArrayList<BlockItem> blocklists;
	protected AdsManage adsManage;
	protected HotCategoryManage hotCategoryManage;
	protected BlockManage blockManage;
	/**
	 * Built by addAdsItem with one image per ad; the adapter, the auto-advance task and
	 * onPageSelected all take their page count from this array's length.
	 */
	private ImageView[] mImageViews;
	/**
	 * Dot indicators, one per ad; exactly one is given the focused background at a time.
	 */
	private ImageView[] tips;
	private AdapterTest myAdapter;
	DisplayImageOptions options;
	public ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Volatile because ViewPagerTask writes it on the scheduler thread, while the Handler and
	 * onPageSelected use it on the main thread.
	 */
	public volatile int currentItem = 0;
	private FragmentActivity mainActivity;
	
	/**
	 * Runs before the views are injected; it caches the host activity for the builders below and
	 * sets images to be cached in memory and on disc.
	 */
	@AfterInject public void init(){
		mainActivity=getActivity();
		options = new DisplayImageOptions.Builder()
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	/**
	 * The sections are built in order: ads, then blocks, then hot categories. An exception in one
	 * skips the sections after it, and the fragment still shows.
	 */
	@AfterViews public void autoLayout(){
		try{
			adsManage = new AdsManage(mainActivity);
			hotCategoryManage = new HotCategoryManage(mainActivity);
			blockManage = new BlockManage(mainActivity);
			myAdapter = new AdapterTest();
			viewPager.setOnPageChangeListener(this);
			addAdsItem();
			addBlockItem();
			addHotCategoryItem();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	protected void addAdsItem(){
		// An empty cache adds no dots and sets no adapter, so mImageViews keeps its old value.
		adslists = (ArrayList<AdsItem>) adsManage.getCache();
		int count=adslists.size();
		// The dots are built first and the pages second, so tips and mImageViews always have the
		// same length.
		if(count > 0){
			tips = new ImageView[count];
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(mainActivity);
				// Each dot is a square 10dip wide and 10dip high.
				int temp = MyString.dip2px(mainActivity, 10f);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(temp, temp);
				imageView.setLayoutParams(layoutParams);
				tips[i] = imageView;
				if (i == 0) {
					tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
				}
				viewGroup.addView(imageView);
			}
			int width = getScreenWidth(mainActivity);
			// The ad height keeps a 704:305 ratio to the screen width. For example, a width of
			// 1080px gives 1080*305/704 = 467px after integer division.
			int minheight=width*305/704;
			mImageViews = new ImageView[count];
			for (int i = 0; i < count; i++) {
				ImageView imageView = new ImageView(mainActivity);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, minheight);
				mImageViews[i] = imageView;
				imageView.setMaxWidth(ViewGroup.LayoutParams.FILL_PARENT);
				imageView.setMinimumHeight(minheight);
				imageView.setLayoutParams(layoutParams);
				AdsItem adsItem = adslists.get(i);
				// If an image fails to load, even from running out of memory, the error is only
				// printed. The ImageView stays in the carousel without a picture.
				try{
		    		App_.imageLoader.displayImage(adsItem.getPic(), imageView, options, animateFirstListener);
				}catch(Exception e){
					e.printStackTrace();
				}catch(OutOfMemoryError e){
					e.printStackTrace();
				}
				// The URL is copied into a final local so the click listener keeps the value for
				// this ad.
				final String urlString=adsItem.getUrl();
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
			}
			viewPager.setAdapter(myAdapter);
		}
	}
	private ScheduledExecutorService scheduledExecutorService;
	@Override
	public void onResume(){
		// A new executor is made on every resume because the one shut down in onPause can't be
		// reused. The first tick comes 3 seconds after resume, then one tick every 3 seconds.
		scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();  
		scheduledExecutorService.scheduleAtFixedRate(new ViewPagerTask(), 3, 3, TimeUnit.SECONDS);  
		super.onResume();  
	}
	@Override
	public void onPause(){
		// Stops the ticks while the fragment is hidden. This relies on onResume having run first,
		// because the field is only assigned there.
		scheduledExecutorService.shutdown();
		super.onPause();
	}
	protected void addHotCategoryItem(){
		ArrayList<HotCategoryItem> hotCategoryItems0 = new ArrayList<HotCategoryItem>();
		ArrayList<HotCategoryItem> hotCategoryItems1 = new ArrayList<HotCategoryItem>();
		hotCategoryItems = (ArrayList<HotCategoryItem>) hotCategoryManage.getCache();
		// Any level other than 0 goes into the second list, the one shown in two columns.
		for (HotCategoryItem hotCategoryItem : hotCategoryItems) {
			if(hotCategoryItem.getLevel()==0){
				hotCategoryItems0.add(hotCategoryItem);
			}else{
				hotCategoryItems1.add(hotCategoryItem);
			}
		}
		//title 0
		int width = getScreenWidth(mainActivity);
		int i,j;
		int rownum;
		int count = hotCategoryItems0.size();
		int spannum=3,spanwidth=width/spannum;
		int padding = MyString.dip2px(mainActivity, 1f);
		// Rounds up so a partial last row still appears. For example, 7 items in 3 columns make 3
		// rows, and the last row has one button.
		rownum = (int) Math.ceil((double)count/spannum);
		TableLayout tableLayout = new TableLayout(mainActivity);
		tableLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tableLayout.setPadding(0, padding, 0, 0);
		for (i = 0; i < rownum; i++) {
			TableRow tableRow = new TableRow(mainActivity);
			tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			tableRow.setGravity(Gravity.CENTER);
			for (j = 0; j < spannum; j++) {
				// Stops filling the last row once every item has been placed.
				if(i*spannum+j > count-1) break;
				HotCategoryItem categoryItem=hotCategoryItems0.get(i*spannum+j);
				LinearLayout ll = new LinearLayout(mainActivity);
				Button button=(Button) View.inflate(mainActivity, R.layout.hotcategory0_button, null);
				// Each button is width/3 pixels wide, for example 360px on a 1080px screen, and
				// 36dip high.
				button.setLayoutParams(new ViewGroup.LayoutParams(spanwidth, MyString.dip2px(mainActivity, 36)));
				button.setText(categoryItem.getName());
				final String urlString = categoryItem.getUrl();
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
				ll.addView(button);
				tableRow.addView(ll);
			}
			tableLayout.addView(tableRow);
		}
		hotcats0.addView(tableLayout);
		//title 1
		count = hotCategoryItems1.size();
		// The second grid uses two columns of width/2 pixels with 40dip buttons. It reuses the
		// loop variables from the first grid.
		spannum=2; spanwidth=width/spannum;
		rownum=(int) Math.ceil((double)count/spannum);
		padding = MyString.dip2px(mainActivity, 1f);
		TableLayout tableLayout1 = new TableLayout(mainActivity);
		tableLayout1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		tableLayout1.setPadding(0, padding, 0, 0);
		for (i = 0; i < rownum; i++) {
			TableRow tableRow = new TableRow(mainActivity);
			tableRow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
			tableRow.setGravity(Gravity.CENTER);
			for (j = 0; j < spannum; j++) {
				if(i*spannum+j > count-1) break;
				HotCategoryItem categoryItem=hotCategoryItems1.get(i*spannum+j);
				LinearLayout ll = new LinearLayout(mainActivity);
				Button button=(Button) View.inflate(mainActivity, R.layout.hotcategory1_button, null);
				button.setLayoutParams(new ViewGroup.LayoutParams(spanwidth, MyString.dip2px(mainActivity, 40)));
				button.setText(categoryItem.getName());
				final String urlString = categoryItem.getUrl();
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
				ll.addView(button);
				tableRow.addView(ll);
			}
			tableLayout1.addView(tableRow);
		}
		hotcats1.addView(tableLayout1);
	}
	protected void addBlockItem(){
		blocklists = (ArrayList<BlockItem>) blockManage.getCache();
		int i, j, rownum;
		int count = blocklists.size();
		int width = getScreenWidth(mainActivity);
		// The width is converted to dip, and 20dip is reserved for the 10dip row padding on each
		// side.
		width = MyString.px2dip(mainActivity, width) - 20;
		// One column is allowed per 70dip. A 360dip screen leaves 340dip, which gives 4 columns.
		int spannum = width / 70;
		// The only value strictly between 4 and 6 is 5, so five columns are cut back to four.
		if (spannum > 4 && spannum < 6)
			spannum = 4;
		rownum = (int) Math.ceil((double) count / spannum);
		int padding10 = MyString.dip2px(mainActivity, 10);
		// The space left after 50dip per button is split into left and right padding for each
		// cell. With 340dip and 4 columns this gives (340-200)/8 = 17dip.
		int padding = MyString.dip2px(mainActivity, (width - spannum * 50)
				/ (spannum * 2));
		TableLayout tableLayout = new TableLayout(mainActivity);
		tableLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		for (i = 0; i < rownum; i++) {
			TableRow tableRow = new TableRow(mainActivity);
			tableRow.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			tableRow.setGravity(Gravity.CENTER);
			tableRow.setPadding(padding10, 0, padding10, 0);
			for (j = 0; j < spannum; j++) {
				if (i * spannum + j > count - 1)
					break;
				final String urlString = "http://m.catalog.example/"
						+ blocklists.get(i * spannum + j).getBlockname() + "/";
				LinearLayout ll = new LinearLayout(mainActivity);
				ll.setGravity(Gravity.CENTER);
				ll.setPadding(padding, padding10, padding, padding10);
				Button button = (Button) View.inflate(mainActivity,
						R.layout.main_block_button, null);
				button.setWidth(MyString.dip2px(mainActivity, 50));
				button.setHeight(MyString.dip2px(mainActivity, 60));
				// The block id picks the button background. Any id not listed falls back to the
				// block_btt4 drawable.
				switch (blocklists.get(i * spannum + j).getBlockid()) {
				case 4:
					button.setBackgroundResource(R.drawable.block_btt4);
					break;
				case 6:
					button.setBackgroundResource(R.drawable.block_btt6);
					break;
				case 8:
					button.setBackgroundResource(R.drawable.block_btt8);
					break;
				case 9:
					button.setBackgroundResource(R.drawable.block_btt9);
					break;
				case 10:
					button.setBackgroundResource(R.drawable.block_btt10);
					break;
				case 11:
					button.setBackgroundResource(R.drawable.block_btt11);
					break;
				case 13:
					button.setBackgroundResource(R.drawable.block_btt13);
					break;
				case 14:
					button.setBackgroundResource(R.drawable.block_btt14);
					break;
				case 15:
					button.setBackgroundResource(R.drawable.block_btt15);
					break;
				case 21:
					button.setBackgroundResource(R.drawable.block_btt21);
					break;
				case 22:
					button.setBackgroundResource(R.drawable.block_btt22);
					break;
				case 29:
					button.setBackgroundResource(R.drawable.block_btt29);
					break;
				default:
					button.setBackgroundResource(R.drawable.block_btt4);
					break;
				}
				button.setText(blocklists.get(i * spannum + j).getBlockcnname());
				button.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						String url = null;
						// String.replace changes every occurrence of "brand10" in the URL to
						// "brand" before the detail screen opens.
						if (urlString.indexOf("brand10") > -1) {
							url = urlString.replace("brand10", "brand");
						} else {
							url = urlString;
						}
						openUrl(url);
					}
				});
				ll.addView(button);
				tableRow.addView(ll);
			}
			tableLayout.addView(tableRow);
		}
		main_mid.addView(tableLayout);
	}
	/**
	 * The URL is passed under the "url" extra, with request code 1, the same code the search
	 * screen uses.
	 */
	protected void openUrl(String url){
		Intent intent = new Intent();
		intent.setClass(mainActivity, DetailActivity_.class);
		intent.putExtra("url", url);
		startActivityForResult(intent, 1);
	}
	/**
	 * start search
	 */
	@Click(R.id.searchbtt)
	protected void searchActivity(){
		Intent intent = new Intent();
		intent.setClass(mainActivity, SearchActivity_.class);
		startActivityForResult(intent, 1);
	}
	/**
	 * The screen width is read from mainActivity's display whatever context is passed in.
	 */
	public int getScreenWidth(Context context){
		DisplayMetrics dm = new DisplayMetrics();
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int index) {
	}
	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}
	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int index) {
		// Keeps the auto-advance counter in step with manual swipes, so the next tick moves on
		// from the page the user chose.
		currentItem = index;
		setImageBackground(index % mImageViews.length);
	}
	/**
	 * 设置选中的tip的背景
	 * @param selectItems
	 */
	private void setImageBackground(int selectItems) {
		// Only the dot at selectItems is shown as focused; all the others are set to unfocused.
		for (int i = 0; i < tips.length; i++) {
			if (i == selectItems) {
				tips[i].setBackgroundResource(R.drawable.page_indicator_focused);
			} else {
				tips[i].setBackgroundResource(R.drawable.page_indicator_unfocused);
			}
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				// Moves the pager to the page that ViewPagerTask chose. It then asks for that
				// page's image again, within the list bounds, in case the first load did not
				// finish.
				viewPager.setCurrentItem(currentItem);
				if(currentItem >= 0 && currentItem < adslists.size()){
					AdsItem adsItem = adslists.get(currentItem);
					App_.imageLoader.displayImage(adsItem.getPic(), mImageViews[currentItem], options, animateFirstListener);
				}
			}catch(Exception e){
				e.printStackTrace();
			}
		}
	};
	/**
	 * Only the dots are cleared, because addAdsItem builds a new page array and sets the adapter
	 * again.
	 */
	public void updateAdsItem(){
		viewGroup.removeAllViews();
		addAdsItem();
	}
	public void updateBlockItem(){
		main_mid.removeAllViews();
		addBlockItem();
	}
	public void updateHotCategoryItem(){
		hotcats0.removeAllViews();
		hotcats1.removeAllViews();
		addHotCategoryItem();
	}
	/**
	 * 执行轮播图切换任务
	 */
	private class ViewPagerTask implements Runnable{
		/**
		 * Locks on viewPager while it reads and advances the counter.
		 */
		public void run() {
			synchronized (viewPager) {
				// Auto-advance runs only when there are more than two ads. The index wraps, so
				// with 4 pages, page 3 is followed by page 0.
				if(adslists.size()>2){
					currentItem = (currentItem + 1) % mImageViews.length;
					// The message carries no data; the Handler reads currentItem directly.
					handler.obtainMessage().sendToTarget();
				}
			}
		}
	}
	private class AdapterTest extends PagerAdapter{
		public int getCount() {
			// The pager size is the number of ad images built by addAdsItem.
			return mImageViews.length;
		}
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself, so a page's key is that same view.
			return view == object;
		}
		/**
		 * Pages are never recreated; the prebuilt ImageView for the position is attached to the
		 * pager.
		 */
		public View instantiateItem(View container, int position) {
			((ViewPager)container).addView(mImageViews[position]);
			return mImageViews[position];
		}
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView((View)object);
		}
		@Override
		public void finishUpdate(View arg0) { }
		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) { }
		@Override
		public Parcelable saveState() { return null; }
		@Override
		public void startUpdate(View arg0) { }
	}
}
