/*
 * Decodes an image file downsampled by a power of two so that both sides fit within MAX_SIDE
 * pixels.
 */
package com.prilavex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理：上传前按比例缩小照片
 */
public class PictureDispose {
	/** 缩小后宽、高都不超过这个像素数 */
	private static final int MAX_SIDE = 1024;

	/**
	 * 解码图片文件，采样率取2的幂，使宽高都不超过MAX_SIDE。
	 * Returns null when the file cannot be decoded.
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// E.g. 3000x2000: size 1 gives 3000, 2 gives 1500, 4 gives 750x500, so sampleSize ends at
		// 4.
		while (options.outWidth / sampleSize > MAX_SIDE
				|| options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
