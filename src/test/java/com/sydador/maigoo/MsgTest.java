/*
 * Tests the messages screen against the site run by Support.Site. The service fetches and stores
 * the messages for this installation and shows the badge. The list opens with the newest ten and
 * pulls in older ones until a top toast. A send shows the text at once, stores it as the user's
 * own and adds the site's reply cards, whose long-press menu collects and shares. Empty input and
 * a stopped site end the run.
 */
package com.sydador.maigoo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Service;
import android.view.View;

import com.sydador.maigoo.bean.MsgGroup;
import com.sydador.maigoo.bean.MsgManager;
import com.sydador.maigoo.version.Installation;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The cached messages, older ones by pulling, sending with the site's replies, the cards' menu. */
@RunWith(RobolectricTestRunner.class)
public class MsgTest {

	/**
	 * The rule starts a fresh SiteStandIn before the test and stops it after, so messages added
	 * here stay out of other tests.
	 */
	@Rule
	public final Support.Site site = new Support.Site();

	@Test
	public void messagesPullSendRepliesAndCards() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity_.class).setup().get();
		main.findViewById(R.id.user).performClick();
		// Ten messages are added under this installation's id. Together with the two the site
		// already holds, including its welcome line, they make the twelve the service stores.
		for (int i = 1; i <= 10; i++) {
			site.get().addMessage(Installation.id(main), "第" + i + "条");
		}
		// the service stores the site's twelve messages
		Service service = Support.startRequestedService();
		Support.await("the messages badge", () -> App.tv_new_msg3.getVisibility() == View.VISIBLE);
		service.onDestroy();

		main.userActivity.getView().findViewById(R.id.new_msg_list).performClick();
		final MsgListActivity msgs = Support.next(main, MsgListActivity_.class);
		// Only the newest ten of the twelve stored show at first. Pulling down loads the other
		// two, so the count goes from 10 to 12 and index 0 becomes the oldest, the welcome line.
		assertEquals("the newest ten", 10, msgs.msgAdapter.getCount());
		assertEquals("第1条", content(msgs, 0));
		assertEquals("第10条", content(msgs, 9));
		Support.pullDown(msgs.lv_msg);
		Support.await("the older two", () -> msgs.msgAdapter.getCount() == 12);
		assertEquals("欢迎使用品牌网！有问题可以直接在这里留言。", content(msgs, 0));
		Support.pullDown(msgs.lv_msg);
		// A second pull with nothing older left adds no rows and only shows the top toast.
		Support.await("the top", () -> "到顶啦!".equals(ShadowToast.getTextOfLatestToast()));

		// shown at once, stored, sent; the site's cards come back
		send(msgs, "空调");
		// The sent text is at index 12 right after the click, before any reply. The site's two
		// cards then take the count to 14.
		assertEquals("空调", content(msgs, 12));
		Support.await("the cards", () -> msgs.msgAdapter.getCount() == 14);
		assertEquals("[空调]", site.get().sentMessages().toString());
		// In the stored cache the entry at index 1 is the message just sent, marked with isMyMsg 1
		// as the user's own.
		MsgGroup mine = new MsgManager(msgs).getCache(false).get(1);
		assertEquals("空调", mine.getContent());
		assertEquals(1, mine.getIsMyMsg().intValue());

		// The card is the parent of its title text view. The first card of a reply gets the large
		// layout, whose id is fl_first_view.
		View first = (View) Support.withText(msgs.lv_msg, "空调选购十大要点").getParent();
		assertEquals(R.id.fl_first_view, first.getId());
		((View) Support.withText(msgs.lv_msg, "空调扇真的省电吗").getParent()).performClick();
		assertEquals("http://m.brandhub.example/article/fan_test.html", Support.nextUrl(msgs, DetailActivity_.class));
		Support.cardMenu(first, R.id.tv_collect);
		assertEquals("收藏成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(Support.texts(main.collectActivity.getView()).contains("空调选购十大要点"));
		Support.cardMenu(first, R.id.tv_share);
		assertTrue(Support.sharedText(msgs).endsWith("http://m.brandhub.example/article/ac_guide.html"));

		send(msgs, "火箭");
		Support.await("nothing found", () -> Support.texts(msgs.lv_msg).contains("没有找到与“火箭”相关的内容"));
		send(msgs, "");
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		// 14, plus the second sent text and its nothing-found reply, gives 16. The empty send only
		// toasts and adds no row.
		assertEquals(16, msgs.msgAdapter.getCount());
		// no reply from the site: the acknowledgement line
		site.get().stop();
		send(msgs, "你好");
		Support.await("the acknowledgement", () -> Support.texts(msgs.lv_msg).contains("您的留言我们已接收，感谢您对本站的支持。"));
	}

	/**
	 * Fills the input and clicks send, as a user would. Replies arrive on the app's threads, so
	 * callers wait for them with Support.await.
	 */
	private static void send(MsgListActivity msgs, String text) {
		msgs.et_send_content.setText(text);
		msgs.bt_send_msg.performClick();
	}

	/**
	 * Reads the MsgGroup from the adapter rather than from a row view, so positions that are not
	 * laid out can still be checked.
	 */
	private static String content(MsgListActivity msgs, int position) {
		return ((MsgGroup) msgs.msgAdapter.getItem(position)).getContent();
	}
}
