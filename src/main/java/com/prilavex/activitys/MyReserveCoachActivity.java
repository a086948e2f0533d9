/*
 * Shows the signed-in user's coach reservations. onCreate reads the stored uid, builds the list
 * and its empty-state view, then posts one request for page 1 with ctype "c". The success callback
 * parses result.inforow with Gson into a new reserveList, replacing the old one, and then asks
 * MyReserveAdapter to redraw. The adapter reads that field on every call, so the new list shows
 * without being copied. Tapping a row opens CoachDetailActivity for its cp_id, and a row's chat
 * button opens ChatActivity for that row's user; initData must run before initUI, and initUI
 * before getData, because each uses fields the previous one sets.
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
import com.prilavex.beans.OrderInfo;
import com.prilavex.beans.ReserveBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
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

public class MyReserveCoachActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ListView lv_reserve;
	private MyReserveAdapter adapter;
	private RelativeLayout progress_layout;
	private Resources res;
	private String uid;
	/**
	 * Starts empty and is replaced as a whole by each parsed response, so the adapter and the item
	 * click handler index whichever list was last assigned.
	 */
	private ArrayList<ReserveBean> reserveList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_reserve);
		initData();
		initUI();
		getData();
	}

	private void initData() {
		mContext = this;
		res = getResources();
		// Read once here; the request sends this value and nothing in this activity reads it
		// again.
		uid=SharedPreUtils.getString("uid");
		reserveList=new ArrayList<ReserveBean>();
	}

	private void initUI() {
		progress_layout = (RelativeLayout) findViewById(R.id.progress_layout);
		findViewById(R.id.iv_back).setOnClickListener(this);
		// The empty view is inflated without a parent and added to the ListView's parent by hand,
		// because setEmptyView only toggles its visibility and does not attach it. While the list
		// has no rows, including before the response arrives, it shows the no-data text and image.
		View emptyView = LayoutInflater.from(mContext).inflate(R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		((TextView)emptyView.findViewById(R.id.tv_empty)).setText(res.getString(R.string.no_data));
		((ImageView)emptyView.findViewById(R.id.iv_empty)).setImageResource(R.drawable.flow_nodata);
		lv_reserve = (ListView) findViewById(R.id.lv_reserve);
		((ViewGroup)lv_reserve.getParent()).addView(emptyView);
		lv_reserve.setEmptyView(emptyView);
		adapter = new MyReserveAdapter();
		lv_reserve.setAdapter(adapter);
		lv_reserve.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position maps directly onto reserveList because the adapter's row count is that
				// list's size; cp_id travels under the key "uid".
				ReserveBean bean=reserveList.get(position);
				Intent intent=new Intent();
				intent.setClass(mContext, CoachDetailActivity.class);
				intent.putExtra("uid", bean.getCp_id());
				startActivity(intent);
				
			}
		});
	}

	private void getData() {
		// Stays visible until one of the two callbacks hides it.
		progress_layout.setVisibility(View.VISIBLE);
		String url = Constants.HTTP_HOST + Constants.HTTP_MY_RESERVE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		// "c" asks the reservation endpoint for coach bookings, where the venue list sends "p";
		// only page 1 is requested.
		params.put("ctype", "c");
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
						// Only code "0" is parsed. Any other code, or a missing result or inforow,
						// leaves reserveList as it was. A missing code field makes getString throw
						// JSONException, which lands in the catch and shows the exception text as
						// a toast.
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
					// Runs on both the parsed path and the JSON-error path, so the rows and the
					// empty view match whatever reserveList now holds.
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
			// gives 0 rows and the empty view shows.
			return reserveList == null ? 0 : reserveList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// A row is inflated, and its views cached in a ViewHolder tag, only when convertView
			// is null; a recycled row reuses its holder, and every field is overwritten below.
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_reverse_coach, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_project = (TextView) convertView.findViewById(R.id.tv_project);
				holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
				holder.tv_private_chat = (TextView) convertView.findViewById(R.id.tv_private_chat);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final ReserveBean bean=reserveList.get(position); 
			holder.tv_name.setText(bean.getNickname());
			String status=bean.getStatus();
			// "1" is unpaid, "2" paid and "3" cancelled; any other value, including null, falls
			// through to the failure label.
			if("1".equals(status)){
				holder.tv_state.setText(res.getString(R.string.not_paying));
			}else if("2".equals(status)){
				holder.tv_state.setText(res.getString(R.string.payment_has_been));
			}else if("3".equals(status)){
				holder.tv_state.setText(res.getString(R.string.has_been_cancelled));
			}else{
				holder.tv_state.setText(res.getString(R.string.has_the_failure));
			}
			// The project id is turned into display text through SportPrejctController before the
			// label is prefixed.
			holder.tv_project.setText("项目：  "+SportPrejctController.queryAreaByProjectId(bean.getProject()));
			OrderInfo orderinfo = bean.getOrderinfo();
			// The duration from the order info is shown between the duration label and the hours
			// unit, so a duration of 2 shows as 2 followed by the hours unit.
			holder.tv_time.setText("时长：  "+orderinfo.getDuration()+"小时");
			// The amount is wrapped in a red font tag that Html.fromHtml turns into styled text; a
			// final price of 50 renders as the amount label followed by 50元 in red.
			String price="<font color=#ff0000>"+bean.getFinalprice()+"元</font>";
			holder.tv_price.setText(Html.fromHtml("金额：  "+price));
			// A fresh listener is set on every bind so a recycled row's chat button uses the bean
			// now bound, not the one the row showed before.
			holder.tv_private_chat.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, ChatActivity.class);
					// The chat account is the row's mobile number behind a fixed prefix; the
					// nickname and the row's uid go along as extras.
					intent.putExtra("account", "zzt" + bean.getMobile());
					intent.putExtra("nickName", bean.getNickname());
					intent.putExtra("uid", bean.getUid());
					startActivity(intent);
					
				}
			});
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
		TextView tv_time;
		TextView tv_price;
		TextView tv_private_chat;
	}

}
