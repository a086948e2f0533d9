package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The home tab's search: coaches and venues by keyword and type. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest extends StubServerTestBase {

	private SearchActivity search;
	private ListView results;

	private void openSearch() throws Exception {
		MainActivity main = App.launch();
		Idle.until("the home tab's city", () -> "厦门".equals(App.text(main, R.id.tv_city)));
		search = App.click(main, R.id.ll_search, SearchActivity.class);
		results = (ListView) search.findViewById(R.id.lv_result);
	}

	/** Types keyword and sends it from the keyboard. */
	private void send(String keyword) {
		EditText et = (EditText) search.findViewById(R.id.et_key_word);
		et.setText(keyword);
		et.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	/** Picks the type (tv_type_all, tv_type_coach or tv_type_venue) in the type popup. */
	private void type(int id) {
		search.findViewById(R.id.tv_type).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	/** The names of the results: a coach's or a venue's. */
	private List<String> names() {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < results.getAdapter().getCount(); i++) {
			TextView name = (TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.tv_coach_name);
			if (name == null) {
				name = (TextView) results.getAdapter().getView(i, null, results).findViewById(R.id.tv_venue_name);
			}
			out.add(name.getText().toString());
		}
		return out;
	}

	@Test
	public void findsACoachByName() throws Exception {
		openSearch();
		send("赵教练");
		Idle.until("the coach", () -> names().size() == 1);
		assertEquals("赵教练", names().get(0));
		results.performItemClick(results.getAdapter().getView(0, null, results), 0, 0);
		assertEquals("20", App.next(search, CoachDetailActivity.class).getUid());
	}

	@Test
	public void pagesToTheEndAndASecondSearchPagesAgain() throws Exception {
		openSearch();
		type(R.id.tv_type_venue);
		send("羽毛球");
		Idle.until("the first page of venues", () -> names().size() == 10);
		App.scrollToEnd(results);
		Idle.until("the last venue", () -> names().size() == 11);
		App.scrollToEnd(results);

		// Picking the type searches the typed keyword again; the screen drops a search sent while one
		// is loading, so the user sends the next once that one has answered
		type(R.id.tv_type_coach);
		Idle.until("the coaches' search", () -> true);
		send("教练");
		Idle.until("the first page of coaches", () -> names().contains("李教练"));
		App.scrollToEnd(results);
		Idle.until("more pages of coaches", () -> names().size() > 10);
	}
}
