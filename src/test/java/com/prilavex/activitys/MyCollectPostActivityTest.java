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
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyCollectPostActivityTest extends StubServerTestBase {

	/**
	 * A post read from the community tab is collected, un-collected and collected again with its star; 我的 → my
	 * collected posts lists it, the last collected first, and opens it; un-collected there, it leaves the list.
	 */
	@Test
	public void collectsPostAndUncollectsItFromMyCollectedPosts() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		PostDetailActivity post = PostDetailActivityTest.openPost(main);
		for (String answer : new String[] { "收藏成功", "已取消收藏", "收藏成功" }) {
			ShadowToast.reset();
			post.findViewById(R.id.iv_collect).performClick();
			Idle.until(answer, () -> answer.equals(ShadowToast.getTextOfLatestToast()));
		}

		MyCollectPostActivity mine = App.mine(main, R.id.tv_mine_collect_post, MyCollectPostActivity.class);
		final ListView posts = App.pulledList(mine, R.id.plv_post);
		Idle.until("my collected posts", () -> App.column(posts, R.id.tv_title).equals(
				Arrays.asList("蛙泳换气总是呛水怎么办", "湖里区羽毛球馆哪家好")));
		assertEquals("1", App.column(posts, R.id.tv_watch_num).get(0));

		PostDetailActivityTest.tapPost(mine, posts, R.id.tv_title, "蛙泳换气总是呛水怎么办");

		App.confirmInRow(posts, R.id.tv_title, "蛙泳换气总是呛水怎么办", R.id.iv_delete);
		Idle.until("the post un-collected", () -> App.column(posts, R.id.tv_title).equals(
				Arrays.asList("湖里区羽毛球馆哪家好")));
	}
}
