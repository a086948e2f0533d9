/*
 * Logs in the seeded user, opens my posts from the me tab, checks the posts' order and text, opens
 * one post and deletes another through its confirm dialog.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyPostActivityTest extends StubServerTestBase {

	/** 我的 → my posts, the newest first: one opens; one is deleted after the confirm dialog. */
	@Test
	public void listsOpensAndDeletesMyPosts() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		MyPostActivity mine = App.mine(main, R.id.tv_mine_post, MyPostActivity.class);
		final ListView posts = App.pulledList(mine, R.id.plv_post);
		Idle.until("my posts", () -> App.column(posts, R.id.tv_title).equals(
				Arrays.asList("福州出二手球拍", "新手求推荐羽毛球拍", "周六下午思明区约球")));
		// This is the body of 新手求推荐羽毛球拍, the post opened next.
		assertEquals("预算三百元左右，主要打双打", App.column(posts, R.id.tv_content).get(1));

		PostDetailActivityTest.tapPost(mine, posts, R.id.tv_title, "新手求推荐羽毛球拍");

		App.confirmInRow(posts, R.id.tv_title, "福州出二手球拍", R.id.iv_delete);
		// After the delete, the other two posts stay in their order.
		Idle.until("the post deleted", () -> App.column(posts, R.id.tv_title).equals(
				Arrays.asList("新手求推荐羽毛球拍", "周六下午思明区约球")));
	}
}
