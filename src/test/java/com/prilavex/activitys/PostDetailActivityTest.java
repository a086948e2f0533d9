package com.prilavex.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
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

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

@RunWith(RobolectricTestRunner.class)
public class PostDetailActivityTest extends StubServerTestBase {

	/** The post of the section 游泳 with faces, a picture, a GIF, a voice clip and 12 replies, opened from its list. */
	private static PostDetailActivity openPost(MainActivity main) throws Exception {
		CommunityTypeActivity section = App.section(main, "游泳");
		final ListView posts = App.sectionList(section, 0);
		Idle.until("the newest posts", () -> App.column(posts, R.id.tv_post_tit).contains("蛙泳换气总是呛水怎么办"));
		App.tapRow(posts, R.id.tv_post_tit, "蛙泳换气总是呛水怎么办");
		final PostDetailActivity post = App.next(section, PostDetailActivity.class);
		Idle.until("the post", () -> App.text(post, R.id.tv_name).equals("李教练"));
		return post;
	}

	private static ListView replies(PostDetailActivity post) {
		return (ListView) post.findViewById(R.id.lv_all_comments);
	}

	@Test
	public void readsPostWithFacesPicturesGifVoiceAndPagedReplies() throws Exception {
		final PostDetailActivity post = openPost(App.launch());
		assertEquals("游泳", App.text(post, R.id.tv_title));
		assertEquals("蛙泳换气总是呛水怎么办", App.text(post, R.id.tv_post_title));
		Spanned content = (Spanned) ((TextView) post.findViewById(R.id.post_content)).getText();
		assertEquals("练了两周，换气时总是呛水\uFFFC\n有没有人指点一下？\uFFFC", content.toString());
		ImageSpan[] faces = content.getSpans(0, content.length(), ImageSpan.class);
		assertEquals(PathInfo.SDPATH + PathInfo.getWholeFacePath() + "5.png", faces[0].getSource());
		assertEquals(PathInfo.SDPATH + PathInfo.getWholeFacePath() + "12.png", faces[1].getSource());

		final ViewGroup media = (ViewGroup) post.findViewById(R.id.ll_multimedia);
		assertEquals(2, media.getChildCount());
		Idle.until("the picture and the GIF", () -> ((ImageView) media.getChildAt(0)).getDrawable() != null
				&& ((GifImageView) media.getChildAt(1)).getDrawable() instanceof GifDrawable);

		final ListView replies = replies(post);
		Idle.until("the first page of replies", () -> App.column(replies, R.id.tv_flow).size() == 10);
		assertEquals("共10条", App.text(post, R.id.tv_all_comments_num));
		post.findViewById(R.id.tv_load_more).performClick();
		Idle.until("the second page", () -> App.column(replies, R.id.tv_flow).size() == 12);
		assertEquals("12楼", App.column(replies, R.id.tv_flow).get(11));
		assertEquals(View.GONE, post.findViewById(R.id.tv_load_more).getVisibility());

		post.findViewById(R.id.iv_voice).performClick();
		final File clip = new File(PathInfo.SDPATH + PathInfo.getVoicePath() + "1.amr");
		final byte[] served = Files.readAllBytes(new File("stubs/server/html/uploads/bbs/voice/1.amr").toPath());
		Idle.until("the voice clip", () -> clip.isFile() && Arrays.equals(served, Files.readAllBytes(clip.toPath())));
	}
}
