/*
 * Lets the user pick a city. initData gathers the cities of every province from the local database
 * into one list, and initUI shows that list with the current city above it. A tap returns the
 * chosen city's name to the caller and closes the screen.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.adapter.CityAdapter;
import com.prilavex.db.CityController;
import com.prilavex.db.ProvinceController;
import com.prilavex.vo.CityDao;
import com.prilavex.vo.ProvinceDao;

import java.util.ArrayList;

/**
 * 选择城市：显示当前城市（extra "city"）和本地数据库里的城市，点一个城市以结果码 2 带着
 * "city" 返回
 */
public class CityLocationActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<CityDao> cityList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_city_location);
		initData();
		initUI();
	}

	private void initData() {
		// 各省的市，按省存入的顺序
		cityList = new ArrayList<CityDao>();
		for (ProvinceDao province : ProvinceController.queryAll()) {
			cityList.addAll(CityController.queryByProvinceId(province.getProvince_id()));
		}
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_city)).setText(getIntent().getStringExtra("city"));
		ListView lv_city = (ListView) findViewById(R.id.lv_city);
		// The adapter and the click handler share cityList, so a clicked position maps straight to
		// the city shown in that row.
		lv_city.setAdapter(new CityAdapter(cityList, this));
		lv_city.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("city", cityList.get(position).getCity());
				// The caller has to match result code 2, not RESULT_OK. Leaving with the back
				// button sets no result, so the caller then gets RESULT_CANCELED with no data.
				setResult(2, data);
				finish();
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
}
