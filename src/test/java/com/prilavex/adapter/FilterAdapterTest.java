/*
 * Checks that OrderFilterAdapter colours only the row given to setPos in the app's main colour and
 * leaves the others black, rendering each row from the adapter.
 */
package com.prilavex.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.prilavex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The filter popups show the current choice through setPos.
 */
@RunWith(RobolectricTestRunner.class)
public class FilterAdapterTest {

	@Test
	public void theRowThatSetPosGaveIsMarked() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OrderFilterAdapter adapter = new OrderFilterAdapter(
				new ArrayList<String>(Arrays.asList("默认排序", "距离最近", "价格最低")), activity);
		// Position 1 is the middle of three rows, so the normal colour is checked on a row before
		// the chosen one and on a row after it.
		adapter.setPos(1);

		int main = activity.getResources().getColor(R.color.app_main_color);
		int normal = activity.getResources().getColor(R.color.black);
		assertEquals(normal, rowColor(adapter, 0, activity));
		assertEquals(main, rowColor(adapter, 1, activity));
		assertEquals(normal, rowColor(adapter, 2, activity));
	}

	private int rowColor(OrderFilterAdapter adapter, int position, Activity activity) {
		// A null convertView asks the adapter for a new row rather than a reused one.
		TextView row = (TextView) adapter.getView(position, null,
				new android.widget.ListView(activity));
		return row.getCurrentTextColor();
	}
}
