/*
 * Collects a website account, password and captcha, sends them in the background, and on success
 * refreshes the user screens and closes itself. bindingAccount checks the three fields, starts the
 * frame animation and runs BindingTask. BindingTask builds the request, then in onPostExecute
 * stops the animation and reads App.userInfo to decide the outcome. A zero user id reloads the
 * captcha; any other id posts BINDING_SUCCESS to the handler, which updates UserFragmentActivity_
 * and UserInfoActivity_ through their static instance fields. init sets the static instance field
 * that the task and handler rely on, so it must run before them.
 */
package com.sydador.maigoo;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.bean.UserManage;
import com.sydador.maigoo.fragment.UserFragmentActivity;
import com.sydador.maigoo.fragment.UserFragmentActivity_;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.imgcache.SimpleImageLoader;
import com.sydador.maigoo.tools.ImageUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.Installation;

import java.net.URLEncoder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 输入账号页面
 */
@EActivity(R.layout.activity_input_account)
public class InputAccountActivity extends InitActivity{

	/**
	 * Set in init; the task and handler use it as the toast context and to finish this screen.
	 */
	public static InputAccountActivity instance;

	@ViewById(R.id.bt_binding_account)
	public Button bt_binding_account; //绑定按钮

	@ViewById(R.id.et_web_account)
	protected EditText et_web_account;//网站账号
	@ViewById(R.id.et_web_pwd)
	protected EditText et_web_pwd;//网站密码
	@ViewById(R.id.et_checkcode)
	protected EditText et_checkcode;//验证码
	@ViewById(R.id.iv_checkcode)
	public ImageView iv_checkcode;//验证码图片
	
	@ViewById(R.id.ll_binding_anim)
	protected LinearLayout ll_binding_anim;//绑定账号动画进度条布局
	@ViewById(R.id.iv_binding_anim)
	protected ImageView iv_binding_anim;

	/**
	 * Taken from iv_binding_anim's background in beginProgressBarAnim and null until the first
	 * bind, which is why endProgressBarAnim checks it before stopping.
	 */
	protected AnimationDrawable animationDrawable;
	
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Built in init: shows the noavatar drawable while loading, for an empty URI and on failure,
	 * and caches in memory and on disc.
	 */
	DisplayImageOptions options;
	
	/**
	 * Message codes switched on by handler; onPostExecute sends BINDING_SUCCESS when the user id
	 * is nonzero.
	 */
	private static final int BINDING_SUCCESS = 1;

	protected static final int UPDATE_ADAPTER = 0;

	@Click(R.id.back_intivity)
	protected void onBackIntivity() {
		finish();
	}

	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case BINDING_SUCCESS://绑定账号成功的消息处理
					// Clears the stored sessionId in the "share" preferences before the user page
					// is updated.
					SharedPreferences prefs = getSharedPreferences("share", MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("sessionId", null);
					editor.commit();
					
					// Writes the bound account's name, passed through MyString.replaceStr, and its
					// nickname from the shared user info into the user page.
					UserFragmentActivity_.instance.username.setText("CNPP账号: " + MyString.replaceStr(App_.userInfo.getUsername()));
					UserFragmentActivity_.instance.tv_my_nickname.setText(App.userInfo.getNickname());
					
					//设置用户头像
					if(App.userInfo.getAppuserpic() != null)
						App_.imageLoader.displayImage(App.userInfo.getAppuserpic(), UserFragmentActivity.instance.avatarImageView, options, animateFirstListener);
					else{
						// With no picture URL, the noavatar drawable is decoded with 150×150 as
						// the sampling target and set directly.
						Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource(InputAccountActivity.instance.getResources(), R.drawable.noavatar, 150, 150);
					    UserFragmentActivity_.instance.avatarImageView.setImageBitmap(bitmap);
					}
					// Refreshes the user info list so it shows the new account, then closes this
					// screen.
					UserInfoActivity_.instance.userInfoAdapter.notifyDataSetChanged();
					InputAccountActivity.instance.finish();
					break;
				case UPDATE_ADAPTER://更新adapter
					UserInfoActivity_.instance.userInfoAdapter.notifyDataSetChanged();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	};
	
	private UserManage userManage;
	
