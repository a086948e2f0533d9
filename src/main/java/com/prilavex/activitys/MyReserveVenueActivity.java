/*
 * Shows the signed-in user's venue reservations, using the same layout and request flow as the
 * coach list but with ctype "p". onCreate reads the stored uid, sets the title and the empty-state
 * view, then posts one page-1 request. The success callback swaps reserveList for the parsed
 * result.inforow array and redraws through MyReserveAdapter, which reads that field on every call.
 * Rows show the booking date from addtime, not a duration, and have no chat button; tapping a row
 * opens VenueInfoActivity for its cp_id. initData runs first because initUI needs res and
 * mContext, and initUI comes before getData because getData shows progress_layout.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.ReserveBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.DateTimeUtil;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyReserveVenueActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ListView lv_reserve;
	private Resources res;
	private String uid;
	/**
	 * Replaced as a whole by each parsed response; the adapter and the click handler index
	 * whichever list was last assigned.
	 */
	private ArrayList<ReserveBean> reserveList;
	private MyReserveAdapter adapter;
	private RelativeLayout progress_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reserve);
		initData();
		initUI();
		getData();
	}

	private void initData() {
		res = getResources();
		mContext = this;
		// Read once here and sent with the single request.
		uid = SharedPreUtils.getString("uid");
		reserveList = new ArrayList<ReserveBean>();

	}

	private void getData() {
		// Stays visible until one of the two callbacks hides it.
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_MY_RESERVE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// "p" asks the reservation endpoint for venue bookings, where the coach list sends "c";
		// only page 1 is fetched.
		params.put("ctype", "p");
		params.put("page", "1");
		HttpClientUtil.getInstance(mContext).post(mContext, url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				progress_layout.setVisibility(View.GONE);
				String responseString = new String(responseBody);
				Gson gson = new Gson();
				try {
					JSONObject info = new JSONObject(responseString);
					if (info != null) {
						// Only code "0" is parsed. Another code, or a missing result or inforow,
						// keeps the current list. A missing code field throws JSONException, which
						// the catch shows as a toast.
						if (info.getString("code").equals("0")) {
							JSONObject result = info.optJSONObject("result");
							if (result != null) {
								JSONArray inforow = result.optJSONArray("inforow");
								if (inforow != null) {
									reserveList = gson.fromJson(inforow.toString(),
											new TypeToken<ArrayList<ReserveBean>>() {
											}.getType());
								}
							}
						}
					}
				} catch (JSONException e) {
					UIHelper.getInstance(mContext).ToastUtil(e.toString());
					e.printStackTrace();
				}finally{
					// Refreshes the list on both the parsed path and the JSON-error path so the
					// rows and the empty view follow reserveList.
					if(adapter!=null){
						adapter.notifyDataSetChanged();
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				progress_layout.setVisibility(View.GONE);
				UIHelper.getInstance(mContext).ToastUtil(res.getString(R.string.loadFail));

			}
		});
	}

	private void initUI() {
		// Both reservation screens inflate this layout, so the title is set here to the venue
		// string.
		TextView tv_title=(TextView) findViewById(R.id.tv_title);
		tv_title.setText(res.getString(R.string.my_reserve_venue));
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		findViewById(R.id.iv_back).setOnClickListener(this);
		lv_reserve = (ListView) findViewById(R.id.lv_reserve);

		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((TextView) emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView) emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		// Hidden up front; setEmptyView then shows it whenever the adapter reports no rows, which
		// includes the time before the response arrives.
		emptyView.setVisibility(View.GONE);
		((ViewGroup) lv_reserve.getParent()).addView(emptyView);
		lv_reserve.setEmptyView(emptyView);

		adapter = new MyReserveAdapter();
		lv_reserve.setAdapter(adapter);

		lv_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes reserveList directly because the row count is that list's size;
				// cp_id travels under the key "uid".
				ReserveBean bean = reserveList.get(position);
				Intent intent = new Intent();
				intent.setClass(mContext, VenueInfoActivity.class);
				intent.putExtra("uid", bean.getCp_id());
				startActivity(intent);

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

	class MyReserveAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Null-checked because the field holds whatever Gson returned; an empty inforow array
			// gives 0 rows.
			return reserveList == null ? 0 : reserveList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A row is inflated, and its views cached in the tag, only when convertView is null; a
			// recycled row reuses its holder and has every field rebound.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_reverse_venue, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
				holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReserveBean bean = reserveList.get(position);
			holder.tv_name.setText(bean.getNickname());
			String status = bean.getStatus();
			// "1" is unpaid, "2" paid and "3" cancelled; any other value, including null, shows
			// the failure label.
			if ("1".equals(status)) {
				holder.tv_state.setText(res.getString(R.string.not_paying));
			} else if ("2".equals(status)) {
				holder.tv_state.setText(res.getString(R.string.payment_has_been));
			} else if ("3".equals(status)) {
				holder.tv_state.setText(res.getString(R.string.has_been_cancelled));
			} else {
				holder.tv_state.setText(res.getString(R.string.has_the_failure));
			}
			// The project id is resolved to display text through SportPrejctController.
			holder.tv_project.setText("项目：  "+ SportPrejctController.queryAreaByProjectId(bean.getProject()));
			
			// Red font markup styled by Html.fromHtml, so a final price of 50 shows as 50元 in red
			// after the amount label.
			String price = "<font color=#ff0000>" + bean.getFinalprice() + "元</font>";
			holder.tv_price.setText(Html.fromHtml("金额：  " + price));
			// addtime is in seconds; append "000" to get milliseconds
			String time = DateTimeUtil.formatDateD(Long.parseLong(bean.getAddtime() + "000"));
			holder.tv_date.setText("日期：  " + time);

			return convertView;
		}

	}

	/**
	 * Caches a row's child views so binding a recycled row skips the findViewById lookups.
	 */
	class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_project;
		TextView tv_date;
		TextView tv_price;
	}

}
