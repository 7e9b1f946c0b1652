/*
 * Robolectric tests of the account screens, run against a local site from Support.Site and
 * starting with no bound account. They cover the user tab, then the user info screen's nickname,
 * avatar and pull to refresh, then parsing of replies without a user, and binding the site's
 * account through the captcha screen. openUserTab and openUserInfo build a new MainActivity each
 * time and keep it and its user tab in main and tab. The later assertions read those fields, so a
 * screen opened afterwards is checked through the newest main. Screens started for a result are
 * answered by hand through the shadow of the activity.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.sydador.maigoo.bean.UserInfo;
import com.sydador.maigoo.bean.UserManage;
import com.sydador.maigoo.db.SQLHelper;
import com.sydador.maigoo.fragment.UserFragmentActivity;
import com.sydador.maigoo.version.Installation;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The user tab, the user info screen, binding the site's account. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The site's records are looked up by the installation id, through site.get().
	 */
	@Rule
	public final Support.Site site = new Support.Site();
	private MainActivity main;
	private UserFragmentActivity tab;

	@Before
	public void noAccount() {
		// Runs before every test, so each one starts unbound whatever the one before it stored.
		Support.noAccount();
	}

	@Test
	public void userTabShowsTheStoredUserAndOpensItsRows() throws Exception {
		openUserTab();
		assertEquals("立即设置", tab.tv_my_nickname.getText().toString());
		// The default avatar is recognised by the resource id its bitmap was created from, not by
		// its pixels.
		assertEquals(R.drawable.noavatar, shadowOf(((BitmapDrawable) tab.avatarImageView.getDrawable()).getBitmap()).getCreatedFromResId());

		View view = tab.getView();
		// The two new-message badges are made visible first, so the click can be seen to hide
		// both.
		App.tv_new_msg2.setVisibility(View.VISIBLE);
		App.tv_new_msg3.setVisibility(View.VISIBLE);
		view.findViewById(R.id.new_msg_list).performClick();
		assertEquals(View.GONE, App.tv_new_msg3.getVisibility());
		assertEquals(View.GONE, App.tv_new_msg2.getVisibility());
		assertStarted(MsgListActivity_.class);
		view.findViewById(R.id.left_menu_item_baoliao).performClick();
		assertStarted(PerfectContentListActivity_.class);
		view.findViewById(R.id.left_menu_item_history).performClick();
		assertStarted(HistoryPageActivity_.class);
		view.findViewById(R.id.login).performClick();
		assertStarted(UserInfoActivity_.class);

		// the next start, with the bound account stored as the binding stores it
		ContentValues bound = new ContentValues();
		bound.put("userid", 10001);
		bound.put("username", "alice");
		bound.put("nickname", "爱丽丝");
		bound.put("appuserpic", "http://image.pics.example/standin/avatar/alice.jpg");
		Context app = RuntimeEnvironment.getApplication();
		// Rewrites the User row whose userid is 0 to hold a bound account. App.userInfo is then
		// reloaded from the database, so the newly built tab reads the new row.
		SQLHelper.getInstance(app).getWritableDatabase().update("User", bound, "userid=?", new String[] { "0" });
		App.userInfo = new UserManage(app).getUserInfo();
		openUserTab();
		// The username is masked to its first and last letters around three asterisks: "alice"
		// gives "a***e".
		assertEquals("XBRD账号: a***e", tab.username.getText().toString());
		assertEquals("爱丽丝", tab.tv_my_nickname.getText().toString());
		Support.await("the avatar from the site", () -> fromSite(tab.avatarImageView));
	}

	@Test
	public void userInfoSetsNicknameRefreshesAndUploadsAvatar() throws Exception {
		final UserInfoActivity info = openUserInfo();
		assertEquals("立即绑定>>", info.userInfoAdapter.tv_binding_info.getText().toString());
		assertEquals(View.GONE, info.userInfoAdapter.rl_user_level.getVisibility());
		// The site keys nickname and avatar by this id, so it is read once and used for the
		// lookups below.
		String installation = Installation.id(info);

		// nickname: an empty one is refused, a set one goes to the site and shows
		info.userInfoAdapter.rl_nickname.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = (EditText) dialog.findViewById(R.id.et_nickname);
		name.setText(" ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the toast posted by the refused click show before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("请填写昵称", ShadowToast.getTextOfLatestToast());
		name.setText("小明");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The nickname goes to the site, so the test waits until both the tab's text and the
		// success toast are in place.
		Support.await("the nickname set", () -> "小明".equals(tab.tv_my_nickname.getText().toString())
				&& "资料设置成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", info.userInfoAdapter.tv_local_name.getText().toString());
		assertEquals("小明", site.get().nicknameOf(installation));

		// avatar: the popup's camera and gallery, the crop, saved, shown and uploaded
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		info.userInfoAdapter.avatarbtt.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		popup.getContentView().findViewById(R.id.btn_photo_camera).performClick();
		// The camera is only checked to start a capture, and no result is sent back. The upload
		// goes through the gallery path below.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(info).getNextStartedActivityForResult().intent.getAction());
		uploadFromGallery(info, Color.BLACK);
		File saved = new File(Environment.getExternalStorageDirectory(), "maigoo/avatar.jpg");
		// The bytes saved under external storage as maigoo/avatar.jpg must be the very bytes the
		// site received.
		assertArrayEquals(Files.readAllBytes(saved.toPath()), site.get().avatarOf(installation));
		Bitmap shown = ((BitmapDrawable) info.userInfoAdapter.avatarImageView.getDrawable()).getBitmap();
		// The info screen and the user tab must show the same bitmap after an upload.
		assertEquals(shown, ((BitmapDrawable) tab.avatarImageView.getDrawable()).getBitmap());

		// pull to refresh: once from the site, a second pull within the minute is refused
		pull(info);
		Support.await("the refresh", () -> "先绑定Acme账号吧!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("小明", tab.tv_my_nickname.getText().toString());
		// A second pull within the minute is refused at once, with no request, so no wait is
		// needed before reading the toast.
		pull(info);
		assertEquals("刷新的太频繁啦!", ShadowToast.getTextOfLatestToast());

		// a second avatar, then a refresh a minute later (the app keeps the last refresh's time in its
		// preferences): the site's newest avatar shows on both screens
		uploadFromGallery(info, Color.BLUE);
		// Setting last_update_at to 0 makes the last refresh look long past, so the next pull is
		// allowed without a real minute passing.
		info.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putLong("last_update_at", 0).commit();
		pull(info);
		// The first upload was black and this one blue, so assertBlue tells the site's newest
		// avatar from the older one.
		Support.await("the refreshed avatar", () -> "先绑定Acme账号吧!".equals(ShadowToast.getTextOfLatestToast())
				&& fromSite(tab.avatarImageView));
		assertBlue(tab.avatarImageView);
		tab.getView().findViewById(R.id.login).performClick();
		// A fresh info screen must load the same newest avatar from the site by itself.
		final UserInfoActivity again = Support.next(main, UserInfoActivity_.class);
		Support.await("the info screen's avatar", () -> fromSite(again.userInfoAdapter.avatarImageView));
		assertBlue(again.userInfoAdapter.avatarImageView);
	}

	@Test
	public void repliesWithoutAUserOrWithNullTexts() throws Exception {
		// This nickname is what the parse below keeps when the reply's nickname is the text
		// "null".
		App.userInfo.setNickname("小明");
		// a reply that holds no user is no update
		assertEquals(null, new UserManage(RuntimeEnvironment.getApplication())
				.updateUserInfoFromWeb(App.userInfo, "http://app-server.example/app/getperfect?action=getversion"));
		// the text "null" is a value the site has not set
		UserInfo info = UserManage.parseUserInfo(new JSONObject("{\"info\":{\"userid\":\"null\",\"username\":\"\","
				+ "\"nickname\":\"null\",\"appuserpic\":\"null\",\"level\":\"null\",\"partnership\":\"null\"}}"));
		// From the reply above: userid "null" gives 0, nickname "null" keeps 小明, appuserpic "null"
		// gives an empty text (hence the double space), and level and partnership "null" give 无.
		assertEquals("0 小明  无 无", info.getUserid() + " " + info.getNickname() + " " + info.getAppuserpic()
				+ " " + info.getLevel() + " " + info.getPartnership());
	}

	@Test
	public void bindAccountWithCaptcha() throws Exception {
		final UserInfoActivity info = openUserInfo();
		info.userInfoAdapter.rl_binding_account.performClick();
		final InputAccountActivity bind = Support.next(info, InputAccountActivity_.class);
		Support.await("the captcha", () -> bind.iv_checkcode.getDrawable() != null);
		// The site keeps one captcha per session, so the session id is what lets the test read the
		// right answer.
		String sid = sessionOf(bind);
		assertTrue(site.get().captchaOf(sid) != null);
		Drawable shown = bind.iv_checkcode.getDrawable();
		bind.findViewById(R.id.bt_issue).performClick();
		// The issue button asks for a new captcha image, and the check after it shows that the
		// session is kept.
		shown = newCaptcha(bind, shown);
		assertEquals("the same session", sid, sessionOf(bind));

		// Empty fields are refused on the phone, one at a time in the order account, password,
		// captcha.
		enter(bind, "", "", "");
		assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
		enter(bind, "alice", "", "");
		assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
		enter(bind, "alice", "alice123", "");
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
		// a wrong password or captcha: the site's message and a new captcha
		enter(bind, "alice", "alice456", site.get().captchaOf(sid));
		shown = newCaptcha(bind, shown);
		assertEquals("账号或密码错误", ShadowToast.getTextOfLatestToast());
		enter(bind, "alice", "alice123", "abcd");
		newCaptcha(bind, shown);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());

		// The captcha is read again here, since every failure above replaced it.
		enter(bind, "alice", "alice123", site.get().captchaOf(sid));
		// A successful binding finishes the screen, and that is what the test waits for.
		Support.await("the binding", () -> bind.isFinishing());
		assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
		// The site's user id and username are stored both in App.userInfo and in the database.
		assertEquals(10001, App.userInfo.getUserid());
		assertEquals("alice", new UserManage(bind).getUserInfo().getUsername());
		assertEquals("CNPP账号: a***e", tab.username.getText().toString());
		assertEquals("爱丽丝", tab.tv_my_nickname.getText().toString());
		Support.await("the avatar from the site", () -> fromSite(tab.avatarImageView));
		// The info screen shows the bound account masked as on the tab, along with the level the
		// site sends.
		Support.await("the bound account on the info screen",
				() -> "已绑定(a***e)".equals(info.userInfoAdapter.tv_binding_info.getText().toString()));
		assertEquals("金牌会员", info.userInfoAdapter.tv_user_level.getText().toString());
	}

	/**
	 * Builds a new MainActivity and taps the user tab, replacing main and tab for the assertions
	 * that follow.
	 */
	private void openUserTab() {
		main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.user).performClick();
		// The fragment behind the user tab, whose views the tests read directly.
		tab = main.userActivity;
	}

	/**
	 * Opens the info screen from the user tab's login row and returns the started
	 * UserInfoActivity.
	 */
	private UserInfoActivity openUserInfo() {
		openUserTab();
		tab.getView().findViewById(R.id.login).performClick();
		return Support.next(main, UserInfoActivity_.class);
	}

	/** Picks a picture in the gallery from the avatar popup; the crop gives it in one colour; waits for the upload. */
	private static void uploadFromGallery(UserInfoActivity info, int colour) throws Exception {
		info.userInfoAdapter.avatarbtt.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_gallery).performClick();
		IntentForResult gallery = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		// The picked item's uri is arbitrary. It only has to reach the crop intent unchanged.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		shadowOf(info).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
		IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		assertEquals(picked, crop.intent.getData());
		// The crop returns a 160 by 160 bitmap of a single colour in the "data" extra, and the app
		// saves and uploads that bitmap.
		Bitmap cropped = Bitmap.createBitmap(160, 160, Bitmap.Config.ARGB_8888);
		cropped.eraseColor(colour);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
		// The wait ends on the upload's success toast, so later reads of the site see this
		// picture.
		Support.await("the upload", () -> "上传成功!".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static void assertBlue(ImageView view) {
		Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// Samples the centre pixel of the avatar that is shown.
		int pixel = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// Thresholds instead of exact Color.BLUE allow for the picture being encoded and decoded
		// on the way. The pixel's hex is the failure message.
		assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 200 && Color.red(pixel) < 60);
	}

	/** Waits for the captcha image that follows the one shown. */
	private static Drawable newCaptcha(final InputAccountActivity bind, final Drawable shown) throws Exception {
		// The test compares by reference, so any new Drawable object set on the view counts as a
		// new captcha.
		Support.await("a new captcha", () -> bind.iv_checkcode.getDrawable() != shown);
		return bind.iv_checkcode.getDrawable();
	}

	private static String sessionOf(InputAccountActivity bind) {
		// The stored value starts with "sid="; that prefix is cut off. If no sessionId was stored,
		// getString gives null and substring throws.
		return bind.getSharedPreferences("share", Context.MODE_PRIVATE).getString("sessionId", null).substring("sid=".length());
	}

	/** Types the account, password and captcha and taps the bind button. */
	private static void enter(InputAccountActivity bind, String... fields) {
		// The fields are matched to these ids by position, so callers pass exactly three: account,
		// password and captcha.
		int[] ids = { R.id.et_web_account, R.id.et_web_pwd, R.id.et_checkcode };
		for (int i = 0; i < ids.length; i++) {
			((EditText) bind.findViewById(ids[i])).setText(fields[i]);
		}
		bind.bt_binding_account.performClick();
	}

	private void assertStarted(Class<? extends Activity> screen) {
		// getNextStartedActivity takes the oldest intent not yet checked, so successive calls
		// follow the order of the clicks.
		assertEquals(screen.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** A finger pulling the list down from its top and letting go. */
	private static void pull(UserInfoActivity info) {
		Support.pullDown(info.lv_userinfo);
		// Idling runs the work the pull posted to the main looper before the caller reads any
		// toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean fromSite(ImageView view) {
		Drawable drawable = view.getDrawable();
		// Any BitmapDrawable not created from the noavatar resource counts as a picture decoded
		// from the site.
		return drawable instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId() != R.drawable.noavatar;
	}

	/**
	 * The phone's media store, which Robolectric lacks, so that the camera intent can start. Its file scan
	 * finds no entry: on SDK 35 that leaves the intent's EXTRA_OUTPUT null (the test checks only its action).
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Answers every method with an empty Bundle. The other members return true, null or 0.
		 */
		public Bundle call(String method, String arg, Bundle extras) { return new Bundle(); }
		public boolean onCreate() { return true; }
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}
}
