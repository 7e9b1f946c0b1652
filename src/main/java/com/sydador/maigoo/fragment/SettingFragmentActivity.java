/*
 * A settings screen fragment whose click handlers, wired by AndroidAnnotations, run a version
 * check, show a fixed feature description dialog and collect feedback text. init stores the host
 * activity and a CheckVersion helper, and every handler relies on mainActivity being set by then.
 * Feedback is sent on a background thread, and the server's reply comes back to the UI side
 * through handler as a message with what 2 carrying a "cont" string, which is shown as a long
 * toast.
 */
package com.sydador.maigoo.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydador.maigoo.DetailActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.NetStateUtil;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.CheckVersion;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * 设置
 * 
 */
@EFragment(R.layout.activity_setting)
public class SettingFragmentActivity extends Fragment {
	@ViewById(R.id.qrImgImageView)
	protected ImageView qrImgImageView; // 扫描二维码
	/**
	 * Host activity captured in init and used as the Context for toasts, dialogs and intents, so
	 * it stays null until injection has run.
	 */
	protected FragmentActivity mainActivity;
	private CheckVersion versionManage;

	@AfterInject
	public void init() {
		mainActivity = getActivity();
		versionManage = new CheckVersion(getActivity());
	}

	@SuppressLint({ "ShowToast", "HandlerLeak" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				Bundle bundle = msg.getData();
				String cont = bundle.getString("cont");
				// An empty reply shows nothing.
				if (!cont.equals("")) {
					Toast toast = Toast.makeText(mainActivity, cont, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@AfterViews
	public void autoLayout() {
	}

	@Click(R.id.tv_check_new_version)
	protected void checkVersion() {
		try {
			// With no connection the check is skipped with a toast instead of calling
			// CheckVersion.
			if (!NetStateUtil.isConnecting(mainActivity)) {
				ToastUtil.showToast(mainActivity, "网络无连接");
				return;
			}
			versionManage.checkUpdate(true); // 点击检查更新按钮,处理方式要立即更新
			// 版本检查
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Click(R.id.tv_app_desc)
	protected void showAppDesc() {
		String appdesc = "1.可享“十大品牌、装修、家居、建材、知识、名人、招商加盟、名牌网店、名品导购”等免费查询服务；一手掌控品牌消费、精华内容推荐、TOP排行。\n"
				+ "2.体积小、无弹出广告、不占用手机空间、不自动运行、不添乱、懂你又不吵你。\n"
				+ "3.使用【M】APP看到满意的内容，收藏、分享朋友圈、发送好友更为方便。\n"
				+ "4.【M】--XBRD/样例网/SAMPLEAPP/样例榜倾力开发的移动端名牌服务APP，展示各种各样的TOP10排行榜和精华推荐内容，我们更懂你。";

		try {
			DialogUtil.createDialog(
					mainActivity,
					false,
					-1,
					true,
					"APP特性说明",
					true,
					appdesc,
					false,
					null,
					true,
					"我知道了",
					null,
					false,
					null,
					null,
					false,
					false,
					null,
					null).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	@Click(R.id.tv_app_jianyi)
	protected void jianyi() {
		try {
			// No dialog is built offline, so the network test comes before any view work.
			if (!NetStateUtil.isConnecting(mainActivity)) {
				ToastUtil.showToast(mainActivity, "没连网怎么吐槽?!");
				return;
			}

			final int tvPadding = MyString.dip2px(mainActivity, 10);
			// The EditText is wrapped in a padded LinearLayout so the box keeps a margin inside
			// the dialog; both take full width and wrap their height, and the box gets a minimum
			// height so several lines fit.
			LinearLayout ll = new LinearLayout(mainActivity);
			final EditText inputServer = (EditText) View.inflate(mainActivity,
					R.layout.input_server, null); // 输入框

			ViewGroup.LayoutParams ps1 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			ll.setLayoutParams(ps1);
			ViewGroup.LayoutParams ps2 = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			inputServer.setLayoutParams(ps2);

			inputServer.setMinHeight(MyString.dip2px(mainActivity, 100));
			inputServer.setBackgroundResource(R.drawable.edittext1);
			ll.setPadding(tvPadding, tvPadding, tvPadding, tvPadding);
			ll.addView(inputServer);

			DialogUtil.createDialog(
					mainActivity,
					true,
					android.R.drawable.ic_menu_edit,
					true,
					"新版吐嘈",
					false,
					null,
					true,
					ll,
					true,
					"确 定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								String conts = inputServer.getText()
										.toString();
								// Empty input keeps the dialog open: setting the private mShowing
								// field, found on the superclass of the dialog's class, to false
								// makes the dismiss that follows the button click treat the dialog
								// as already hidden.
								if (TextUtils.isEmpty(conts)) {
									ToastUtil.showToast(mainActivity,
											"写点什么吧~");
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为false，表示对话框已关闭
									field.set(dialog, false);
								} else {
									// The text is URL-encoded as UTF-8 so spaces, punctuation and
									// Chinese characters survive as the ContentText query
									// parameter.
									final String urlString = "http://m.sample-host.example/ajaxstream/appdata/?action=jianyi&ContentText="
											+ URLEncoder.encode(conts, "UTF-8");
									// FUNC.getByUrl runs here off the UI thread, and its reply is
									// handed to handler rather than touching views from this
									// thread.
									Thread th_getDatas = new Thread() {
										// 提交信息到服务器
										public void run() {
											Message m = new Message();
											String cont = FUNC
													.getByUrl(urlString);
											handler.sendEmptyMessage(0);
											Bundle bundle = new Bundle();
											bundle.putString("cont", cont);
											m.setData(bundle);
											m.what = 2;
											handler.sendMessage(m);
										}
									};
									th_getDatas.start();
									// Restoring true undoes any false left by an earlier empty
									// submission, so this click closes the dialog.
									Field field = dialog.getClass()
											.getSuperclass()
											.getDeclaredField("mShowing");
									field.setAccessible(true);
									// 将mShowing变量设为true，使对话框可以正常关闭
									field.set(dialog, true);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					true,
					"取 消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								// Cancel also resets mShowing to true, so a dialog held open by an
								// empty submit can still close.
								Field field = dialog.getClass()
										.getSuperclass()
										.getDeclaredField("mShowing");
								field.setAccessible(true);

								// 将mShowing变量设为true，使对话框可以正常关闭
								field.set(dialog, true);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					},
					true,
					false,
					null,
					null).show();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	} /* 意见反馈 */

	// 打开新页面
	protected void openUrl(String theUrl) {
		// 跳转app中打开
		Intent intent = new Intent();
		// Opens DetailActivity_ with the address under the "url" extra; request code 1 routes any
		// result to this fragment's onActivityResult.
		intent.setClass(mainActivity, DetailActivity_.class);
		intent.putExtra("url", theUrl);
		startActivityForResult(intent, 1);
	}

	// 获取屏幕宽度
	protected int getScreenWidth(Context mContext) {
		// 获取屏幕宽度
		DisplayMetrics dm = new DisplayMetrics();
		// Width comes from mainActivity's default display in pixels, not from the passed Context.
		mainActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		return screenWidth;
	}
}
