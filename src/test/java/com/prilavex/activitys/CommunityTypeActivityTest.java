package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityTypeActivityTest extends StubServerTestBase {

	@Test
	public void opensSectionFromCommunityTabAndListsAndSearchesItsPostsAndOpensOne() throws Exception {
		final CommunityTypeActivity activity = App.section(App.launch(), "羽毛球");
		assertEquals("羽毛球", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

		// Newest first; the post of another city and of another section are left out.
		final ListView newest = App.sectionList(activity, 0);
		Idle.until("the newest posts", () -> App.column(newest, R.id.tv_post_tit).equals(
				Arrays.asList("湖里区羽毛球馆哪家好", "新手求推荐羽毛球拍", "周六下午思明区约球")));

		// Hot: the post replied to last comes first.
		final ListView hot = App.sectionList(activity, 1);
		Idle.until("the hot posts", () -> App.column(hot, R.id.tv_post_tit).equals(
				Arrays.asList("周六下午思明区约球", "湖里区羽毛球馆哪家好", "新手求推荐羽毛球拍")));

		// Search: by title or content, within the section and city.
		final ListView search = App.sectionList(activity, 4);
		EditText keyword = (EditText) activity.findViewById(R.id.et_key_word);
		keyword.setText("球拍");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Idle.until("the matching posts", () -> App.column(search, R.id.tv_post_tit).equals(
				Arrays.asList("新手求推荐羽毛球拍", "周六下午思明区约球")));
		PostDetailActivityTest.tapPost(activity, search, R.id.tv_post_tit, "新手求推荐羽毛球拍");
	}

	/** The 22 posts of 游泳, 10 a page: each scroll to the end loads the next page, up to the last post; then no more. */
	@Test
	public void sectionListPagesOnToItsLastPost() throws Exception {
		final ListView newest = App.sectionList(App.section(App.launch(), "游泳"), 0);
		for (final int rows : new int[] { 10, 20, 22 }) {
			Idle.until(rows + " posts", () -> App.column(newest, R.id.tv_post_tit).size() == rows);
			App.scrollToEnd(newest);
		}
		assertEquals("游泳打卡第1天", App.column(newest, R.id.tv_post_tit).get(21));
		View footer = newest.getAdapter().getView(newest.getCount() - 1, null, newest);
		assertEquals("no page after the last", "", ((TextView) ((ViewGroup) footer).getChildAt(1)).getText().toString());
	}
}
