/*
 * Lets the user pick a province, city and district from cascading popup lists and type a detail
 * address, then hands the chosen ids and address back to the calling screen. Ids passed in the
 * intent preload the lists and labels. Each list is read from the local controllers, and when that
 * comes back empty DownloadDataUtil is called and the query repeated. Choosing a different
 * province reloads cities and clears city and area, and choosing a different city reloads areas
 * and clears area. Save checks the four fields in order before returning them with RESULT_OK.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.adapter.AreaAdapter;
import com.prilavex.adapter.CityAdapter;
import com.prilavex.adapter.ProvinceAdapter;
import com.prilavex.db.AreaController;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.utils.DownloadDataUtil;
import com.prilavex.utils.ScreenUtils;
import com.prilavex.utils.UIHelper;
import com.prilavex.vo.AreaDao;
import com.prilavex.vo.CityDao;
import com.prilavex.vo.ProvinceDao;

import java.util.ArrayList;

/**
 * 修改地址
 *
 */
public class EditAddressActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private Resources res;
	private TextView tv_province, tv_city, tv_area; // 省 市 区
	private EditText et_detail_address; // 详细地址

	/**
	 * Backing lists for the three popups, created once in initData and refilled in place by the
	 * update methods; each popup builds a new adapter over the same list instance.
	 */
	private ArrayList<ProvinceDao> provinceList;
	private ArrayList<CityDao> cityList;
	private ArrayList<AreaDao> areaList;

	/**
	 * Current selection, seeded from the intent extras and overwritten by popup clicks; throughout
	 * this class a null, empty or "0" id counts as no selection.
	 */
	private String provinceID, cityID, areaID, address; // 默认id
	/**
	 * Recreated on every showPopupWindow call, so popupItemSelected always dismisses the most
	 * recently shown popup.
	 */
	private PopupWindow mPopupWindow; // 弹出选择窗口
	private LayoutInflater inflater;
	private UIHelper instance; // 实例Toast
	private LinearLayout ll_address; // popup位置

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_address);
		mContext = this;
		res = this.getResources();
		inflater = LayoutInflater.from(mContext);
		instance = UIHelper.getInstance(mContext);

		// initData must run first because initUI reads the ids it copies from the intent.
		initData();
		initUI();
	}

	/** 初始化列表数据 */
	private void initData() {
		provinceList = new ArrayList<ProvinceDao>();
		cityList = new ArrayList<CityDao>();
		areaList = new ArrayList<AreaDao>();

		Intent intent = getIntent();
		provinceID = intent.getStringExtra("province");
		cityID = intent.getStringExtra("city");
		areaID = intent.getStringExtra("area");
		address = intent.getStringExtra("address");

		// Provinces are always loaded, but cities only when a province id was given and areas only
		// when a city id was given, so a caller passing "0" starts with empty city and area lists.
		updateProvinceData();
		if (!TextUtils.isEmpty(provinceID) && !"0".equals(provinceID))
			updateCityData(provinceID);
		if (!TextUtils.isEmpty(cityID) && !"0".equals(cityID))
			updateAreaData(cityID);

	}

	/** 初始化UI */
	private void initUI() {
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		tv_province = (TextView) findViewById(R.id.tv_province);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_area = (TextView) findViewById(R.id.tv_area);
		et_detail_address = (EditText) findViewById(R.id.et_detail_address);

		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);
		tv_province.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_area.setOnClickListener(this);

		/** 初始化数据 省 市 区 */
		tv_province.setText(res.getString(R.string.choose_province));
		tv_city.setText(res.getString(R.string.choose_city));
		tv_area.setText(res.getString(R.string.choose_area));

		if (!TextUtils.isEmpty(provinceID) && !"0".equals(provinceID)) {// 显示传入省
			// 或
			// 默认省
			String provinceName = ProvinceController
					.queryNameByProvinecId(provinceID);
			if (provinceName != null) {
				tv_province.setText(provinceName);
			}
		}
		if (!TextUtils.isEmpty(cityID) && !"0".equals(provinceID)) {  // 显示传入城市  或 默认城市
			String cityName = CityController.queryCityByCityId(cityID);
			if (cityName != null)
				tv_city.setText(cityName);
		}
		if (!TextUtils.isEmpty(areaID) && !"0".equals(provinceID)) {
			String areaName = AreaController.queryAreaByAreaId(areaID);
			if (areaName != null)
				tv_area.setText(areaName);
		}

		// 设置默认的详细地址
		if (!TextUtils.isEmpty(address) && !"null".equals(address)) {
			et_detail_address.setText(address);
			// Places the cursor after the prefilled text.
			et_detail_address.setSelection(address.length());
		} else {
			et_detail_address.setText("");
		}
	}

	/**
	 * 更新省
	 */
	private void updateProvinceData() {
		// Reads the local table first; only when that is null or empty does it ask
		// DownloadDataUtil for provinces and query again once that call returns.
		ArrayList<ProvinceDao> pList = ProvinceController.queryAll();
		if (pList == null || pList.size() == 0) {
			DownloadDataUtil.getProvince(mContext);
			pList = ProvinceController.queryAll();
		}
		// Cleared and refilled rather than replaced, keeping the same list instance; if both
		// queries return null the list ends up empty.
		provinceList.clear();
		if (pList != null)
			provinceList.addAll(pList);

	}

	/**
	 * 更新市
	 * 
	 * @param province_id
	 */
	private void updateCityData(String province_id) {
		// Same local-first, download-then-requery pattern as provinces, keyed by the province id.
		ArrayList<CityDao> cList = CityController
				.queryByProvinceId(province_id);
		if (cList == null || cList.size() == 0) {
			DownloadDataUtil.getCity(mContext, province_id);
			cList = CityController.queryByProvinceId(province_id);
		}
		cityList.clear();
		if (cList != null)
			cityList.addAll(cList);
	}

	/**
	 * 更新区
	 * 
	 * @param city_id
	 */
	private void updateAreaData(String city_id) {
		// Same pattern again, keyed by the city id.
		ArrayList<AreaDao> aList = AreaController.queryByCityId(city_id);
		if (aList == null || aList.size() == 0) {
			DownloadDataUtil.getArea(mContext, city_id);
			aList = AreaController.queryByCityId(city_id);
		}
		areaList.clear();
		if (aList != null)
			areaList.addAll(aList);

	}

	/**
	 * 获取省列表布局
	 */
	@SuppressWarnings("deprecation")
	private View getProvinceLayout() {
		// Index of the current province, used to scroll the list to it; it stays -1 when nothing
		// matches, for example when provinceID is null.
		int position = -1;
		for (int i = 0; i < provinceList.size(); i++) {
			String province_id = provinceList.get(i).getProvince_id();
			if (province_id.equals(provinceID)) {
				position = i;
				break;
			}
		}
		// Arrow flips up while the list is open; the dismiss listener and popupItemSelected turn
		// it back down.
		tv_province.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_province = (ListView) layout.findViewById(R.id.lv_filter);
		ProvinceAdapter pAdapter = new ProvinceAdapter(provinceList, mContext);
		lv_province.setAdapter(pAdapter);
		if (position >= 0)
			lv_province.setSelection(position);
		pAdapter.notifyDataSetChanged();
		// Lets the click handler tell whether the pick changed: with the current province at index
		// 3, clicking 3 keeps city and area, while clicking 5 reloads cities and resets both ids
		// and labels.
		final int curPosition = position;
		lv_province.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int clickPosition, long arg3) {
				tv_province.setText(provinceList.get(clickPosition)
						.getProvince());
				provinceID = provinceList.get(clickPosition).getProvince_id();
				// When the preselected province was not found, curPosition is -1, so any click
				// counts as a change.
				if (clickPosition != curPosition) {
					updateCityData(provinceID);
					cityID = null;
					areaID = null;
					tv_city.setText(res.getString(R.string.choose_city));
					tv_area.setText(res.getString(R.string.choose_area));
				}
				// Closes the popup and restores all three down arrows.
				popupItemSelected();
			}
		});

		return layout;
	}

	/**
	 * 获取市列表布局
	 */
	@SuppressWarnings("deprecation")
	private View getCityLayout() {

		tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);

		// Index of the current city, or -1 when cityID matches nothing in the loaded list.
		int position = -1;
		for (int i = 0; i < cityList.size(); i++) {
			CityDao cityDao = cityList.get(i);
			if (cityDao.getCity_id().equals(cityID)) {
				position = i;
				break;
			}
		}
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_city = (ListView) layout.findViewById(R.id.lv_filter);
		CityAdapter cAdapter = new CityAdapter(cityList, mContext);
		lv_city.setAdapter(cAdapter);
		if (position >= 0)
			lv_city.setSelection(position);
		cAdapter.notifyDataSetChanged();
		final int curPosition = position;

		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				tv_city.setText(cityList.get(position).getCity());
				cityID = cityList.get(position).getCity_id();
				// A different city reloads the areas and clears only the area, since the province
				// is unaffected.
				if (curPosition != position) {
					updateAreaData(cityID);
					areaID = null;
					tv_area.setText(res.getString(R.string.choose_area));
				}
				popupItemSelected();
			}
		});

		return layout;
	}

	/**
	 * 获取区域列表布局
	 */
	@SuppressWarnings("deprecation")
	private View getAreaLayout() {

		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_up), null);
		int position = -1;
		for (int i = 0; i < areaList.size(); i++) {
			AreaDao areaDao = areaList.get(i);
			if (areaDao.getArea_id().equals(areaID)) {
				position = i;
				break;
			}
		}
		View layout = inflater.inflate(R.layout.popup_filter_layout, null);
		ListView lv_area = (ListView) layout.findViewById(R.id.lv_filter);
		AreaAdapter aAdapter = new AreaAdapter(areaList, mContext);
		lv_area.setAdapter(aAdapter);
		if (position >= 0)
			lv_area.setSelection(position);
		aAdapter.notifyDataSetChanged();

		// No reset is needed here because the area is the last level of the cascade.
		lv_area.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {

				tv_area.setText(areaList.get(position).getArea());
				areaID = areaList.get(position).getArea_id();

				popupItemSelected();
			}
		});

		return layout;
	}

	/**
	 * 弹出列表选择布局
	 * 
	 * @param id
	 *            被点击的省、城市或区域控件id
	 */
	@SuppressWarnings("deprecation")
	private void showPopupWindow(int id) {
		// The layout stays null when a city or area list is refused with a toast below.
		View layout = null;
		switch (id) {
		case R.id.tv_province: // 省份
			layout = getProvinceLayout();
			break;

		case R.id.tv_city: // 城市
			// The city list needs a chosen province and the area list needs a chosen city,
			// mirroring the checks in save.
			if (TextUtils.isEmpty(provinceID) || "0".equals(provinceID)) {
				instance.ToastUtil(res
						.getString(R.string.choose_province_first));
			} else {
				layout = getCityLayout();
			}
			break;

		case R.id.tv_area: // 区域
			if (TextUtils.isEmpty(cityID) || "0".equals(cityID)) {
				instance.ToastUtil(res.getString(R.string.choose_city_first));
			} else {
				layout = getAreaLayout();
			}
			break;

		default:
			break;
		}

		// Full screen width with a fixed height of 500 pixels.
		int screenwidth = ScreenUtils.getScreenWidth(mContext);
		int height = 500;
		mPopupWindow = new PopupWindow(layout, screenwidth, height, true);
		// The transparent background, together with the outside-touchable and focusable settings,
		// lets a tap outside close the popup and run the dismiss listener.
		mPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		// Resets all three arrows whichever list was open.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				tv_province.setCompoundDrawablesWithIntrinsicBounds(null, null,
						res.getDrawable(R.drawable.ic_down), null);
				tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
						res.getDrawable(R.drawable.ic_down), null);
				tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null,
						res.getDrawable(R.drawable.ic_down), null);
			}
		});
		// Anchored just below the address row.
		mPopupWindow.showAsDropDown(ll_address);

	}

	/** popup列表Item点击确认后恢复图标为向下方向 */
	@SuppressWarnings("deprecation")
	private void popupItemSelected() {
		mPopupWindow.dismiss();
		tv_province.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_area.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
		tv_city.setCompoundDrawablesWithIntrinsicBounds(null, null,
				res.getDrawable(R.drawable.ic_down), null);
	}

	/** 返回 */
	@Override
	public void onBackPressed() {
		// Back reports result code 1 with no data, which differs from RESULT_OK, so the caller can
		// tell it from a save.
		setResult(1);
		super.onBackPressed();
	}

	/** 提交省市区及详细地址 */
	private void save() {
		// Trimmed, so an address made only of spaces counts as empty.
		String address = et_detail_address.getText().toString().trim();

		// Checks run in order province, city, area, address; the first failure shows its toast and
		// the screen stays open.
		if (TextUtils.isEmpty(provinceID) || "0".equals(provinceID)) {//省id
			instance.ToastUtil(res.getString(R.string.choose_province_first));
		} else if (TextUtils.isEmpty(cityID) || "0".equals(cityID)) {//市id
			instance.ToastUtil(res.getString(R.string.choose_city_first));
		} else if (TextUtils.isEmpty(areaID) || "0".equals(areaID)) {//县区id
			instance.ToastUtil(res.getString(R.string.choose_area_first));
		} else if (TextUtils.isEmpty(address)) {
			instance.ToastUtil(res.getString(R.string.input_detail_address));
		} else {
			// Result extras use the same keys as the incoming intent, so the caller can pass them
			// straight back on the next edit.
			Intent data = new Intent();
			data.putExtra("province", provinceID);
			data.putExtra("city", cityID);
			data.putExtra("area", areaID);
			data.putExtra("address", address);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			// The back icon finishes without calling setResult, unlike the hardware back key.
			this.finish();
			break;
		case R.id.tv_save: // 保存地址
			save();
			break;
		case R.id.tv_province:// 省列表
			showPopupWindow(R.id.tv_province);
			break;
		case R.id.tv_city:// 市列表
			showPopupWindow(R.id.tv_city);
			break;
		case R.id.tv_area: // 区域列表
			showPopupWindow(R.id.tv_area);
			break;

		default:
			break;
		}
	}

}
