/*
 * Shows the browsing history as a vertical list of inflated rows, each with a title, a formatted
 * time, an address and a visit count, built from the list HistoryPageManage returns for the
 * current sort mode. The list is built once after the views are bound, and rebuilt through
 * resetLayout whenever the user picks a sort order or a clearing threshold from a dialog. Tapping
 * a row raises its displayed count and opens its address; a long press offers deletion, and when
 * no row is left the empty notice takes its place. The static instance, set in init, lets dialog
 * callbacks reach the running activity.
 */
package com.sydador.maigoo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sydador.maigoo.bean.HistoryPageItem;
import com.sydador.maigoo.bean.HistoryPageManage;
import com.sydador.maigoo.tools.DateParseUtil;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.ToastUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_historypage)
public class HistoryPageActivity extends InitActivity {
	/**
	 * Set in init to the most recently created activity, and used by the dialog listeners below to
	 * reach it.
	 */
	public static HistoryPageActivity instance = null;
	protected HistoryPageManage historyPageManage;
	
	@ViewById(R.id.historypagebox)
	protected LinearLayout historypagebox;
	/**
	 * Passed unchanged to getCache; only sortbtt changes it, always followed by resetLayout.
	 */
	private int sorttype = 0;//0次数排序，1：时间排序

	/**
	 * Runs after injection and before the views are bound, so historyPageManage exists before
	 * autoLayout calls addHistoryPage.
	 */
	@Override
	@AfterInject
	public void init(){ 
		instance = this;
		historyPageManage = new HistoryPageManage(this);
	}
	
	@AfterViews
	public void autoLayout() {
		// Exceptions while building the list are printed and swallowed, so a failure leaves the
		// box partly or wholly empty instead of closing the screen.
		try{
			addHistoryPage();
		}catch(Exception e){ e.printStackTrace();	}
	}
	
	public void resetLayout(){
		try{
			// Clearing the box first keeps a rebuild from appending a second copy of the rows, or
			// of an earlier empty notice.
			historypagebox.removeAllViews();
			addHistoryPage();
		}catch(Exception e){ e.printStackTrace();	}
	}
	
	/**
	 * 暂无访问记录通知
	 */
	public void nothingNotice() 
	{
		// Reuses the collect_nothing layout with its text replaced; its button opens the site's
		// home address.
		View keyView = View.inflate(this, R.layout.collect_nothing, null);
		((TextView) keyView.findViewById(R.id.nothingts)).setText("暂无访问记录");
		keyView.findViewById(R.id.gotohomebtt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { openUrl("http://m.brandguide.example/"); }
		});
		
