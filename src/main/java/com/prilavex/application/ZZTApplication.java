/*
 * Runs app-wide setup once per process. onCreate sets the static instance, then prepares
 * preferences, the database and the storage folders. It copies the face images into those folders,
 * sets up image loading and the shared location client, and finally starts the service that
 * downloads region data.
 */
package com.prilavex.application;

import android.app.Application;
import android.content.Intent;

import com.baidu.location.LocationClient;
import com.prilavex.db.DBHelper;
import com.prilavex.services.CityService;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.PathInfo;
import com.prilavex.utils.SharedPreUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 应用入口：初始化偏好设置、数据库、外部存储目录、表情图、图片加载与定位，并启动地区数据下载服务。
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
		// getInstance returns null until this line has run.
		instance = this;
		SharedPreUtils.init(this);
		DBHelper.init(this);
		// 语音、图片等下载目录（帖子的语音存到 ZZT/Voice/）
		PathInfo.createAllPath();
		copyFaces();
		ImageLoaderUtil.init(this);
		mLocationClient = new LocationClient(getApplicationContext());
		// 省、市、区数据只由这里启动下载
		startService(new Intent(this, CityService.class));
	}

	/**
	 * 表情图随应用打包在 assets/face/ 下（表情表里的文件名），帖子界面从外部存储的 ZZT/Face/ 读取：
	 * 那里还没有的图复制过去
	 */
	private void copyFaces() {
		File dir = new File(PathInfo.SDPATH + PathInfo.getWholeFacePath());
		dir.mkdirs();
		byte[] buffer = new byte[4096];
		try {
			for (String name : getAssets().list("face")) {
				File file = new File(dir, name);
				// A face already on storage is never overwritten, so a changed asset with the same
				// name is not copied again.
				if (file.exists()) {
					continue;
				}
				InputStream in = getAssets().open("face/" + name);
				OutputStream out = null;
				boolean done = false;
				try {
					out = new FileOutputStream(file);
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					done = true;
				} finally {
					in.close();
					if (out != null) {
						out.close();
					}
					// A half-written file is removed so that the exists check retries it on the
					// next launch.
					if (!done) {
						file.delete();
					}
				}
			}
		} catch (IOException e) {
			// An IOException stops the remaining copies; they are retried at the next start.
			e.printStackTrace();
		}
	}
}
