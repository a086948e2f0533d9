package com.prilavex.activitys;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.prilavex.App;
import com.prilavex.Idle;
import com.prilavex.R;
import com.prilavex.StubServerTestBase;
import com.prilavex.pull2refresh.ChiPullToRefreshListView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voucher centre from the me tab: the vouchers on offer, taking one, mine. */
@RunWith(RobolectricTestRunner.class)
public class VouchersActivityTest extends StubServerTestBase {

	/** The list of the voucher centre's tab at position (0 on offer, 1 mine), after a tap on its tab. */
	private static ListView tab(VouchersActivity vouchers, int position) {
		return ((ChiPullToRefreshListView) MeTest.tab(vouchers, R.id.voucher_chiTabPageIndicator, position).getView())
				.getRefreshableView();
	}

	@Test
	public void vouchersOnOfferArePagedAndOneTakenTwiceIsMineOnce() throws Exception {
		MainActivity main = App.launch();
		App.logIn(main, "13859901001", "abc12345");
		VouchersActivity vouchers = App.click(main, R.id.tv_mine_vouchers, VouchersActivity.class);
		final ListView offer = tab(vouchers, 0);
		// 12 on offer in 厦门, 10 a page; the user took the first two, the last is gone.
		for (final int rows : new int[] { 10, 12 }) {
			Idle.until(rows + " vouchers", () -> App.column(offer, R.id.tv_voucher_msg).size() == rows);
			App.scrollToEnd(offer);
		}
		assertEquals("no page after the last", "", App.footer(offer));
		List<String> states = App.column(offer, R.id.tv_voucher_receive);
		assertEquals(Arrays.asList("已领取", "已领取", "领取", "已领完"), Arrays.asList(states.get(0), states.get(1), states.get(2), states.get(11)));

		// Tapped twice before the first reply, the voucher is taken once.
		int row = App.position(offer, R.id.tv_voucher_msg, "冬季运动券1");
		View take = offer.getAdapter().getView(row, null, offer).findViewById(R.id.rl_voucher_receive);
		take.performClick();
		take.performClick();
		Idle.until("the voucher taken", () -> App.column(offer, R.id.tv_release_num).get(2).equals("剩余23张")
				&& App.column(offer, R.id.tv_voucher_receive).get(2).equals("已领取"));

		final ListView mine = tab(vouchers, 1);
		Idle.until("my vouchers", () -> App.column(mine, R.id.tv_voucher_msg).contains("冬季运动券1"));
		assertEquals(Arrays.asList("新用户专享", "满100减20", "新用户专享", "上半年体验券", "冬季运动券1"), App.column(mine, R.id.tv_voucher_msg));
		assertEquals(Arrays.asList("未使用", "未使用", "已使用", "未使用", "未使用"), App.column(mine, R.id.tv_voucher_receive));
	}
}
