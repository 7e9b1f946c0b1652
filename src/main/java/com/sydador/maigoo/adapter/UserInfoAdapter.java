/*
 * Builds and runs the single row of a user-profile screen. init inflates one item view and an
 * image-source popup once. autoLayout refills that view from the global App_.userInfo each time
 * getView is called, and onClick routes taps on the row's controls and popup buttons. Picking an
 * avatar goes to the camera or the gallery through the activity's startActivityForResult. Setting
 * a nickname runs a dialog, then a background HTTP request, then a main-thread Handler message
 * that updates the labels. The adapter keeps no per-position data; its state lives in its views,
 * the shared userInfo and the static activity reference.
 */
package com.sydador.maigoo.adapter;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.sydador.maigoo.App;
import com.sydador.maigoo.App_;
import com.sydador.maigoo.InputAccountActivity_;
import com.sydador.maigoo.R;
import com.sydador.maigoo.UserInfoActivity;
import com.sydador.maigoo.UserInfoActivity_;
import com.sydador.maigoo.bean.UserManage;
import com.sydador.maigoo.fragment.UserFragmentActivity_;
import com.sydador.maigoo.imgcache.AnimateFirstDisplayListener;
import com.sydador.maigoo.tools.DialogUtil;
import com.sydador.maigoo.tools.FUNC;
import com.sydador.maigoo.tools.ImageUtil;
import com.sydador.maigoo.tools.MyString;
import com.sydador.maigoo.tools.NetStateUtil;
import com.sydador.maigoo.tools.ToastUtil;
import com.sydador.maigoo.version.Installation;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 
 * 个人资料页面的适配器类.
 */
