package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.utils.SharedPreUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The account screens of the me tab: the bank card, About and its update, and the static pages of every caller, titled. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends StubServerTestBase {

	/**
	 * Enters both card fields and taps next; callers judge the result from the latest toast or by
	 * waiting for the screen to finish.
	 */
	private static void type(BindCardActivity bind, String holder, String number) {
		((EditText) bind.findViewById(R.id.et_card_holder)).setText(holder);
		((EditText) bind.findViewById(R.id.et_card_num)).setText(number);
		bind.findViewById(R.id.tv_next_step).performClick();
	}

	/**
	 * Waits on the content title because the page text comes from the server, then requires the
	 * bar title to match and the body to be non-empty.
	 */
	private static void shows(StaticPageActivity page, String title) throws Exception {
		Idle.until("the page " + title, () -> App.text(page, R.id.tv_content_tit).equals(title));
		assertEquals(title, App.text(page, R.id.tv_title));
		assertFalse(App.text(page, R.id.tv_content).isEmpty());
	}

	/** The me tab's entry opens the screen cls, whose link opens the static page of that title. */
	private static void shows(MainActivity main, int entry, Class<? extends Activity> cls, int link, String title)
			throws Exception {
		// Goes from entry to screen cls, then from link to StaticPageActivity, with App.click
		// asserting each started class.
		shows(App.click(App.click(main, entry, cls), link, StaticPageActivity.class), title);
	}

	private static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void cardBoundInTheSettingsIsShownOnTheIncomeScreen() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "15960201002", "coach2024");
		SettingActivity setting = App.click(main, R.id.tv_mine_setting, SettingActivity.class);
		BindCardActivity bind = App.click(setting, R.id.tv_bind_card, BindCardActivity.class);
		type(bind, "李明", "6222020200556677889");
		Idle.until("the card bound", bind::isFinishing);

		CoachSideActivity side = App.click(main, R.id.tv_mine_side, CoachSideActivity.class);
		// Waiting for the served count of 12 makes the reflect tap happen only after my info has
		// arrived.
		Idle.until("my info", () -> App.text(side, R.id.tv_server_number).equals("12"));
		ReflectActivity reflect = App.click(side, R.id.tv_reflect, ReflectActivity.class);
		assertEquals("持卡人：李明", App.text(reflect, R.id.tv_card_holder));
		assertEquals("储蓄卡号：6222020200556677889", App.text(reflect, R.id.tv_card_number));
	}

	@Test
	public void cardNeedsHolderAndNumber() {
		// clearPreferences empties preferences before each test, so the uid is put back before the
		// activity starts.
		SharedPreUtils.putString("uid", "2");
		BindCardActivity bind = Robolectric.setupActivity(BindCardActivity.class);
		// A holder of one space must be refused as empty; the second call keeps the holder valid
		// and leaves only the number empty.
		type(bind, " ", "6222020200556677889");
		assertEquals(string(R.string.cardholder_name_isempty), ShadowToast.getTextOfLatestToast());
		type(bind, "李明", "");
		assertEquals(string(R.string.bank_card_number_isempty), ShadowToast.getTextOfLatestToast());
		// Neither rejected input may finish the screen.
		assertFalse(bind.isFinishing());
	}

	/** The configured version is newer than the app's: the update is offered and fetched; the placeholder is no package of the app. */
	@Test
	public void aboutOffersTheConfiguredUpdateAndOpensTheCoachPage() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "15960201002", "coach2024");
		AboutActivity about = App.click(main, R.id.tv_mine_about, AboutActivity.class);
		assertEquals(string(R.string.str_app_coach_side), App.text(about, R.id.tv_type_side));

		about.findViewById(R.id.tv_check_verson).performClick();
		// The dialog appears only after the version reply arrives, so the test waits until it is
		// showing.
		Idle.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		Dialog update = ShadowDialog.getLatestDialog();
		assertEquals("检查到最新版本  1.1\n是否现在更新", App.texts(update.findViewById(R.id.tv_dialog_update_title)).get(0));
		update.findViewById(R.id.tv_dialog_update_yes).performClick();
		// The check-failed toast together with progress 100 shows the whole file was fetched
		// before it was rejected.
		Idle.until("the download checked", () -> "安装包校验失败".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(100, about.pBar.getProgress());

		// About's coach link is checked here; its venue link is checked in
		// everyCallerShowsItsStaticPage.
		shows(App.click(about, R.id.tv_coach, StaticPageActivity.class), "教练行为规范");
	}

	/** A venue owner opens each screen that shows a static page, and its page link. */
	@Test
	public void everyCallerShowsItsStaticPage() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "18650301003", "venue888");
		shows(main, R.id.tv_mine_about, AboutActivity.class, R.id.tv_site, "场馆行为规范");
		shows(main, R.id.tv_mine_vouchers, VouchersActivity.class, R.id.tv_explain_vouchers, "代金券说明");
		shows(main, R.id.tv_mine_order, MyOrderListActivity.class, R.id.tv_help, "帮助");
		// Both order screens use the link id tv_help and expect the same page title.
		shows(main, R.id.tv_mine_activity_order, MyActivityOrderActivity.class, R.id.tv_help, "帮助");
		shows(main, R.id.tv_mine_apply_coach, ApplyCoachActivity.class, R.id.tv_apply_role, "教练行为规范");
		shows(main, R.id.tv_mine_apply_venue, ApplyVenueActivity.class, R.id.tv_apply_role, "场馆行为规范");

		// Points differ from the rest: the rules show in a tab of the points screen, not on a
		// separate static page.
		MyPointActivity points = App.click(main, R.id.tv_mine_points, MyPointActivity.class);
		// The indicator's first child holds the tab views, so getChildAt(2) is the third tab.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) points.findViewById(R.id.voucher_chiTabPageIndicator)).getChildAt(0);
		tabs.getChildAt(2).performClick();
		Idle.until("the points rules", () -> App.screen(points).contains("积分规则说明"));
	}
}
