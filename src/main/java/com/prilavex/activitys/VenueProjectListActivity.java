/*
 * Lists the current user's venue projects and lets each one be priced, given courses, or deleted.
 * The list is fetched from the server on every onResume, so coming back from the create or edit
 * screens reloads it. uid is read in initData, which onCreate runs before the first onResume
 * fires. The list field is what ProjectAdapter draws: getProjectData replaces it wholesale, and
 * deletedata removes one entry after the server confirms, then notifies the adapter. Deletion goes
 * through openDialog, whose confirm button calls deletedata with the row's position.
 */
package com.prilavex.activitys;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prilavex.R;
import com.prilavex.beans.VenueProjectBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.mine.VenueCourseActivity;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VenueProjectListActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private ListView lv_venue_project;
	private ProjectAdapter adapter;
	/**
	 * Shared between the network callbacks and the adapter; getProjectData swaps in a new instance
	 * rather than filling the old one.
	 */
	private ArrayList<VenueProjectBean> list;
	private String uid;
	private String myProject;
	private Resources res;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_project_list);
		mContext = this;
		res = getResources();
		initUI();
		// The adapter already exists, but it reads list only when laying out rows, and getCount
		// treats a null list as empty.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate picks up projects created or edited on screens
		// opened from this one.
		getProjectData();
	}

	private void initData() {
		list = new ArrayList<VenueProjectBean>();
		uid = SharedPreUtils.getString("uid");
		myProject = SharedPreUtils.getString("myProject");
	}

	private void getProjectData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_GET_VENUE_PROJECT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		Log.e("uid", uid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Gson s = new Gson();
						try {
							JSONObject Info = new JSONObject(string);
							if (Info != null) {
								// The list is replaced only when code is "0" and result is a
								// non-empty array; otherwise the current contents stay as they
								// are.
								if (Info.getString("code").equals("0")) {
									JSONArray resultArr = Info
											.optJSONArray("result");
									if (resultArr != null
											&& resultArr.length() > 0) {
										// A TypeToken is needed because Gson cannot recover the
										// ArrayList's element type from the erased class alone.
										list = s
												.fromJson(
														resultArr.toString(),
														new TypeToken<ArrayList<VenueProjectBean>>() {
														}.getType());
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							// Runs even when parsing throws, so the list view always redraws after
							// a response.
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
					}
				});
	}

	/**
	 * position is the row index captured when the row was bound; the matching entry's id is what
	 * the server deletes.
	 */
	private void deletedata(final int position) {
		VenueProjectBean bean = list.get(position);
		String ID = bean.getId();
		String url = Constants.HTTP_HOST + Constants.HTTP_DELETE_VENUE;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("uid", uid);
		params.put("id", ID);
		Log.e("id", ID);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						String string = new String(responseBody);
						Log.e("responseBody", responseBody.toString());
						Log.e("String", "" + string);
						try {
							JSONObject Info = new JSONObject(string);
							Log.e("Info", "" + Info);
							if (Info != null) {
								if (Info.getString("code").equals("0")) {
									Log.e("zzzz1", Info.getString("code"));

									// A duration of 0 is the value of Toast.LENGTH_SHORT.
									Toast.makeText(mContext,
											Info.getString("message"), 0)
											.show();
									// The local entry is dropped only after the server answers
									// with code "0", keeping the list in step with the server.
									list.remove(position);
									adapter.notifyDataSetChanged();
								} else {
									Log.e("zzzz2", Info.getString("code"));
									Toast.makeText(mContext,
											Info.getString("message"), 0)
											.show();
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} finally {
							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// Tells the user the deletion failed and to check the network and retry.
						Toast.makeText(mContext, "删除失败，请检查网络后重试",
								Toast.LENGTH_SHORT).show();
					}
				});

	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_create).setOnClickListener(this);
		lv_venue_project = (ListView) findViewById(R.id.lv_venue_project);
		adapter = new ProjectAdapter();
		lv_venue_project.setAdapter(adapter);
	}

	/** 去创建场馆项目 */
	private void creatProject() {
		Intent intent = new Intent();
		intent.setClass(mContext, CreateVenueProjectActivity.class);
		startActivity(intent);
	}

	class ProjectAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated on every call, so each listener below is bound to this row's
			// own position and bean.
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.item_venue_project, null);
			ImageView xiv_pic = (ImageView) view.findViewById(R.id.xiv_pic);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_set_price = (TextView) view
					.findViewById(R.id.tv_set_price);
			TextView tv_set_project = (TextView) view
					.findViewById(R.id.tv_set_project);
			ImageView tv_delete = (ImageView) view.findViewById(R.id.delete);
			final VenueProjectBean bean = list.get(position);
			String projectId = bean.getPid();
			// The displayed name comes from SportPrejctController's lookup by the bean's pid, not
			// from a field of the bean.
			tv_name.setText(SportPrejctController
					.queryAreaByProjectId(projectId));
			ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST
					+ bean.getImg(), xiv_pic, 0);

			tv_set_price.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, SetVenueProjectActivity.class);
					// The whole bean travels as an extra, which putExtra accepts only for a
					// Serializable or Parcelable type.
					intent.putExtra("VenueProjectBean", bean);
					Log.e("price", bean.getPrice());
					Log.e("pid", bean.getPid());
					startActivity(intent);
				}
			});
			tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openDialog(position);
				}
			});
			tv_set_project.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(mContext, VenueCourseActivity.class);
					// Sends the bean's id, not its pid, under the "pid" key.
					intent.putExtra("pid", bean.getId());
					startActivity(intent);
				}
			});
			return view;
		}
	}

	/**
	 * Confirming calls deletedata for the given row; cancelling only dismisses the dialog.
	 */
	public void openDialog(final int position) {
		new AlertDialog.Builder(this)
				.setMessage("    确定要删除该场馆？")
				.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deletedata(position);
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_create:
			creatProject();
			break;

		default:
			break;
		}
	}

}
