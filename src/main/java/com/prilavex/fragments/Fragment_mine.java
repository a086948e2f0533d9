/*
 * Shows the logged-in user's head picture and nickname, with one entry row per screen. The views
 * are inflated once and reused. Each onResume re-reads the saved uid, headImg, nickName and type
 * from SharedPreUtils, so the page shows the latest saved values whenever it comes back into view.
 * A missing uid sends MainActivity back to its main page instead. Entries are wired in one loop
 * over ENTRIES and dispatched in onClick, and each one starts its activity through start.
 */
package com.prilavex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.AboutActivity;
import com.prilavex.activitys.ApplyCoachActivity;
import com.prilavex.activitys.ApplyVenueActivity;
import com.prilavex.activitys.MainActivity;
import com.prilavex.activitys.MyActivityOrderActivity;
import com.prilavex.activitys.MyCollectPostActivity;
import com.prilavex.activitys.MyCollectionActivity;
import com.prilavex.activitys.MyCommentsActivity;
import com.prilavex.activitys.MyMessageActivity;
import com.prilavex.activitys.MyOrderListActivity;
import com.prilavex.activitys.MyPointActivity;
import com.prilavex.activitys.MyPostActivity;
import com.prilavex.activitys.MyReserveCoachActivity;
import com.prilavex.activitys.MyReserveVenueActivity;
import com.prilavex.activitys.NotificationActivity;
import com.prilavex.activitys.SettingActivity;
import com.prilavex.activitys.VouchersActivity;
import com.prilavex.constants.Constants;
import com.prilavex.mine.CoachSideActivity;
import com.prilavex.mine.EditPersonalInfoActivity;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

/**
 * MainActivity的"我的"页：头像、昵称和各个"我的"页面的入口；教练和场馆主另有教练/场馆中心入口。
 */
public class Fragment_mine extends Fragment implements View.OnClickListener {

	/**
	 * Kept across onCreateView calls, so the layout is inflated and wired only once per fragment
	 * instance.
	 */
	private View rootView;
	private ImageView iv_head;
	private TextView tv_name;
	private TextView tv_mine_side;

	/**
	 * Every id here gets this fragment as its click listener, so each must exist in fragment_mine,
	 * or findViewById returns null and the loop throws. An id added here also needs its case in
	 * onClick, or the tap does nothing.
	 */
	private static final int[] ENTRIES = { R.id.tv_mine_order,
			R.id.tv_mine_reserve_coach, R.id.tv_mine_reserve_venue,
			R.id.tv_mine_activity_order, R.id.tv_mine_vouchers,
			R.id.tv_mine_points, R.id.tv_mine_collection, R.id.tv_mine_post,
			R.id.tv_mine_comments, R.id.tv_mine_collect_post,
			R.id.tv_mine_notification, R.id.tv_mine_message,
			R.id.tv_mine_edit_info, R.id.tv_mine_side,
			R.id.tv_mine_apply_coach, R.id.tv_mine_apply_venue,
			R.id.tv_mine_setting, R.id.tv_mine_about };

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_mine, null);
			iv_head = (ImageView) rootView.findViewById(R.id.iv_head);
			tv_name = (TextView) rootView.findViewById(R.id.tv_name);
			tv_mine_side = (TextView) rootView.findViewById(R.id.tv_mine_side);
			for (int id : ENTRIES) {
				rootView.findViewById(id).setOnClickListener(this);
			}
		}
		// A reused view may still be attached to the container of an earlier onCreateView. A View
		// can have only one parent, so it is detached before it is returned to be added again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		showMyInfo();
	}

	/** 显示登录时保存的头像和昵称；已退出登录（设置页）则回到首页 */
	private void showMyInfo() {
		// An empty uid means the user is not logged in; the cast requires the host to be
		// MainActivity.
		if (TextUtils.isEmpty(SharedPreUtils.getString("uid"))) {
			((MainActivity) getActivity()).switchToMain();
			return;
		}
		String headImg = SharedPreUtils.getString("headImg");
		// headImg is a path on the server, joined to HTTP_HOST; when it is empty, the image view
		// is left as it was.
		if (!TextUtils.isEmpty(headImg)) {
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + headImg,
					iv_head, R.drawable.ic_head_default);
		}
		tv_name.setText(SharedPreUtils.getString("nickName"));

		String type = SharedPreUtils.getString("type");
		// Only the types "c", "p" and "cp" show the entry that opens CoachSideActivity; any other
		// type, empty included, hides it.
		if ("c".equals(type) || "p".equals(type) || "cp".equals(type)) {
			tv_mine_side.setVisibility(View.VISIBLE);
		} else {
			tv_mine_side.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_mine_order:
			start(MyOrderListActivity.class);
			break;
		case R.id.tv_mine_reserve_coach:
			start(MyReserveCoachActivity.class);
			break;
		case R.id.tv_mine_reserve_venue:
			start(MyReserveVenueActivity.class);
			break;
		case R.id.tv_mine_activity_order:
			start(MyActivityOrderActivity.class);
			break;
		case R.id.tv_mine_vouchers:
			start(VouchersActivity.class);
			break;
		case R.id.tv_mine_points:
			start(MyPointActivity.class);
			break;
		case R.id.tv_mine_collection:
			start(MyCollectionActivity.class);
			break;
		case R.id.tv_mine_post:
			start(MyPostActivity.class);
			break;
		case R.id.tv_mine_comments:
			start(MyCommentsActivity.class);
			break;
		case R.id.tv_mine_collect_post:
			start(MyCollectPostActivity.class);
			break;
		case R.id.tv_mine_notification:
			start(NotificationActivity.class);
			break;
		case R.id.tv_mine_message:
			start(MyMessageActivity.class);
			break;
		case R.id.tv_mine_edit_info:
			start(EditPersonalInfoActivity.class);
			break;
		case R.id.tv_mine_side:
			start(CoachSideActivity.class);
			break;
		case R.id.tv_mine_apply_coach:
			start(ApplyCoachActivity.class);
			break;
		case R.id.tv_mine_apply_venue:
			start(ApplyVenueActivity.class);
			break;
		case R.id.tv_mine_setting:
			start(SettingActivity.class);
			break;
		case R.id.tv_mine_about:
			start(AboutActivity.class);
			break;

		default:
			break;
		}
	}

	/**
	 * The intent takes the host activity as its context, so the fragment must be attached when
	 * this runs.
	 */
	private void start(Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(getActivity(), cls);
		startActivity(intent);
	}
}
