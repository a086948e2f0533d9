/*
 * Wraps the Universal Image Loader singleton. init installs a configuration whose default options
 * come from getBuilder(0). Each Display method builds fresh options from getBuilder with a
 * placeholder resource; the circle and rounded variants also add a displayer that reshapes the
 * loaded bitmap. Every option set caches images in memory and on disk.
 */
package com.prilavex.utils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * 图片加载工具类（Universal Image Loader）。init must run once, from the Application, before any
 * Display call.
 */
public class ImageLoaderUtil {

	/**
	 * 初始化ImageLoader，图片缓存在内存和磁盘中
	 */
	public static void init(Context context) {
		// Default options with id 0 mean requests made without their own options show no
		// placeholder at all.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.defaultDisplayImageOptions(getBuilder(0).build())
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * 显示图片
	 * @param defaultResId 加载中、地址为空或失败时显示的图片，0表示不显示
	 */
	public static void DisplayImage(String url, ImageView imageView, int defaultResId) {
		ImageLoader.getInstance().displayImage(url, imageView, getBuilder(defaultResId).build());
	}

	/**
	 * 显示圆形图片
	 */
	public static void DisplayCircleImage(String url, ImageView imageView, int defaultResId) {
		// Options are built per call, so one image view's shape settings never carry over to
		// another call.
		DisplayImageOptions options = getBuilder(defaultResId)
				.displayer(new CircleBitmapDisplayer())
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * 显示圆角图片
	 * @param cornerRadius 圆角半径（像素）
	 * @param defaultResId 默认图片，0表示不显示
	 */
	public static void DisplayRoundImage(String url, ImageView imageView, int cornerRadius,
			int defaultResId) {
		DisplayImageOptions options = getBuilder(defaultResId)
				.displayer(new RoundedBitmapDisplayer(cornerRadius))
				.build();
		ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * UIL shows no image where the resource id is 0.
	 */
	private static DisplayImageOptions.Builder getBuilder(int defaultResId) {
		// The same id covers the loading, empty-URI and failure states, so the view shows one
		// fallback image in all three cases.
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultResId)
				.showImageForEmptyUri(defaultResId)
				.showImageOnFail(defaultResId)
				.cacheInMemory(true)
				.cacheOnDisk(true);
	}
}
