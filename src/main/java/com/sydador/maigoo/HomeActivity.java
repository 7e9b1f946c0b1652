/*
 * Builds the home screen from two cached lists. Brand blocks become a grid of icon buttons in
 * main_blocks. Hot categories are split by level into a three-column grid for level 0 and a
 * two-column grid for every other level. Each grid is a TableLayout of TableRows filled row by
 * row, where the item index is row*columns+column and the last row may be short. Every button
 * opens its item's address through openUrl when tapped.
 */
package com.sydador.maigoo;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;

import com.sydador.maigoo.bean.BlockItem;
import com.sydador.maigoo.bean.BlockManage;
import com.sydador.maigoo.bean.HotCategoryItem;
import com.sydador.maigoo.bean.HotCategoryManage;
import com.sydador.maigoo.tools.MyString;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_home)
public class HomeActivity extends InitActivity {
	protected BlockManage blockManage;			//品牌分类
	/**
	 * Static, so the list is shared by all instances and replaced on each addBlockItem call.
	 */
	protected static ArrayList<BlockItem> blocklists;
	protected HotCategoryManage hotCategoryManage;	//热门分类
	/**
	 * Static like blocklists; addHotCategoryItem replaces it each time it runs.
	 */
	protected static ArrayList<HotCategoryItem> hotCategoryItems;
	
	//xml中
	@ViewById(R.id.hotcats0)
	protected RelativeLayout hotcats0;
	@ViewById(R.id.hotcats1)
	protected RelativeLayout hotcats1;
	@ViewById(R.id.main_blocks)
	protected RelativeLayout main_mid;
	
	/**
	 * Only delegates to InitActivity; no setup of its own.
	 */
	@Override
	@AfterInject
	public void init(){ super.init();	}
	
	@AfterViews
	public void autoLayout()
	{
		// Blocks are built first; if addBlockItem throws, the hot category grids are skipped as
		// well.
		try{
			addBlockItem();		//品牌
			addHotCategoryItem(); //热门
		}catch(Exception e){ e.printStackTrace();	}
	}
	
