/*
 * Reads community posts and replies to them against the stub server. openPost goes from the
 * community tab to a section's newest posts, and tapPost opens a row and waits for the post's
 * title; other test classes call both. The first test checks faces drawn as image spans, a
 * picture, a GIF, paged replies and the downloaded voice clip. The second orders and filters
 * replies from the title-bar menu while logged out. The third sends replies while logged in and
 * finds them in my replies. send resets the toast shadow first, so each wait sees only the new
 * answer.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.utils.PathInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest extends StubServerTestBase {

	/** From the community tab of main, the post titled title of section, tapped in its newest posts. */
	static PostDetailActivity openPost(MainActivity main, String section, final String title) throws Exception {
		CommunityTypeActivity posts = App.section(main, section);
		// List 0 of the section is the newest posts.
		final ListView list = App.sectionList(posts, 0);
		Idle.until("the newest posts", () -> App.column(list, R.id.tv_post_tit).contains(title));
		return tapPost(posts, list, R.id.tv_post_tit, title);
	}

	/** The post titled title, opened by a tap on its row (whose view id shows the title) in list of from. */
	static PostDetailActivity tapPost(Activity from, ListView list, int id, final String title) throws Exception {
		App.tapRow(list, id, title);
		final PostDetailActivity post = App.next(from, PostDetailActivity.class);
		// Tapping a row only starts the screen; the post's title shows once the detail request
		// answers.
		Idle.until("the post", () -> App.text(post, R.id.tv_post_title).equals(title));
		return post;
	}

	/** The post of 游泳 with faces, a picture, a GIF, a voice clip and 12 replies. */
	static PostDetailActivity openPost(MainActivity main) throws Exception {
		return openPost(main, "游泳", "蛙泳换气总是呛水怎么办");
	}

	private static ListView replies(PostDetailActivity post) {
		return (ListView) post.findViewById(R.id.lv_all_comments);
	}

	@Test
	public void readsPostWithFacesPicturesGifVoiceAndPagedReplies() throws Exception {
		final PostDetailActivity post = openPost(App.launch());
		assertEquals("游泳", App.text(post, R.id.tv_title));
		assertEquals("李教练", App.text(post, R.id.tv_name));
		Spanned content = (Spanned) ((TextView) post.findViewById(R.id.post_content)).getText();
		// Each face became one U+FFFC character carrying an ImageSpan, two in this post.
		assertEquals("练了两周，换气时总是呛水\uFFFC\n有没有人指点一下？\uFFFC", content.toString());
		ImageSpan[] faces = content.getSpans(0, content.length(), ImageSpan.class);
		// Each span's source is the face's image file under SDPATH, named by its face number.
		assertEquals(PathInfo.SDPATH + PathInfo.getWholeFacePath() + "5.png", faces[0].getSource());
		assertEquals(PathInfo.SDPATH + PathInfo.getWholeFacePath() + "12.png", faces[1].getSource());

		final ViewGroup media = (ViewGroup) post.findViewById(R.id.ll_multimedia);
		assertEquals(2, media.getChildCount());
		// Both load asynchronously, and the GIF counts only once it is decoded as a GifDrawable.
		Idle.until("the picture and the GIF", () -> ((ImageView) media.getChildAt(0)).getDrawable() != null
				&& ((GifImageView) media.getChildAt(1)).getDrawable() instanceof GifDrawable);

		final ListView replies = replies(post);
		Idle.until("the first page of replies", () -> App.column(replies, R.id.tv_flow).size() == 10);
		// The count reads 10 after the first page, although the post has 12 replies.
		assertEquals("共10条", App.text(post, R.id.tv_all_comments_num));
		post.findViewById(R.id.tv_load_more).performClick();
		Idle.until("the second page", () -> App.column(replies, R.id.tv_flow).size() == 12);
		assertEquals("12楼", App.column(replies, R.id.tv_flow).get(11));
		// After the second page has loaded, no replies remain and load more is hidden.
		assertEquals(View.GONE, post.findViewById(R.id.tv_load_more).getVisibility());

		post.findViewById(R.id.iv_voice).performClick();
		final File clip = new File(PathInfo.SDPATH + PathInfo.getVoicePath() + "1.amr");
		final byte[] served = Files.readAllBytes(new File("stubs/server/html/uploads/bbs/voice/1.amr").toPath());
		// Tapping the voice icon saves the clip as 1.amr in the voice folder, and the wait ends
		// once its bytes match the stub server's file.
		Idle.until("the voice clip", () -> clip.isFile() && Arrays.equals(served, Files.readAllBytes(clip.toPath())));
	}

	/** Taps an item of the title bar's menu of the replies. */
	private static void menu(PostDetailActivity post, int item) {
		post.findViewById(R.id.iv_more).performClick();
		// The menu opens as a PopupWindow, found through the application shadow's latest popup.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
	}

	/** Logged out: the replies can be read the latest first or the author's own only; collecting or replying asks to log in. */
	@Test
	public void loggedOutReaderOrdersAndFiltersRepliesButMustLogInToCollectOrReply() throws Exception {
		final PostDetailActivity post = openPost(App.launch());
		final ListView replies = replies(post);
		Idle.until("the replies", () -> App.column(replies, R.id.tv_flow).size() == 10);
		menu(post, R.id.tv_latest_reply);
		// Latest first, the ten rows run from 12楼 down to 3楼.
		Idle.until("the latest first", () -> App.column(replies, R.id.tv_flow).indexOf("12楼") == 0);
		assertEquals("3楼", App.column(replies, R.id.tv_flow).get(9));
		menu(post, R.id.tv_only_author);
		// Only the author's floors 3, 7 and 11 remain, all by 李教练.
		Idle.until("the author's own", () -> App.column(replies, R.id.tv_flow).equals(Arrays.asList("3楼", "7楼", "11楼")));
		assertEquals(Arrays.asList("李教练", "李教练", "李教练"), App.column(replies, R.id.tv_name));

		post.findViewById(R.id.iv_collect).performClick();
		// While logged out, the collect tap shows its toast at once, so no wait is needed.
		assertEquals("未登录，请登录", ShadowToast.getTextOfLatestToast());
		// Sending while logged out starts the log-in screen.
		App.click(post, R.id.btn_send, LoginActivity.class);
	}

	/** Sends what the editor holds and waits for the answer (a toast). */
	private static void send(PostDetailActivity post) throws Exception {
		// Resetting clears the latest toast, so it stays null until this send is answered.
		ShadowToast.reset();
		post.findViewById(R.id.btn_send).performClick();
		Idle.until("the answer to the reply", () -> ShadowToast.getLatestToast() != null);
	}

	/**
	 * Logged in: an empty reply is refused; a reply with a face from the panel and a reply to a reply are listed,
	 * the second quoting the reply it answers; my replies list both, the latest first.
	 */
	@Test
	public void repliesWithAFaceAndToAReplyThenFindsThemInMyReplies() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		final PostDetailActivity post = openPost(main, "篮球", "周日全场篮球缺两人");
		final ListView replies = replies(post);
		Idle.until("the replies", () -> App.column(replies, R.id.tv_flow).size() == 3);
		send(post);
		// The editor is empty here, so the reply is refused.
		assertEquals("回复失败", ShadowToast.getTextOfLatestToast());

		EditText editor = (EditText) post.findViewById(R.id.et_content);
		editor.setText("我也去");
		// The cursor goes to the end so the face is inserted after the text.
		editor.setSelection(editor.length());
		post.findViewById(R.id.iv_emoticons).performClick();
		final ViewPager faces = (ViewPager) post.findViewById(R.id.face_pager);
		Idle.until("the face panel", () -> faces.getChildCount() == 1);
		((GridView) faces.getChildAt(0).findViewById(R.id.gridview)).performItemClick(null, 2, 0);
		send(post);
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		Idle.until("the reply", () -> App.column(replies, R.id.tv_flow).size() == 4);
		assertEquals("小明", App.column(replies, R.id.tv_name).get(3));
		TextView withFace = (TextView) replies.getAdapter().getView(3, null, replies).findViewById(R.id.tv_reply_content);
		// The grid item at position 2 is sent as face 3.png and shown as one U+FFFC after the
		// text.
		assertEquals("我也去\uFFFC", withFace.getText().toString());
		assertEquals(PathInfo.SDPATH + PathInfo.getWholeFacePath() + "3.png",
				((Spanned) withFace.getText()).getSpans(0, withFace.length(), ImageSpan.class)[0].getSource());

		App.tapRow(replies, R.id.tv_flow, "2楼");
		// Tapping a reply row makes the next send answer it, and the hint names its author.
		assertEquals("回复：林教练", editor.getHint().toString());
		// A "[em_" with no "]" is plain text, not a face.
		editor.setText("一起打[em_");
		send(post);
		Idle.until("the reply to a reply", () -> App.column(replies, R.id.tv_flow).size() == 5);
		// The unclosed tag comes back exactly as typed.
		assertEquals("一起打[em_", App.column(replies, R.id.tv_reply_content).get(4));
		assertEquals("林教练", App.column(replies, R.id.tv_be_replyer).get(4));
		// The second reply quotes the author and text of 2楼, the reply it answers.
		assertEquals("我可以", App.column(replies, R.id.tv_be_reply_content).get(4));

		MyCommentsActivity mine = App.mine(main, R.id.tv_mine_comments, MyCommentsActivity.class);
		final ListView rows = App.pulledList(mine, R.id.lv_post);
		// My replies holds eight rows, the two new ones first, latest first.
		Idle.until("my replies", () -> App.column(rows, R.id.tv_reply_content).size() == 8);
		assertEquals(Arrays.asList("一起打[em_", "我也去\uFFFC"), App.column(rows, R.id.tv_reply_content).subList(0, 2));
		assertEquals("周日全场篮球缺两人", App.column(rows, R.id.tv_title).get(1));
		// In the newest row tv_name reads 海湾体育馆, while tv_my_name shows the replier, 小明.
		assertEquals("海湾体育馆", App.column(rows, R.id.tv_name).get(0));
		assertEquals("小明", App.column(rows, R.id.tv_my_name).get(0));
		assertEquals("林教练", App.column(rows, R.id.tv_be_reply_name).get(0));
		assertEquals("我可以", App.column(rows, R.id.tv_be_reply_content).get(0));
	}
}
