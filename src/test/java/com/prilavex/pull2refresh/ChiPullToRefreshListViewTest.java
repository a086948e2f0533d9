/*
 * Builds a ChiPullToRefreshListView in a bare activity and records what it reports in fields:
 * refresh listener calls, every pull-event state, and last-item calls. It then drives the view
 * with setRefreshing, hand-made touch sequences and list selection. The helpers run measure and
 * layout by hand at a fixed 480x800 after each change, so the next step meets up-to-date
 * positions.
 */
package com.prilavex.pull2refresh;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.prilavex.pull2refresh.PullToRefreshBase.Mode;
import com.prilavex.pull2refresh.PullToRefreshBase.State;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The list screens start their loads through the refresh listener and their next pages through
 * the last-item listener, and close the header with onRefreshComplete.
 */
@RunWith(RobolectricTestRunner.class)
public class ChiPullToRefreshListViewTest {

	private ChiPullToRefreshListView ptrlv;
	/**
	 * JUnit makes a new instance for each test, so these counters start at zero and the state list
	 * starts empty.
	 */
	private int refreshes;
	private int lastItemCalls;
	/**
	 * Every state the pull-event listener reported, in order; lastState reads the newest.
	 */
	private final List<State> states = new ArrayList<State>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ptrlv = new ChiPullToRefreshListView(activity,
				Robolectric.buildAttributeSet().build());
		activity.setContentView(ptrlv);
		ptrlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshes++;
			}
		});
		ptrlv.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {
			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView, State state,
					Mode direction) {
				states.add(state);
			}
		});
		ptrlv.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				lastItemCalls++;
			}
		});
	}

	/**
	 * Fills the list with "row 0", "row 1", and so on, then lays the view out so the rows become
	 * children.
	 */
	private void setRows(int count) {
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			rows.add("row " + i);
		}
		ptrlv.getRefreshableView().setAdapter(new ArrayAdapter<String>(ptrlv.getContext(),
				android.R.layout.simple_list_item_1, rows));
		layout();
	}

	private void layout() {
		ptrlv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		ptrlv.layout(0, 0, 480, 800);
	}

	/**
	 * Sends one event at x=100 with the same down and event time, recycles it, and re-lays the
	 * view out so the next event meets the view as this one left it.
	 */
	private void touch(int action, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		ptrlv.dispatchTouchEvent(event);
		event.recycle();
		layout();
	}

	/**
	 * Throws IndexOutOfBoundsException if no pull event has been reported yet; the tests call it
	 * only after a step that reports one.
	 */
	private State lastState() {
		return states.get(states.size() - 1);
	}

	@Test
	public void setRefreshingCallsTheRefreshListenerAndOnRefreshCompleteEndsIt() {
		ptrlv.setRefreshing();
		// setRefreshing needs no touch: it calls the listener once and reports REFRESHING.
		assertEquals(1, refreshes);
		assertEquals(State.REFRESHING, lastState());

		ptrlv.onRefreshComplete();
		assertEquals(State.RESET, lastState());
		// Completing ends the refresh without calling the listener again.
		assertEquals(1, refreshes);
	}

	@Test
	public void aPullPastTheHeaderRefreshesAndAShortPullDoesNot() {
		setRows(3);

		// A drag from 10 to 70 covers 60 px in all, too short to refresh: on release the view goes
		// back to RESET and nothing refreshes.
		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 60);
		touch(MotionEvent.ACTION_MOVE, 70);
		touch(MotionEvent.ACTION_UP, 70);
		assertEquals(0, refreshes);
		assertEquals(State.RESET, lastState());

		touch(MotionEvent.ACTION_DOWN, 10);
		touch(MotionEvent.ACTION_MOVE, 60);
		// A drag to 700 covers 690 px of the 800 px view and reaches RELEASE_TO_REFRESH before
		// release; the release then starts one refresh.
		touch(MotionEvent.ACTION_MOVE, 700);
		assertEquals(State.RELEASE_TO_REFRESH, lastState());
		touch(MotionEvent.ACTION_UP, 700);
		assertEquals(1, refreshes);
		assertEquals(State.REFRESHING, lastState());

		ptrlv.onRefreshComplete();
		assertEquals(State.RESET, lastState());
	}

	@Test
	public void reachingTheLastRowCallsTheLastItemListener() {
		// A hundred rows do not fit in 800 px, so the last row is not visible yet and the listener
		// has not been called.
		setRows(100);
		assertEquals(0, lastItemCalls);

		ListView listView = ptrlv.getRefreshableView();
		// getCount includes the extra leading item, so count minus one is the last row; the
		// listener fires once, after the following layout.
		listView.setSelection(listView.getCount() - 1);
		layout();
		assertEquals(1, lastItemCalls);
	}

	@Test
	public void theDataRowsStartAtPositionOne() {
		setRows(3);
		ListView listView = ptrlv.getRefreshableView();
		// Three rows plus one leading item gives 4, and data row 0 sits at position 1, so list
		// positions run one ahead of the rows.
		assertEquals(4, listView.getCount());
		assertEquals("row 0", listView.getItemAtPosition(1));
	}
}
