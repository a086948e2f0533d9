/*
 * Edits the per-weekday session prices of one venue project and posts the result to the server.
 * onCreate takes the VenueProjectBean from the launching intent and splits its price JSON array
 * into one string per day. It then creates one hidden Fragment_set_venue_project per day and shows
 * the first; tapping a weekday swaps which fragment is visible. Base-price changes and session
 * adds or deletes are pushed to every day fragment, and save gathers each fragment's JSON back
 * into a week array. fragmentList is the state all of these loops share.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.adapter.SessionWeekAdapter;
import com.prilavex.beans.VenueProjectBean;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.fragments.Fragment_set_venue_project;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.views.HorizontalListView;
import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;

public class SetVenueProjectActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private UIHelper uiHelper;
	private TextView tvProjectType;
	private EditText etPrice, etStartTime, etEndTime;
	private HorizontalListView hlv_week;
	private Button btnConfirmTime;
	/**
	 * Projects loaded from the local database; ProjectAdapter is built over this same list, so
	 * popup positions index it directly.
	 */
	private ArrayList<SprortProject> projectList;
	/**
	 * One fragment per priceList entry, in the same order, so an index here is both the fragment's
	 * "day" argument and the weekday position.
	 */
	private ArrayList<Fragment_set_venue_project> fragmentList;
	/**
	 * Filled by setSessions, one raw JSON string per day; it is empty when the price string could
	 * not be parsed.
	 */
	private ArrayList<String> priceList;
	private String myProject;
	private PopupWindow mProjectPopupWindow;
	/**
	 * Project id written into the bean by modifyProject; it starts as the bean's pid and is
	 * replaced when a project is picked from the popup.
	 */
	private String tempPID;
	private SessionWeekAdapter sessionWeekAdapter;
	/**
	 * Bean received from the intent; it is changed in place and its fields become the parameters
	 * posted by save.
	 */
	private VenueProjectBean mVenueProjectBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_venue_project);
		mContext = this;
		uiHelper = UIHelper.getInstance(mContext);
		// initUI must run first, because initData writes into the views it looks up.
		initUI();
		initData();
	}

	private void initUI() {
		tvProjectType = (TextView) findViewById(R.id.tv_create_project_type);
		etPrice = (EditText) findViewById(R.id.et_create_project_price);
		etStartTime = (EditText) findViewById(R.id.et_create_project_time_start);
		etEndTime = (EditText) findViewById(R.id.et_create_project_time_end);
		btnConfirmTime = (Button) findViewById(R.id.btn_create_project_yes);

		// The open and close times are shown for reference only; showInfo fills them from the
		// bean.
		etStartTime.setEnabled(false);
		etEndTime.setEnabled(false);

		hlv_week = (HorizontalListView) findViewById(R.id.hlv_week);
		sessionWeekAdapter = new SessionWeekAdapter(this, 0);
		hlv_week.setAdapter(sessionWeekAdapter);
		hlv_week.setOnItemClickListener(itemClickListener);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		tvProjectType.setOnClickListener(this);
		btnConfirmTime.setOnClickListener(this);
	}

	private void initData() {
		projectList = SportPrejctController.queryAll();
		fragmentList = new ArrayList<Fragment_set_venue_project>();
		mVenueProjectBean = (VenueProjectBean) getIntent()
				.getSerializableExtra("VenueProjectBean");
		myProject = SharedPreUtils.getString("myProject");
		// A stored project other than "0" sets the label to that project's name, looked up by id;
		// showInfo may later overwrite it with the bean's project name.
		if (!"0".equals(myProject)) {
			tvProjectType.setEnabled(false);
			String sportProject = SportPrejctController
					.queryAreaByProjectId(myProject);
			if (sportProject != null) {
				tvProjectType.setText(sportProject);
			}
		} else{
			tvProjectType.setEnabled(false);
		}
		// Without a bean nothing is parsed, so fragmentList stays empty and the weekday listener
		// does nothing.
		if (mVenueProjectBean != null) {
			tempPID = mVenueProjectBean.getPid();
			setSessions();
			// showFragment reads fragmentList.get(0), so fragments are only built when parsing
			// produced at least one day.
			if (priceList.size() != 0) {
				showInfo();
				showFragment();
			}
		}

	}

	private void showInfo() {
		String sportProject = SportPrejctController
				.queryAreaByProjectId(mVenueProjectBean.getPid());
		if (sportProject != null) {
			tvProjectType.setText(sportProject);
		}

		String oprice = mVenueProjectBean.getOprice();
		if (!TextUtils.isEmpty(oprice)) {
			etPrice.setText(oprice);
			// Puts the cursor after the loaded price so typing appends to it.
			etPrice.setSelection(oprice.length());
		}

		etStartTime.setText(mVenueProjectBean.getOpen_time1());
		etEndTime.setText(mVenueProjectBean.getOpen_time2());
	}

	/**
	 * Splits the bean's price string, a JSON array, into one string per element; a nested day
	 * array is kept as its JSON text. For example, a price string holding seven arrays yields
	 * seven entries. If the string is not a valid JSON array, the exception is only logged and
	 * priceList stays empty.
	 */
	private void setSessions() {
		priceList = new ArrayList<String>();
		JSONArray jsonArray;
		try {
			jsonArray = new JSONArray(mVenueProjectBean.getPrice());
			if (jsonArray != null && jsonArray.length() > 0) {
				for (int i = 0; i < jsonArray.length(); i++) {
					String oneDayInfo = jsonArray.getString(i);
					Log.e("pricelist", "1" + oneDayInfo);
					priceList.add(oneDayInfo);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Builds every day fragment in a single transaction. Each fragment is added to R.id.content
	 * and hidden, and only the first is shown before the one commit. With seven days, this creates
	 * fragments with day 0 to 6 and leaves day 0 visible.
	 */
	private void showFragment() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction bt = fm.beginTransaction();
		for (int i = 0; i < priceList.size(); i++) {
			Bundle bundle = new Bundle();
			bundle.putString("strPrice", priceList.get(i));
			bundle.putString("oprice", mVenueProjectBean.getOprice());
			bundle.putString("startTime", mVenueProjectBean.getOpen_time1());
			bundle.putString("endTime", mVenueProjectBean.getOpen_time2());
			// The day index equals the position in priceList and fragmentList, which is how
			// itemClickListener later finds the fragment.
			bundle.putInt("day", i);
			Fragment_set_venue_project fragment = new Fragment_set_venue_project();
			fragment.setArguments(bundle);
			bt.add(R.id.content, fragment);
			bt.attach(fragment);
			bt.hide(fragment);
			fragmentList.add(fragment);
			Log.e("fragment1234", "" + fragmentList.size());
		}
		Log.e("fragment12345", "" + fragmentList.get(0));
		// Showing index 0 matches the initial value of oldPos, so the first weekday tap hides the
		// right fragment.
		bt.show(fragmentList.get(0));
		bt.commit();
	}

	/**
	 * Updates only the label and tempPID; the bean's pid changes later, when modifyProject runs.
	 */
	AdapterView.OnItemClickListener projectClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			tvProjectType.setText(projectList.get(position).getProjectName());
			tempPID = projectList.get(position).getProjectId();
			mProjectPopupWindow.dismiss();
		}
	};
	/**
	 * Index of the fragment currently shown; it starts at 0 to match showFragment.
	 */
	private int oldPos = 0;

	/** 星期点击，切换显示对应的页面 **/
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
				long arg3) {
			// The adapter is told the selected position and redrawn so it can reflect the new
			// selection.
			sessionWeekAdapter.setPos(position);
			sessionWeekAdapter.notifyDataSetChanged();
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction bt = fm.beginTransaction();

			Log.e("fragmentList", "" + fragmentList.size());
				// Skips the swap when no fragments were built, for example when the activity had
				// no bean.
				if (fragmentList.size() != 0) {
				Log.e("fragmentList123", "" + fragmentList.size());
				bt.hide(fragmentList.get(oldPos));
				bt.show(fragmentList.get(position));
				bt.commit();
				// Recorded after the commit so the next tap hides this fragment.
				oldPos = position;
			}
		}

	};

	/**
	 * Checks that a project name and a price are present before applying the price to the bean and
	 * to every day fragment. Empty input only shows a toast and changes nothing.
	 */
	private void modifyProject() {
		String projectName = tvProjectType.getText().toString();
		String newOprice = etPrice.getText().toString().trim();
		if (TextUtils.isEmpty(projectName)) {
			uiHelper.ToastUtil(getResources().getString(
					R.string.select_project_first));
		} else if (TextUtils.isEmpty(newOprice)) {
			uiHelper.ToastUtil(getResources().getString(
					R.string.input_price_first));
		} else {
			// The old price is read before the bean is overwritten because each fragment receives
			// both the old and the new price.
			String oldOprice = mVenueProjectBean.getOprice();
			mVenueProjectBean.setOprice(newOprice);
			mVenueProjectBean.setPid(tempPID);
			for (Fragment_set_venue_project fragment : fragmentList) {
				fragment.setAllSession(oldOprice, newOprice);
			}
		}
	}

	/**
	 * Adds a session to every day fragment, then increments the field count, which the bean stores
	 * as a decimal string. For example, "3" becomes "4"; a non-numeric value makes parseInt throw
	 * NumberFormatException.
	 */
	public void addSession() {
		for (Fragment_set_venue_project fragment : fragmentList) {
			fragment.addSession();
		}
		mVenueProjectBean.setField(String.valueOf(Integer
				.parseInt(mVenueProjectBean.getField()) + 1));
	}

	/**
	 * Removes a session from every day fragment and decrements the same string count, so "4"
	 * becomes "3".
	 */
	public void deleteSession() {
		for (Fragment_set_venue_project fragment : fragmentList) {
			fragment.deleteSession();
		}
		mVenueProjectBean.setField(String.valueOf(Integer
				.parseInt(mVenueProjectBean.getField()) - 1));
	}

	/**
	 * Collects each fragment's day array, in fragmentList order, into one week array and posts it
	 * with the bean's fields. A successful response shows a toast and closes the screen. A failure
	 * only shows a toast, so the edits stay on screen for another attempt.
	 */
	private void save() {

		JSONArray weekJsonArray = new JSONArray();
		for (Fragment_set_venue_project fragment : fragmentList) {
			JSONArray dayJsonArray = fragment.getJsonPrice();
			weekJsonArray.put(dayJsonArray);
		}

		String url = Constants.HTTP_HOST + Constants.HTTP_EDIT_VENUE_PROJECT;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("id", mVenueProjectBean.getId());
		params.put("uid", mVenueProjectBean.getUid());
		params.put("project", mVenueProjectBean.getPid());
		params.put("field", mVenueProjectBean.getField());
		params.put("oprice", mVenueProjectBean.getOprice());
		params.put("open_time1", mVenueProjectBean.getOpen_time1());
		params.put("open_time2", mVenueProjectBean.getOpen_time2());
		// The price goes out as the text of a JSON array of day arrays, the same shape that
		// setSessions parsed.
		params.put("price", weekJsonArray.toString());
		System.out.println(params);
		 HttpClientUtil.getInstance(mContext).post(mContext, url, params,
		 new AsyncHttpResponseHandler() {
		
		 @Override
		 public void onSuccess(int statusCode, Header[] headers,
		 byte[] responseBody) {
		
		 uiHelper.ToastUtil(getResources().getString(
		 R.string.set_project_success));
		 finish();
		 }
		
		 @Override
		 public void onFailure(int statusCode, Header[] headers,
		 byte[] responseBody, Throwable error) {
		 uiHelper.ToastUtil(getResources().getString(
		 R.string.set_project_fail));
		 }
		 });
		}

	/**
	 * Shows the project list as a dropdown under the label, as wide as the label and as tall as
	 * getPopupHeight allows. Being focusable and outside-touchable, it closes when the user taps
	 * outside it; a pick closes it through projectClickListener.
	 */
	private void selectProject() {
		View mPopuplayout = LayoutInflater.from(this).inflate(
				R.layout.popup_select_project, null);
		ListView lv_projects = (ListView) mPopuplayout
				.findViewById(R.id.lv_projects);
		lv_projects.setOnItemClickListener(projectClickListener);
		lv_projects.setAdapter(new ProjectAdapter(projectList));

		int width = tvProjectType.getWidth();
		int height = getPopupHeight(lv_projects, tvProjectType);
		mProjectPopupWindow = new PopupWindow(mPopuplayout, width, height);

		mProjectPopupWindow.setBackgroundDrawable(new ColorDrawable(
				Color.WHITE));
		mProjectPopupWindow.setOutsideTouchable(true);
		mProjectPopupWindow.setFocusable(true);
		mProjectPopupWindow.showAsDropDown(tvProjectType);
	}

	/**
	 * Compares the list's full height with the free space below the label and the free space above
	 * it under the status and action bars. If the list fits in either space, its full height is
	 * used; otherwise the larger space is used. Example: a 1920 px screen, y 600, label 100,
	 * status bar 60 and action bar 150 give 1220 px below and 390 px above. A 1500 px list then
	 * gets 1220, and an 800 px list keeps 800.
	 */
	public int getPopupHeight(ListView listview, View textview) {
		int height;
		int lv_height = DensityUtils.getHeight(listview);
		/** 获取屏幕高度 */
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager()
				.getDefaultDisplay().getMetrics(metrics);
		int metric_height = metrics.heightPixels;
		/** 获取控件高度 **/
		int TV_height = textview.getHeight();
		int[] location = new int[2];
		/** 获取控件Y坐标 */
		textview.getLocationOnScreen(location);
		int y = location[1];
		Rect rect = new Rect();
		/** 获取通知栏高度 */
		getWindow()
				.getDecorView().getWindowVisibleDisplayFrame(rect);
		int notification_height = rect.top;
		int actionbar_height = DensityUtils.dp2px(mContext,
				R.dimen.actionbar_height);
		// Space from the label's bottom edge to the bottom of the screen.
		int buttom_height = (metric_height - y) - TV_height;
		// Space from the top of the content area, below the status and action bars, to the label's
		// top edge.
		int top_height = y - notification_height - actionbar_height;
		if (lv_height >= buttom_height && lv_height >= top_height) {
			if (buttom_height < top_height) {
				height = y - notification_height - actionbar_height;
			} else {
				height = buttom_height;
			}
		} else {
			height = lv_height;
		}
		return height;
	}

	/**
	 * Adapter for the project popup; getCount returns 0 for a null list, and getView inflates a
	 * fresh row on every call.
	 */
	class ProjectAdapter extends MyBaseAdapter {
		ArrayList<SprortProject> projectList;

		public ProjectAdapter(ArrayList<SprortProject> projectList) {
			this.projectList = projectList;
		}

		@Override
		public int getCount() {
			return projectList == null ? 0 : projectList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView item_project = (TextView) LayoutInflater.from(mContext)
					.inflate(R.layout.item_project, null);

			item_project.setText(projectList.get(position).getProjectName());

			return item_project;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_save:
			save();
			break;
		case R.id.tv_create_project_type:
			selectProject();
			break;
		// Applies the price, then hides the soft keyboard left open from editing the price field.
		case R.id.btn_create_project_yes:
			modifyProject();
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindow().getDecorView()
					.getWindowToken(), 0);
			break;

		default:
			break;
		}
	}

}
