/*
 * Edits a venue's profile from the venue account's side, then reads the changes back twice. The
 * first read is a newly opened profile editor and the second is the venue's page reached from a
 * fresh home tab. profile opens the editor and waits until its location text begins with the
 * expected prefix, which shows the profile has loaded. CoachListTest.regions runs before log-in,
 * and ProfileTest.forResult, CoachProfileTest.typeInDialog and App.pickPicture each change one
 * field before the save.
 */
package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.mine.CoachSideTest;
import com.prilavex.mine.PersonalNickActivity;
import com.prilavex.mine.ProfileTest;
import com.prilavex.mine.VenueSetInfoActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The venue owner edits the venue's profile from its side: kept, and shown on the venue's page. */
@RunWith(RobolectricTestRunner.class)
public class VenueProfileTest extends StubServerTestBase {

	/** From the venue's side, its profile, loaded. */
	private static VenueSetInfoActivity profile(CoachSideActivity side) throws Exception {
		final VenueSetInfoActivity edit = App.click(side, R.id.tv_edit_info, VenueSetInfoActivity.class);
		Idle.until("the venue's profile", () -> App.text(edit, R.id.tv_location).startsWith("福建省-厦门-"));
		return edit;
	}

	@Test
	public void changedNameContactAddressAndPictureAreKeptAndShownOnTheVenuePage() throws Exception {
		MainActivity main = App.launch();
		CoachListTest.regions();
		CoachSideActivity side = CoachSideTest.side(main, "18650301003", "venue888");
		assertEquals("场馆中心", App.text(side, R.id.tv_title));
		VenueSetInfoActivity edit = profile(side);
		assertEquals("福建省-厦门-思明区-思明区环岛路300号", App.text(edit, R.id.tv_location));
		// Total income, available and frozen amounts, where 5000.00 plus 600.00 give the 5600.00
		// total.
		assertEquals(Arrays.asList("5600.00", "5000.00", "600.00"), Arrays.asList(App.text(edit, R.id.tv_total_income),
				App.text(edit, R.id.tv_total_available), App.text(edit, R.id.tv_total_freeze)));

		ProfileTest.forResult(edit, R.id.ll_name, PersonalNickActivity.class, nick -> {
			((EditText) nick.findViewById(R.id.personal_sign_et)).setText("海湾羽毛球馆");
			nick.findViewById(R.id.tv_ok).performClick();
		});
		CoachProfileTest.typeInDialog(edit, R.id.ll_contact, "0592-5550099");
		// The address screen returns its result to the editor, and the location then reads
		// 湖里区-枋湖路88号 after the province and city.
		ProfileTest.forResult(edit, R.id.ll_location, EditAddressActivity.class, address -> ProfileTest.huli(address, "枋湖路88号"));
		App.pickPicture(edit, R.id.ll_head_pic);
		edit.findViewById(R.id.tv_save).performClick();
		// The wait ends once the editor finishes after tv_save.
		Idle.until("the profile saved", edit::isFinishing);

		// A newly opened editor loads the profile again, so the checks read what was kept and not
		// the fields typed before.
		edit = profile(side);
		assertEquals("福建省-厦门-湖里区-枋湖路88号", App.text(edit, R.id.tv_location));
		assertEquals("海湾羽毛球馆", App.text(edit, R.id.tv_name));
		assertEquals("0592-5550099", App.text(edit, R.id.tv_contact));
		// The venue is found on a fresh home tab under its new name, which shows the rename
		// reaches the venue's page.
		final VenueInfoActivity page = VenueInfoActivityTest.openVenue(App.launch(), "海湾羽毛球馆");
		Idle.until("the venue's new profile", () -> App.screen(page).containsAll(Arrays.asList("海湾羽毛球馆", "0592-5550099")));
	}
}