public class UserInfoAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * The one row view, inflated once in init and returned for every getView call.
	 */
	private View view;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	/**
	 * Static, so it is shared by all adapter instances; init sets it from
	 * UserInfoActivity.instance, not from the constructor argument.
	 */
	public static UserInfoActivity instance;
	public RelativeLayout rl_nickname;// 昵称的布局
	public RelativeLayout rl_binding_account;// 绑定账号布局
	public RelativeLayout rl_rebind;// 重新绑定账号布局
	public RelativeLayout rl_user_level;// 等级的布局
	public ImageView avatarImageView;// 用户头像的控件
	public TextView tv_local_name;// 本地用户名称
	public TextView tv_user_level;// 等级的值
	public TextView tv_binding_info;// 绑定的值
	protected View popupView;// 选择图片的视图
	protected PopupWindow popupWindow;
	protected View rl_popview;
	protected RelativeLayout rl_parent;
	public RelativeLayout avatarbtt;// 头像按钮,用于选择相册和拍照
	protected UserManage userManage;
	protected static final int SET_NICKNAME_SUCCESS = 0;// 设置昵称成功
	/**
	 * The camera writes its photo into this file through EXTRA_OUTPUT, so it must exist before the
	 * capture intent starts.
	 */
	private File tempFile;// 相机拍照存储的临时文件

	/**
	 * All setup happens in init; any exception there is only printed, which leaves the view fields
	 * null.
	 */
	public UserInfoAdapter(UserInfoActivity instance) {
		try {
			init();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 初始化控件
	public void init() {
		try {

			String path = Environment.getExternalStorageDirectory() + "/maigoo/avatar.jpg";// 图片文件的存储路径
			tempFile = new File(path);
			// The parent folders are created first because createNewFile fails when the directory
			// is missing.
			if (!tempFile.exists()) {
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();// 如果没有,则创建对应的文件
			}
			instance = UserInfoActivity.instance;
			view = LayoutInflater.from(instance).inflate(
					R.layout.userinfo_item, null);

			rl_rebind = (RelativeLayout) view.findViewById(R.id.rl_rebind);
			avatarImageView = (ImageView) view.findViewById(R.id.avatar);
			rl_parent = (RelativeLayout) view.findViewById(R.id.rl_parent);
			tv_binding_info = (TextView) view
					.findViewById(R.id.tv_binding_info);
			rl_user_level = (RelativeLayout) view
					.findViewById(R.id.rl_user_level);
			avatarbtt = (RelativeLayout) view.findViewById(R.id.avatarbtt);
			rl_binding_account = (RelativeLayout) view
					.findViewById(R.id.rl_binding_account);
			tv_user_level = (TextView) view.findViewById(R.id.tv_user_level);
			rl_nickname = (RelativeLayout) view.findViewById(R.id.rl_nickname);
			tv_local_name = (TextView) view.findViewById(R.id.tv_local_name);
			userManage = new UserManage(instance);

			popupView = LayoutInflater.from(instance).inflate(
					R.layout.photo_select_poupuwindow_layout, null);
			// Full width and content height; selectImage later anchors it to the bottom of
			// rl_parent.
			popupWindow = new PopupWindow(popupView,
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setAnimationStyle(R.style.animation);
			Button btn_photo_camera = (Button) popupView
					.findViewById(R.id.btn_photo_camera);// 拍照按钮
			Button btn_photo_gallery = (Button) popupView
					.findViewById(R.id.btn_photo_gallery);// 本地相册按钮
			Button cancle = (Button) popupView.findViewById(R.id.cancle);// 取消按钮
			View rl_popview = popupView.findViewById(R.id.rl_popview);// 选择图片布局
			// The popup buttons, the popup background and the row controls all share this
			// adapter's onClick, which tells them apart by view id.
			btn_photo_camera.setOnClickListener(this);
			btn_photo_gallery.setOnClickListener(this);
			cancle.setOnClickListener(this);
			rl_popview.setOnClickListener(this);
			avatarbtt.setOnClickListener(this);
			rl_nickname.setOnClickListener(this);
			rl_binding_account.setOnClickListener(this);
			rl_rebind.setOnClickListener(this);

			// The noavatar drawable stands in while loading, for an empty URI and on failure;
			// loaded images are cached in memory and on disk.
			options = new DisplayImageOptions.Builder()
					.showStubImage(R.drawable.noavatar)
					.showImageForEmptyUri(R.drawable.noavatar)
					.showImageOnFail(R.drawable.noavatar).cacheInMemory()
					.cacheOnDisc().build();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Assigned in init and read by every displayImage call in autoLayout.
	 */
	private DisplayImageOptions options;// 显示图片的配置

	/**
	 * 自动布局
	 */
	public void autoLayout() {
		try {
			String nickName = App_.userInfo.getNickname();
			// A nonzero user id means an account is bound. For example, userid 0 hides the level
			// and rebind rows, enables the bind row and shows "立即绑定>>".
			if (App_.userInfo.getUserid() != 0) {// 已经绑定了账号
				rl_rebind.setVisibility(View.VISIBLE);
				tv_binding_info.setText("已绑定"
						+ "("
						+ MyString.replaceStr(App_.userInfo.getUsername())
						+ ")");
				// Once an account is bound, the bind row stops taking clicks and only the rebind
				// row leads to the account page.
				rl_binding_account.setEnabled(false);
				tv_user_level.setText(App_.userInfo.getLevel());
				rl_user_level.setVisibility(View.VISIBLE);
				rl_user_level.setEnabled(false);
				rl_user_level
						.setBackgroundResource(R.drawable.borderbottom_no_selector);

				App_.imageLoader.displayImage(App_.userInfo.getAppuserpic(),
						avatarImageView, options, animateFirstListener);
			} else {// 还没绑定用户

				rl_user_level.setVisibility(View.GONE);
				rl_rebind.setVisibility(View.GONE);
				rl_binding_account.setEnabled(true);
				// With no picture URL, the fallback drawable is decoded at a reduced sample size
				// for a 150 by 150 target instead of at full size.
				if (App_.userInfo.getAppuserpic() != null) {
					App_.imageLoader.displayImage(App_.userInfo.getAppuserpic(), avatarImageView, options, animateFirstListener);
				}else { 
					Bitmap bitmap = ImageUtil.decodeSampledBitmapFromResource( instance.getResources() ,R.drawable.noavatar , 150 , 150) ;
					avatarImageView.setImageBitmap(bitmap);
				}
				tv_binding_info.setText("立即绑定>>");
			}
			// An empty or null nickname shows the "立即设置" prompt instead.
			if (nickName != null && nickName.length() > 0) {
				tv_local_name.setText(nickName);
			} else {
				tv_local_name.setText("立即设置");
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}

	}

	/**
	 * 点击头像的时候选择图片的方式
	 */
	protected void selectImage() {
		popupWindow.showAtLocation(rl_parent, Gravity.BOTTOM, 0,
				popupWindow.getHeight());
	}

	@Override
	public void onClick(View v) {
		try {
			// 取消和点击外面总能关闭弹出框
			if (!NetStateUtil.isConnecting(instance) && v.getId() != R.id.cancle && v.getId() != R.id.rl_popview) {
				ToastUtil.showToast(instance, "网络无连接");
			} else {
				switch (v.getId()) {
				case R.id.btn_photo_camera:
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The photo goes to tempFile rather than coming back in the result intent.
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(tempFile));
					// Camera and gallery both use request code 1, so their results reach the
					// activity under the same code.
					UserInfoActivity_.instance.startActivityForResult(
							openCameraIntent, 1);
					popupWindow.dismiss();
					break;
				case R.id.btn_photo_gallery:
					Intent openAlbumIntent = new Intent(Intent.ACTION_PICK, null);
					openAlbumIntent.setDataAndType(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*");
					UserInfoActivity_.instance.startActivityForResult(
							openAlbumIntent, 1);
					popupWindow.dismiss();
					break;
				case R.id.cancle:
					popupWindow.dismiss();
					break;
				case R.id.rl_popview:
					popupWindow.dismiss();
					break;
				case R.id.avatarbtt:// 点击头像时触发的事件
					selectImage();
					break;
				case R.id.rl_nickname:
					setNickName();
					break;
				case R.id.rl_binding_account:// 绑定账号
					toInputAccountActivity();
					break;
				case R.id.rl_rebind:// 绑定账号
					toInputAccountActivity();
					break;
				default:
					break;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * 设置昵称
	 */
	@SuppressLint("NewApi")
	public void setNickName() {
		// 设置弹出框的布局
		final View view = LayoutInflater.from(instance).inflate(
				R.layout.dialog_set_nickname, null);
		EditText et_nickname = (EditText) view.findViewById(R.id.et_nickname);
		et_nickname.setText(App.userInfo.getNickname());
		// 显示设置昵称的弹出框
		DialogUtil.createDialog(instance, true,
				android.R.drawable.ic_menu_edit, true, "设置昵称", false, null,
				true, view, true, "设 置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {

							EditText et_nickname = (EditText) view.findViewById(R.id.et_nickname);
							// All spaces are removed, not just trimmed. For example, " a b "
							// becomes "ab" and "   " becomes empty.
							String nickName = et_nickname.getText().toString().replace(" ", "");
							if (TextUtils.isEmpty(nickName)) {
								ToastUtil.showToast(instance, "请填写昵称");
								// This needs the superclass of the dialog's runtime class to
								// declare mShowing; if it does not, the exception is caught and
								// only printed.
								Field field = dialog.getClass().getSuperclass() .getDeclaredField("mShowing");
								field.setAccessible(true);
								// 将mShowing变量设为false，阻止对话框关闭
								field.set(dialog, false);
							} else {
								// 将mShowing变量设为true，这次点击后对话框关闭
								Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
								field.setAccessible(true);
								field.set(dialog, true);
								// The installation id goes with the nickname so the server can
								// tell which install the request came from.
								final String installation = Installation.id(instance);
								final String urlString = "http://app-host.example/app/getperfect?" + "action=userinfo&NickName="
										+ URLEncoder.encode(nickName, "UTF-8") + "&installation=" + installation;
								// The network call runs off the main thread, and its results come
								// back through the handler and runOnUiThread.
								new Thread() {
									@Override
									public void run() {
										try {

											String str = FUNC.getByUrl(urlString);
											String msg = null;
											// A reply with no braces counts as a failure without
											// any parsing.
											if (str != null && str.contains("{")
													&& str.contains("}")) {
												JSONObject jobj = new JSONObject(
														str);
												// A missing "error" key defaults to "0" and counts
												// as success.
												String error = jobj.optString("error", "0");
												msg = jobj.optString("msg", "资料设置失败!");
												if (error.equals("0")) {
													// The in-memory user info is updated before it is
													// saved and before the UI message is sent, so the
													// handler reads the new name.
													App_.userInfo.setNickname(nickName);
													UserManage.updateUserInfoFromDb(
																	App_.userInfo);
													handler.sendEmptyMessage(SET_NICKNAME_SUCCESS);
												}
											} else {
												msg = "资料设置失败!";
											}

											// 在主线程提示，本线程随后结束
											final String text = msg;
											// The toast goes through runOnUiThread because this
											// code runs on the worker thread.
											instance.runOnUiThread(new Runnable() {
												public void run() {
													ToastUtil.showToast(instance, text);
												}
											});
											
										} catch (Exception e) {
											e.printStackTrace();
										} catch (Error e) {
											e.printStackTrace();
										}
									}
								}.start();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true, "取 消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// mShowing is set back to true so the cancel button closes the dialog
							// even after an empty submission left it false.
							Field field = dialog.getClass().getSuperclass()
									.getDeclaredField("mShowing");
							field.setAccessible(true);
							// 将mShowing变量设为true，允许对话框关闭
							field.set(dialog, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, true, false, null, null).show();

	}

	/**
	 * 主线程的handler更新昵称
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				// This Handler binds to the Looper of the thread that built the adapter, so
				// messages sent from the worker thread are handled there.
				switch (msg.what) {
				case SET_NICKNAME_SUCCESS:
					tv_local_name.setText(App_.userInfo.getNickname());
					UserInfoAdapter.this.notifyDataSetChanged();
					// The nickname label on the other screen is updated through its static
					// instance, so both screens show the same name.
					UserFragmentActivity_.instance.tv_my_nickname.setText(App_.userInfo.getNickname());
					break;
				default:
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 点击绑定账号时跳转到绑定账号页面
	 */
	public void toInputAccountActivity() {
		// Both the bind row and the rebind row open this same account page.
		Intent intent = new Intent(instance, InputAccountActivity_.class);
		instance.startActivity(intent);
	}

	@Override
	public int getCount() {
		// The list always has one row; position is never used.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cached row is refreshed and returned on each call; convertView is never used, so the
		// list always shows the same view object.
		autoLayout();
		return view;
	}
}
