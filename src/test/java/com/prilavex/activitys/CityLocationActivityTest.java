/*
 * Checks the city picker round trip for the activities tab. The region tables are filled by
 * running CityService. The tab's city view starts the picker, and tapping 深圳 finishes it with
 * result code 2. Fed back to the host, that result updates the tab and stores city id 291 in the
 * preferences.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTabHost;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.services.CityService;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The activities tab picks its city on CityLocationActivity. */
@RunWith(RobolectricTestRunner.class)
public class CityLocationActivityTest extends StubServerTestBase {

	@Test
	public void theActivitiesTabShowsThePickedCity() throws Exception {
		// The regions, as the app's start fills them from the server
		Robolectric.buildService(CityService.class).create();
		// Waits for three provinces and for 深圳 to map to 291; the id checked at the end depends on
		// this step.
		Idle.until("the region tables", () -> ProvinceController.queryAll().size() == 3
				&& "291".equals(CityController.queryCityIdByCity("深圳")));

		// MainActivity's activities tab (Fragment_activity)
		MainActivity host = Robolectric.setupActivity(MainActivity.class);
		((FragmentTabHost) host.findViewById(R.id.tab_host)).getTabWidget().getChildAt(1).performClick();
		// The tab click posts its fragment work; idling the main looper runs it so the fragment
		// can be found by its tag.
		shadowOf(Looper.getMainLooper()).idle();
		Fragment tab = host.getSupportFragmentManager().findFragmentByTag("tabhost_activity");
		TextView tv_city = (TextView) tab.getView().findViewById(R.id.tv_city);
		assertEquals("厦门", tv_city.getText().toString());

		tv_city.performClick();
		Intent started = shadowOf(host).getNextStartedActivity();
		CityLocationActivity picker = Robolectric.buildActivity(CityLocationActivity.class, started).setup().get();
		assertEquals("厦门", ((TextView) picker.findViewById(R.id.tv_city)).getText().toString());
		ListView lv_city = (ListView) picker.findViewById(R.id.lv_city);
		assertEquals(6, lv_city.getCount());
		TextView row = (TextView) lv_city.getAdapter().getView(5, null, lv_city);
		assertEquals("深圳", row.getText().toString());
		// Only the position must match 深圳's row; the id argument is passed as 0.
		lv_city.performItemClick(row, 5, 0);

		assertTrue(picker.isFinishing());
		ShadowActivity result = shadowOf(picker);
		assertEquals(2, result.getResultCode());
		// The picker's result is not delivered on its own. receiveResult hands code 2 and its
		// intent to the host, and the tab's text changing shows they reached the fragment.
		shadowOf(host).receiveResult(started, result.getResultCode(), result.getResultIntent());
		assertEquals("深圳", tv_city.getText().toString());
		// The stored id is the one the region tables give 深圳, so this fails if the CityService
		// step did not fill them.
		assertEquals("291", SharedPreUtils.getString("cityId"));
	}
}
