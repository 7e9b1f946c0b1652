/*
 * A profile fragment that fills an avatar, account label and nickname from the shared App.userInfo
 * and opens message, content, history and user-info screens on click. init runs first, storing
 * this instance in a static field along with the host activity and the avatar image options.
 * autoLayout then publishes two badge views into static App fields, and the click handlers hide
 * badge views read from App_ before launching their screens.
 */
package com.sydador.maigoo.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.App;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.HistoryPageActivity_;
import com.sydador.maigoo.MsgListActivity_;
import com.sydador.maigoo.PerfectContentListActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.UserInfoActivity_;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.tools.ImageUtil;
import com.sydador.maigoo.tools.MyString;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 个人中心
 */
@EFragment(R.layout.activity_user)
public class UserFragmentActivity extends Fragment {
	@ViewById(R.id.avatar)
	public ImageView avatarImageView;
	@ViewById(R.id.tv_my_nickname)
	public TextView tv_my_nickname;
	@ViewById(R.id.username)
	public TextView username;
	
	@ViewById(R.id.tv_new_msg1)
	protected TextView tv_new_msg1;
	@ViewById(R.id.tv_new_msg3)
	protected TextView tv_new_msg3;
	@ViewById(R.id.avatarbtt)
	public RelativeLayout avatarbtt;
	/**
	 * Most recent instance whose init ran; autoLayout reads resources through it.
	 */
	public static UserFragmentActivity instance;
	protected FragmentActivity mainActivity;
	DisplayImageOptions options;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener(); // 图片动画

	@AfterInject
	public void init() {
		UserFragmentActivity.instance = this;
		mainActivity = getActivity();
		// noavatar is shown while loading, for an empty address and on failure, and loaded images
		// are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.noavatar)
				.showImageForEmptyUri(R.drawable.noavatar)
				.showImageOnFail(R.drawable.noavatar).cacheInMemory()
				.cacheOnDisc().build();
	}

	@AfterViews
	public void autoLayout() {
		try {
			App.tv_new_msg1 = tv_new_msg1;
			App.tv_new_msg3 = tv_new_msg3;
			// A non-zero user id is treated as logged in: the label shows the username after
			// MyString.replaceStr, and the avatar loads from the user's picture address.
			if (App.userInfo.getUserid() != 0) {
				username.setText("XBRD账号: "
						+ MyString.replaceStr(App.userInfo.getUsername()));
				App_.imageLoader.displayImage(App_.userInfo.getAppuserpic(),
						avatarImageView, options, animateFirstListener);
			} else {
				// When not logged in, a stored picture address still loads; otherwise noavatar is
				// decoded with a 150 by 150 target and set directly.
				if (App.userInfo.getAppuserpic() != null) {
					App_.imageLoader.displayImage(App_.userInfo.getAppuserpic(),
							avatarImageView, options, animateFirstListener);
				} else {
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(
							instance.getResources(), R.drawable.noavatar, 150,
							150);
					avatarImageView.setImageBitmap(bitmap);
				}
			}
			// A null or empty nickname shows the prompt 立即设置 instead.
			String nickName = App.userInfo.getNickname();
			if (nickName != null && nickName.length() > 0) {
				tv_my_nickname.setText(nickName);
			} else {
				tv_my_nickname.setText("立即设置");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}
	
	@Click(R.id.new_msg_list)
	public void toMsgListActivity() {
		try {

			// Badges are hidden only when both views exist; if either is null, neither changes.
			if(App_.tv_new_msg3!=null&&App_.tv_new_msg2!=null){
				App_.tv_new_msg3.setVisibility(View.GONE);
				App_.tv_new_msg2.setVisibility(View.GONE);
			}

			Intent intent=new Intent();
			intent.setClass(mainActivity, MsgListActivity_.class);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.login)
	public void toUserActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, UserInfoActivity_.class);
		// Request code 1 returns any result to this fragment's onActivityResult.
		startActivityForResult(intent, 1);
	}
	
	@Click(R.id.left_menu_item_baoliao)
	public void toPerfectContentListActivity() {
		try {
			// Same rule as the message list: both badges must be present before either is hidden.
			if(App_.tv_new_msg1!=null&&App_.tv_new_msg2!=null){
				App_.tv_new_msg1.setVisibility(View.GONE);
				App_.tv_new_msg2.setVisibility(View.GONE);
			}

			Intent intent = new Intent();
			intent.setClass(mainActivity, PerfectContentListActivity_.class);
			startActivityForResult(intent, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Click(R.id.left_menu_item_history)
	public void toHistoryPageActivity() {
		Intent intent = new Intent();
		intent.setClass(mainActivity, HistoryPageActivity_.class);
		startActivity(intent);
	}
}
