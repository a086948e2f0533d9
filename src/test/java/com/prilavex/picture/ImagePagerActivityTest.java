/*
 * Opens the venue photo grid with a three-path album extra, taps the second cell, builds the pager
 * activity from the intent that tap started, and checks that it opens on that photo with a "2/3"
 * title. It then waits until every page shows a picture. The stub server comes from
 * StubServerTestBase.
 */
package com.prilavex.picture;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.activitys.VenuePhotoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerActivityTest extends StubServerTestBase {

	/** A venue's album (paths as the venue page passes them): the tapped photo opens the pager there. */
	@Test
	public void tappedVenuePhotoOpensThePagerAtIt() throws Exception {
		Intent album = new Intent().putStringArrayListExtra("album", new ArrayList<String>(Arrays.asList(
				"/html/uploads/project/1.png", "/html/uploads/project/2.png", "/html/uploads/project/3.png")));
		VenuePhotoActivity photos = Robolectric.buildActivity(VenuePhotoActivity.class, album).setup().get();
		final GridView grid = (GridView) photos.findViewById(R.id.gv_photo);
		// Waits until the grid has laid out all three cells, because getChildAt(1) below needs the
		// cell to exist.
		Idle.until("the grid cells", () -> grid.getChildCount() == 3);

		grid.getChildAt(1).performClick();

		// The pager is built from the intent the click actually started, so the index and album it
		// carries are what gets tested.
		Intent intent = shadowOf(photos).getNextStartedActivity();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, intent).setup().get();
		final ViewPager vp = (ViewPager) pager.findViewById(R.id.vp_image);
		assertEquals(1, vp.getCurrentItem());
		// The title is position plus one over the album size: index 1 of 3 gives "2/3".
		assertEquals("2/3", ((TextView) pager.findViewById(R.id.tv_title)).getText().toString());
		// Passes only when all three pages exist and each has a drawable; a page with a null
		// drawable has not got its picture yet.
		Idle.until("the pictures from the server", () -> {
			for (int i = 0; i < vp.getChildCount(); i++) {
				if (((ImageView) vp.getChildAt(i)).getDrawable() == null) {
					return false;
				}
			}
			return vp.getChildCount() == 3;
		});
	}
}
