package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommunityTypeActivityTest extends StubServerTestBase {

	/** The titles of the post rows of a page (header and footer rows have none). */
	private static List<String> titles(View page) {
		ListView lv = (page instanceof ChiPullToRefreshListView ? (ChiPullToRefreshListView) page
				: (ChiPullToRefreshListView) page.findViewById(R.id.lv_community)).getRefreshableView();
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			TextView t = (TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_post_tit);
			if (t != null) {
				r.add(t.getText().toString());
			}
		}
		return r;
	}

	private static View page(FragmentActivity activity, int position) {
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.community_chiTabPageIndicator)).getChildAt(0);
		tabs.getChildAt(position).performClick();
		for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
			if (f.getArguments().getInt("kind", 4) == position) {
				return f.getView();
			}
		}
		throw new AssertionError("no page " + position);
	}

	@Test
	public void opensSectionFromCommunityTabAndListsAndSearchesItsPosts() throws Exception {
		// MainActivity's community tab (Fragment_community)
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) main.findViewById(R.id.tab_host)).getTabWidget().getChildAt(3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final ExpandableListView sections = (ExpandableListView) main.findViewById(R.id.elv_class);
		final View[] row = new View[1];
		Idle.until("the section 羽毛球", () -> {
			for (int i = 0; i < sections.getChildCount(); i++) {
				TextView t = (TextView) sections.getChildAt(i).findViewById(R.id.tv_title);
				if (t != null && "羽毛球".equals(t.getText().toString())) {
					row[0] = sections.getChildAt(i);
				}
			}
			return row[0] != null;
		});
		sections.performItemClick(row[0], sections.getPositionForView(row[0]), 0);

		Intent intent = shadowOf(main).getNextStartedActivity();
		final CommunityTypeActivity activity = Robolectric.buildActivity(CommunityTypeActivity.class, intent)
				.setup().get();
		assertEquals("羽毛球", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());

		// Newest first; the post of another city and of another section are left out.
		final View newest = page(activity, 0);
		Idle.until("the newest posts", () -> titles(newest).equals(
				Arrays.asList("湖里区羽毛球馆哪家好", "新手求推荐羽毛球拍", "周六下午思明区约球")));

		// Hot: the post replied to last comes first.
		final View hot = page(activity, 1);
		Idle.until("the hot posts", () -> titles(hot).equals(
				Arrays.asList("周六下午思明区约球", "湖里区羽毛球馆哪家好", "新手求推荐羽毛球拍")));

		// Search: by title or content, within the section and city.
		final View search = page(activity, 4);
		EditText keyword = (EditText) search.findViewById(R.id.et_key_word);
		keyword.setText("球拍");
		keyword.onEditorAction(EditorInfo.IME_ACTION_SEND);
		Idle.until("the matching posts", () -> titles(search).equals(
				Arrays.asList("新手求推荐羽毛球拍", "周六下午思明区约球")));
	}
}
