/*
 * Draws the image as ImageView would, but into an offscreen bitmap, then paints only a circle of
 * that bitmap onto the real canvas. The circle is centred in the padded content area. The bitmap,
 * its canvas and the paint's shader persist across draws and are rebuilt together when the view
 * size changes.
 */
package com.prilavex.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形ImageView：图片按ImageView原有方式绘制后，只显示内容区中央的圆
 */
public class XCRoundImageView extends ImageView {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 离屏绘制ImageView原图的位图，尺寸变化时重建 */
	private Bitmap mBitmap;
	private Canvas mCanvas;

	public XCRoundImageView(Context context) {
		super(context);
	}

	public XCRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// With no drawable or a zero size nothing is drawn, and Bitmap.createBitmap is never given
		// a zero dimension.
		if (getDrawable() == null || width == 0 || height == 0) {
			return;
		}
		if (mBitmap == null || mBitmap.getWidth() != width || mBitmap.getHeight() != height) {
			mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			mCanvas = new Canvas(mBitmap);
			// The shader samples mBitmap in view coordinates, so the circle shows the pixels that
			// lie at the same spot.
			mPaint.setShader(new BitmapShader(mBitmap, Shader.TileMode.CLAMP,
					Shader.TileMode.CLAMP));
		}
		// Clearing first stops the previous frame showing through transparent parts of the image.
		mBitmap.eraseColor(Color.TRANSPARENT);
		super.onDraw(mCanvas);

		int left = getPaddingLeft();
		int top = getPaddingTop();
		int contentWidth = width - left - getPaddingRight();
		int contentHeight = height - top - getPaddingBottom();
		// Example: a 100×80 view with 10 px padding on each side gives 80×60 content, radius 30,
		// centred at (50, 40).
		float radius = Math.min(contentWidth, contentHeight) / 2f;
		canvas.drawCircle(left + contentWidth / 2f, top + contentHeight / 2f, radius, mPaint);
	}
}
