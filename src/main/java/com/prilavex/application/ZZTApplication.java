package com.prilavex.application;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.prilavex.db.DBHelper;
import com.prilavex.services.CityService;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.SharedPreUtils;

/**
 * 应用入口：初始化偏好设置、数据库、图片加载与定位，并启动地区数据下载服务。
 */
public class ZZTApplication extends Application {

	private static ZZTApplication instance;

	/** 全应用共用的定位客户端，首页与地图页在其上注册各自的监听。 */
	public static LocationClient mLocationClient;

	public static ZZTApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		SharedPreUtils.init(this);
		DBHelper.init(this);
		ImageLoaderUtil.init(this);
		mLocationClient = new LocationClient(getApplicationContext());
		// 省、市、区数据只由这里启动下载
		startService(new Intent(this, CityService.class));
	}
}
