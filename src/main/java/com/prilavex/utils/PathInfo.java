/*
 * Builds the app's storage folder paths as strings relative to one root folder, and creates those
 * folders on external storage. Each getter rebuilds its path from the public, non-final name
 * fields on every call, so reassigning a field changes every path built afterwards. SDPATH is the
 * exception: it is fixed once, when the class loads. A full location is SDPATH plus a getter's
 * result, which is how createAllPath and PostTextUtil build theirs.
 */
package com.prilavex.utils;

import android.os.Environment;

import java.io.File;

public final class PathInfo {
	public static String ZZTSDCardPath = "ZZT";
	public static String FileSubPath = "File";
	public static String NBSVoicePath = "Voice";
	public static String ThumbSubPath = "Thumb";
	public static String ImageSubPath = "Image"; 
	public static String LogSubPath = "Log";
	public static String HeadSubPath ="Head";
	public static String FacePath ="Face";
	public static String TempPath = "Temp";
	/**
	 * Ends with the platform separator, so a relative path from any getter can be appended
	 * directly.
	 */
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + File.separator;

	public static String getRootPath() {
		return ZZTSDCardPath + "/";
	}

	public static String getWholeFileSubPath() {
		return getRootPath() + FileSubPath + "/";
	}

	public static String getWholeThumbSubPath() {
		return getRootPath() + ThumbSubPath + "/";
	}

	public static String getWholeImageSubPath() {
		return getRootPath() + ImageSubPath + "/";
	}

	/**
	 * Nested inside the image folder rather than the root, so with the default names this returns
	 * "ZZT/Image/Head/".
	 */
	public static String getWholeHeadSubPath() {
		return getWholeImageSubPath() + HeadSubPath + "/";
	}

    public static String getWholeFacePath() {
        return getRootPath() + FacePath + "/";
    }

	public static String getVoicePath() {
		return getRootPath() + NBSVoicePath + "/";
	}

	public static String getNBSTempPath() {
		return getRootPath() + TempPath + "/";
	}

	public static String getLogPath() {
		return getRootPath() + LogSubPath + "/";
	}

	/**
	 * 创建下载路径
	 */
	public static void createAllPath() {
		// The folders are made on a background thread, so they may not exist yet when this method
		// returns. The mkdirs results are ignored, so a folder that can't be made fails silently.
		new Thread(new Runnable() {

			@Override
			public void run() {
				File filepath = new File(SDPATH + PathInfo.getVoicePath());
				if (!filepath.exists()) {
					filepath.mkdirs();
				}
				File file = new File(SDPATH + PathInfo.getWholeFileSubPath());
				if (!file.exists()) {
					file.mkdirs();
				}
				File tempfile = new File(SDPATH + PathInfo.getWholeImageSubPath());
				if (!tempfile.exists()) {
					tempfile.mkdirs();
				}
				File headfile = new File(SDPATH + PathInfo.getWholeHeadSubPath());
				if (!headfile.exists()) {
					headfile.mkdirs();
				}
                File facefile = new File(SDPATH + PathInfo.getWholeFacePath());
                if (!facefile.exists()) {
                    facefile.mkdirs();
                }

				File datefile = new File(SDPATH + PathInfo.getLogPath());
				if (!datefile.exists()) {
					datefile.mkdirs();
				}

				File thumbfile = new File(SDPATH + PathInfo.getWholeThumbSubPath());
				if (!thumbfile.exists()) {
					thumbfile.mkdirs();
				}

				File temp = new File(SDPATH + PathInfo.getNBSTempPath());
				if (!temp.exists()) {
					temp.mkdirs();
				}
			}
		}).start();
	}

}