	protected void addHotCategoryItem()
	{
		ArrayList<HotCategoryItem> hotCategoryItems0 = new ArrayList<HotCategoryItem>();
		ArrayList<HotCategoryItem> hotCategoryItems1 = new ArrayList<HotCategoryItem>();
		
		hotCategoryManage = new HotCategoryManage(this);
		hotCategoryItems = (ArrayList<HotCategoryItem>)hotCategoryManage.getCache();
		// Level 0 items go to the three-column grid; any other level goes to the two-column grid.
		for (HotCategoryItem hotCategoryItem : hotCategoryItems) {
			if(hotCategoryItem.getLevel() == 0){
				hotCategoryItems0.add(hotCategoryItem);
            }else{
            	hotCategoryItems1.add(hotCategoryItem);
            }
		}
		/**
		 * 0级分类
		 */
		int screenWidth = this.getScreenWidth(this);
		int hotitemcount = hotCategoryItems0.size();
		int spannum = 3;		//3列
		// Integer division in pixels, e.g. 1080 px / 3 = 360 px per button; any remainder is
		// dropped.
		int spanwidth = screenWidth / spannum;
		
		//行数
		double number = (double)hotitemcount/spannum;
		// Rows are rounded up. For example, 7 items give 7/3 = 2.33 and so 3 rows, and the third
		// row holds only index 6.
		int linenum = (int)Math.ceil(number);//分类标签的行数
		
		TableLayout tableLayout = new TableLayout(this);
		tableLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tableLayout.setPadding(0, MyString.dip2px(this, 1), 0, 0);
		
		for (int i=0;i<linenum;i++) {
			TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            tableRow.setGravity(Gravity.CENTER);

			for (int j = 0; j < spannum; j++) {
				// The index i*spannum+j passes the last item only in the final row, which ends
				// early there.
				if(i*spannum+j>hotitemcount-1){
            		break;	//最后一行不够3个
                }
				HotCategoryItem hotCategoryItem = hotCategoryItems0.get(i*spannum+j);
				
            	// Each button is wrapped in its own LinearLayout before it joins the row.
            	LinearLayout ll = new LinearLayout(this);
            	
            	Button hotcat_index = (Button)View.inflate(this, R.layout.hotcategory0_button, null);
            	hotcat_index.setLayoutParams(new LayoutParams(spanwidth,MyString.dip2px(this, 36)));
            	hotcat_index.setText(hotCategoryItem.getName());
        		// A final copy per button, so each listener opens its own item's address rather
        		// than the last one's.
        		final String urlString = hotCategoryItem.getUrl();
        		hotcat_index.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
        		ll.addView(hotcat_index);
            	tableRow.addView(ll);
			}
			tableLayout.addView(tableRow);
		}
        hotcats0.addView(tableLayout);

        /**
		 * 1级分类
		 */
        hotitemcount = hotCategoryItems1.size();
        // The second grid reuses the same variables with two columns and 40 dp buttons instead of
        // 36 dp.
        spannum = 2;	//2列
		spanwidth = screenWidth/spannum;
		//行数
		number = (double)hotitemcount/spannum;
		// For example, 5 items give 2.5, which rounds up to 3 rows, with one button in the last
		// row.
		linenum = (int)Math.ceil(number);//分类标签的行数
		
		tableLayout = new TableLayout(this);
		tableLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		tableLayout.setPadding(0, MyString.dip2px(this, 1), 0, 0);
        
	    for (int i=0;i<linenum;i++) 
		{
			TableRow tableRow = new TableRow(this);
			tableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			tableRow.setGravity(Gravity.CENTER);
			
            for(int j=0;j<spannum;j++) {
            	if(i*spannum+j>hotitemcount-1){
            		break;	//最后一行不够2个
                }
            	HotCategoryItem hotCategoryItem = hotCategoryItems1.get(i*spannum+j);
            	
            	LinearLayout ll = new LinearLayout(this);
            	
            	Button hotcat_index = (Button)View.inflate(this, R.layout.hotcategory1_button, null);
            	hotcat_index.setLayoutParams(new LayoutParams(spanwidth,MyString.dip2px(this, 40)));
            	hotcat_index.setText(hotCategoryItem.getName());
        		final String urlString = hotCategoryItem.getUrl();
        		hotcat_index.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openUrl(urlString);
					}
				});
        		ll.addView(hotcat_index);
            	tableRow.addView(ll);
            }
            tableLayout.addView(tableRow);
        }
        hotcats1.addView(tableLayout);

	}
	
	protected void addBlockItem()
	{
		blockManage = new BlockManage(this);
		blocklists = (ArrayList<BlockItem>)blockManage.getCache();
		
		int blockitemcount = blocklists.size();
		int screenWidth = this.getScreenWidth(this);
		// The pixel width is converted to dp and 20 dp is subtracted, matching the 10 dp padding
		// on each side of every row.
		screenWidth = MyString.px2dip(this, screenWidth)-20;//dp
		
		// One column per 70 dp of usable width. For example, a 360 dp screen leaves 340 dp, and
		// 340/70 gives 4 columns.
		int spannum = screenWidth/70;
		
		double number = (double)blockitemcount/spannum;
		int linenum = (int)Math.ceil(number);//分类标签的行数
		int padding10 = MyString.dip2px(this, 10);
		// The width left after the 50 dp buttons is split over both sides of each column in
		// integer dp, then converted to px. For example, (340-200)/8 = 17 dp.
		int padding = MyString.dip2px(this, (screenWidth-50*spannum)/(2*spannum));
		
		TableLayout tableLayout = new TableLayout(this);
		tableLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        
		for (int i=0;i<linenum;i++) 
		{
			TableRow tableRow = new TableRow(this);
            tableRow.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
            tableRow.setGravity(Gravity.CENTER);
            tableRow.setPadding(padding10, 0, padding10, 0);
            
            for(int j=0;j<spannum;j++) {
        		if(i*spannum+j>blockitemcount-1){
            			break;	//最后一行不够spannum个
                }
            	
            	String go_url = "http://m.brandguide.example/";
        		// Each block's address is the home address with the block name and a trailing
        		// slash appended.
        		go_url += blocklists.get(i*spannum+j).getBlockname() + "/";
            	LinearLayout ll = new LinearLayout(this);
            	ll.setGravity(Gravity.CENTER);
            	ll.setPadding(padding, padding10, padding, padding10);

            	//品牌按钮
            	Button main_block_button = (Button)View.inflate(this, R.layout.main_block_button, null);
            	
            	main_block_button.setWidth(MyString.dip2px(this, 50));
            	main_block_button.setHeight(MyString.dip2px(this, 60));
            	int blockid = blocklists.get(i*spannum+j).getBlockid();
            	// Block ids in the listed cases get their own background drawable; any other id
            	// falls back to block_btt4.
            	switch (blockid) {
				case 6:
					main_block_button.setBackgroundResource(R.drawable.block_btt6);
					break;
				case 8:
					main_block_button.setBackgroundResource(R.drawable.block_btt8);
					break;
				case 9:
					main_block_button.setBackgroundResource(R.drawable.block_btt9);
					break;
				case 10:
					main_block_button.setBackgroundResource(R.drawable.block_btt10);
					break;
				case 11:
					main_block_button.setBackgroundResource(R.drawable.block_btt11);
					break;
				case 13:
					main_block_button.setBackgroundResource(R.drawable.block_btt13);
					break;
				case 14:
					main_block_button.setBackgroundResource(R.drawable.block_btt14);
					break;
				case 15:
					main_block_button.setBackgroundResource(R.drawable.block_btt15);
					break;
				case 21:
					main_block_button.setBackgroundResource(R.drawable.block_btt21);
					break;
				case 22:
					main_block_button.setBackgroundResource(R.drawable.block_btt22);
					break;
				case 29:
					main_block_button.setBackgroundResource(R.drawable.block_btt29);
					break;
				default:
					main_block_button.setBackgroundResource(R.drawable.block_btt4);
					break;
				}
            	main_block_button.setText(blocklists.get(i*spannum+j).getBlockcnname());
                final String urlString = go_url;
                main_block_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// At click time every "brand10" in the address becomes "brand" before it
						// is opened.
						String from = "brand10";
						String to = "brand";
						String go_url = urlString.replace(from, to);
						openUrl(go_url);
					}
				});
                ll.addView(main_block_button);
            	tableRow.addView(ll);
            }
            tableLayout.addView(tableRow);
        }
          
        // The grid is appended rather than replacing any existing children of main_blocks.
        main_mid.addView(tableLayout);
	}
}