	/**
	 * 获取CNPP登陆信息任务
	 */
	private class BindingTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Stays null if anything below throws; onPostExecute then shows "绑定失败!" instead.
			String message = null;
			try {
				String installation = Installation.id(getApplicationContext());
				// 用户输入的参数做URL编码
				String url = "http://brand-site.example/app/getperfect?action=login&installation="
						+ installation + "&seccode=" + URLEncoder.encode(params[2], "UTF-8");
				// 账号和密码放在POST表单里，不出现在URL中
				String form = "username=" + URLEncoder.encode(params[0], "UTF-8")
						+ "&password=" + URLEncoder.encode(params[1], "UTF-8");
				// The returned string only becomes the toast text; success is judged afterwards
				// from App.userInfo, not from this value.
				message = userManage.bindingAccount(url, form);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return message;
		}

		@Override
		protected void onPostExecute(String message) {
			super.onPostExecute(message);
			try {
				// 关闭进度条
				endProgressBarAnim();
				// A user id of 0 counts as failure: the updateSession flag is raised and a new
				// captcha image is loaded, the same steps autoLayout and changeCode take.
				if(App.userInfo.getUserid() == 0){
					App_.updateSession = true;
					SimpleImageLoader.showImg(instance.iv_checkcode, "http://brand-site.example/seccode/", true);
				}else{
					SharedPreferences prefs = getSharedPreferences("share", MODE_PRIVATE);
					Editor editor = prefs.edit();
					editor.putString("sessionId", null);
					// 发送绑定账号成功的消息
					handler.sendEmptyMessage(BINDING_SUCCESS);
				}
				// Shown in both branches.
				ToastUtil.showToast(instance, message != null ? message : "绑定失败!");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * 开始进度条动画
	 */
	public void beginProgressBarAnim() {
		try {
			// Skips everything when the views are not bound yet; the button is made unclickable so
			// another tap cannot start a second task while one runs.
			if (ll_binding_anim != null) {
				bt_binding_account.setClickable(false);
				ll_binding_anim.setVisibility(View.VISIBLE);
				// 设置帧动画背景
				iv_binding_anim.setBackgroundResource(R.anim.progress_style_anim);
				// 得到AnimationDrawable对象
				animationDrawable = (AnimationDrawable) iv_binding_anim.getBackground();
				// 动画是否只执行一次
				animationDrawable.setOneShot(false);
				// Stops an animation already running so start plays it again from the beginning.
				if (animationDrawable.isRunning())
					animationDrawable.stop();
				animationDrawable.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 停止进度条动画
	 */
	public void endProgressBarAnim(){
		try {
			if(ll_binding_anim != null){
				ll_binding_anim.setVisibility(View.GONE);
				if(animationDrawable != null && animationDrawable.isRunning()){
					animationDrawable.stop();
				}
				// Re-enables the button that beginProgressBarAnim disabled, so the user can retry
				// after either outcome.
				bt_binding_account.setClickable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	@AfterInject 
	public void init(){
		// Runs after injection and before views are bound, so instance and userManage exist before
		// any click or task.
		instance = this;
		userManage = new UserManage(instance);
		options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.noavatar)
		.showImageForEmptyUri(R.drawable.noavatar)
		.showImageOnFail(R.drawable.noavatar)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
	}
	
	@AfterViews 
	public void autoLayout(){
		try {
			App.updateSession = true;
			SimpleImageLoader.showImg(iv_checkcode, "http://brand-site.example/seccode/", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.bt_issue)
	public void changeCode() {
		try {
			App.updateSession = true;
			SimpleImageLoader.showImg(iv_checkcode, "http://brand-site.example/seccode/", true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Click(R.id.bt_binding_account)
	public void bindingAccount(){
		try {
			// 拿到账号
			String username = et_web_account.getText().toString();
			if (TextUtils.isEmpty(username)) {
				ToastUtil.showToast(instance, "请输入账号");
				et_web_account.setFocusable(true);
				et_web_account.requestFocus();
				return;
			}
			// 拿到密码
			String password = et_web_pwd.getText().toString();
			if (TextUtils.isEmpty(password)) {
				ToastUtil.showToast(instance, "请输入密码");
				et_web_pwd.setFocusable(true);
				et_web_pwd.requestFocus();
				return;
			}
			// 拿到验证码
			String checkcode = et_checkcode.getText().toString();
			if (TextUtils.isEmpty(checkcode)) {
				ToastUtil.showToast(instance, "请输入验证码");
				et_checkcode.setFocusable(true);
				et_checkcode.requestFocus();
				return;
			}
			beginProgressBarAnim();
			// Argument order must match doInBackground, which reads params[0] as account,
			// params[1] as password and params[2] as captcha.
			new BindingTask().execute(username, password, checkcode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
}