		historypagebox.addView(keyView);
	}
	
	private void addHistoryPage()
	{
		// A null result would throw on size(), which the callers' catch blocks absorb.
		ArrayList<HistoryPageItem> historyPageItems = (ArrayList<HistoryPageItem>)historyPageManage.getCache(sorttype);

		// Zero items show the notice; otherwise one row is added per item, in the order getCache
		// returned them.
		int count = historyPageItems.size();
		if( count == 0 ) {
			nothingNotice();
		}
		else {
			for(int i=0;i<count;i++)
			{
				// These locals are final so each row's listeners capture that row's own address,
				// title and view.
				final String urlString = historyPageItems.get(i).getUrl();
				final String titleString = historyPageItems.get(i).getTitle();//标题
				final View keyView = View.inflate(HistoryPageActivity.this,R.layout.historypage_item, null);
				
				TextView collecTextView = (TextView) keyView.findViewById(R.id.collecttitle);
				collecTextView.setText(titleString);	//收藏标题
				
				String addtimeString = historyPageItems.get(i).getAddtime();//记录添加的时间
				TextView collecttimeView = (TextView) keyView.findViewById(R.id.collecttime);
				collecttimeView.setText(DateParseUtil.echotime(addtimeString));
				
				TextView collecturlView = (TextView) keyView.findViewById(R.id.collecturl);
				collecturlView.setText("地址："+urlString);
				
				final TextView historypage_count = (TextView) keyView.findViewById(R.id.historypage_count);
				historypage_count.setText("访问过"+historyPageItems.get(i).getCount()+"次");

				keyView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v)
					{
						// The count is read back from the label. For example, "访问过3次" strips to
						// "3" and is shown again as "访问过4次". This handler changes only the label.
						String countString = historypage_count.getText().toString();//点击后加一
						countString = countString.replace("访问过", "").replace("次", "");
						int countNum = Integer.parseInt(countString);
						if(countNum > 0)
						{
							countNum++;
							historypage_count.setText("访问过"+countNum+"次");
						}
						openUrl(urlString);
					}
				});

				// A long press opens a confirm dialog titled with the row's title; returning true
				// consumes the press, so no click follows.
				keyView.setOnLongClickListener(new View.OnLongClickListener() {
	                @Override
	                public boolean onLongClick(View v) {
	                    //删除提示
	                    AlertDialog.Builder alert = DialogUtil.createDialog(HistoryPageActivity.instance, 
	                    		true, android.R.drawable.ic_dialog_info, 
	                    		true, "删除历史记录", 
	                    		true, titleString, 
	                    		false, null, 
	                    		//按钮
	                    		true, "确定", 
	                    		new DialogInterface.OnClickListener() {		
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                                	//确认删除
	                                	HistoryPageManage historyPageManage = new HistoryPageManage(HistoryPageActivity.instance);
	                                	// A fresh HistoryPageManage deletes by address, and the
	                                	// row leaves the box only when it reports success.
	                                	boolean isDelete = historyPageManage.deleteHistoryPage(urlString);
	                                	
	                                    if( isDelete )
	                                    {
	                                    	historypagebox.removeView(keyView);
	                                    	ToastUtil.showToast(HistoryPageActivity.instance,"删除成功!");
	                                    	//判断是否为空
	                                		View cTview = historypagebox.findViewById(R.id.collecttitle);
	                                		// findViewById searches the whole box, so null means
	                                		// no history row remains and the empty notice is
	                                		// added.
	                                		if( cTview == null ) {	nothingNotice();	}
	                                    }
	                                    else
	                                    {
	                                    	ToastUtil.showToast(HistoryPageActivity.instance,"删除失败!");
	                                    }
	                               }
	                            },
	                            //按钮
	                            true, "取消", 
	                            new DialogInterface.OnClickListener() {		
	                                @Override
	                                public void onClick(DialogInterface dialog, int which) {
	                               	// Cancel only closes the dialog and leaves the row in place.
	                               	dialog.cancel();
	                               }
	                           }, 
	                           true, false, null, null);
	                    
	                    alert.show();
	                    return true;
	                }
	            });

				historypagebox.addView(keyView);
			}
		}
	}

	/*
	 * 返回
	 */
	@Click(R.id.collecttitle_back)
	protected void onBackIntivity(){
		finish();
	}
	
	/**
	 * 清除历史记录
	 */
	@Click(R.id.clearhistorypage)
	protected void clearhistorypage()
	{
		try{
			// The item positions match the switch cases below, and the same array supplies the
			// toast text.
			final String[] itemStrings = {"清除访问少于2次的记录","清除访问少于10次的记录","清除访问少于20次的记录","清除全部"};
			 
	           AlertDialog.Builder alert = DialogUtil.createDialog(this, true, 
	           		android.R.drawable.ic_dialog_info, 
	           		true, "清除历史记录", false, null, 
	           		false, null, 
	           		//确定
	           		false, null, 
	           		null, 
	           		//取消
	           		false, null, 
	           		null, 
	           		true, true, 
	           		itemStrings, new DialogInterface.OnClickListener() {
	           		     @Override
	           		     public void onClick(DialogInterface dialog, int which)
	           		     {
	           		    	// Position 0 passes 2 to clearHistoryPage, 1 passes 10, 2 passes 20,
	           		    	// and the "clear all" item passes 9999.
	           		    	switch (which) {
	           				case 0:
	           					historyPageManage.clearHistoryPage(2);
	           					break;
	           				case 1:
	           					historyPageManage.clearHistoryPage(10);
	           					break;
	           				case 2:
	           					historyPageManage.clearHistoryPage(20);
	           					break;
	           				case 3:
	           					historyPageManage.clearHistoryPage(9999);
	           					break;
	           				}
	           		    	// The list is rebuilt after any choice. The toast then appends "成功" to
	           		    	// the chosen label, for example "清除全部成功".
	           		    	HistoryPageActivity.instance.resetLayout();
	           		    	ToastUtil.showToast(getApplicationContext(), itemStrings[which]+"成功");
	           		     }
	           		   });
			 alert.show();
		}catch(Exception e){ e.printStackTrace();	}
	}
	
	
	/**
	 * 排序
	 */
	@Click(R.id.historypage_sort)
	protected void sortbtt(){
		try{
			// Position 0 maps to sorttype 0 (by count) and position 1 to sorttype 1 (by time).
			final String[] itemStrings = {"按访问次数排序（默认）","按访问时间排序"};
			 
	           AlertDialog.Builder alert = DialogUtil.createDialog(this, true, 
	           		android.R.drawable.ic_dialog_info, 
	           		true, "排序", 
	           		false, null, 
	           		false, null, 
	           		//确定
	           		false, null, 
	           		null, 
	           		//取消
	           		false, null, 
	           		null, 
	           		true, true, 
	           		itemStrings, new DialogInterface.OnClickListener() {
	           		     @Override
	           		     public void onClick(DialogInterface dialog, int which)
	           		     {
	           		    	// The new mode is set before resetLayout, so the rebuild asks getCache
	           		    	// for the newly chosen order.
	           		    	switch (which) {
	           				case 0:
	           					instance.sorttype = 0;
	           					break;
	           				case 1:
	           					instance.sorttype = 1;
	           					break;
	           				}
	           		    	HistoryPageActivity.instance.resetLayout();
	           		     }
	           		   });
			 alert.show();
		}catch(Exception e){ e.printStackTrace();	}
	}
	
}
