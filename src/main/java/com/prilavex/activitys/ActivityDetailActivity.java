/*
 * Shows a course offer fetched by its id and lets the user sign up while it is running. initData
 * posts the id, and the reply fills the stored title, price, dates and link. It also renders the
 * HTML description with images loaded in the background, and sets the apply button's text, colour
 * and enabled state from the current time. Apply passes the stored values on to the order confirm
 * screen, or opens login when no user id is saved.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.utils.HttpClientUtil;
import com.prilavex.utils.SharedPreUtils;
import com.prilavex.utils.UIHelper;

import java.util.Date;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 课程优惠活动详情
 * 
 */
public class ActivityDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private Resources res;
	private TextView tv_info;
	/**
	 * Offer id from the launching intent's "id" extra; it is sent to the server and forwarded to
	 * the confirm screen.
	 */
	private String aid;
	private String uid;
	private String price;
	private TextView tv_apply_price;
	private TextView tv_apply;
	private TextView tv_detail;
	private String href;
	private String title;
	/**
	 * Server times as seconds strings; initData turns them into milliseconds, and the confirm
	 * screen gets them unchanged.
	 */
	private String startdate;
	private String enddate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		mContext = this;
		res = getResources();
		Intent intent = getIntent();
		aid = intent.getStringExtra("id");
		uid = SharedPreUtils.getString("uid");
		// initUI must run first because the response handler writes into the view fields it
		// assigns.
		initUI();
		initData();
	}

	private void initUI() {
		tv_info = (TextView) findViewById(R.id.tv_info);
		tv_apply_price = (TextView) findViewById(R.id.tv_apply_price);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_detail = (TextView) findViewById(R.id.tv_detail);

		tv_apply.setOnClickListener(this);
		tv_detail.setOnClickListener(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
	}

	private void initData() {
		String url = Constants.HTTP_HOST + Constants.HTTP_ACTIVITY_DETAIL;
		RequestParams params = new RequestParams();
		params.put("device", "android");
		params.put("aid", aid);
		HttpClientUtil.getInstance(mContext).post(mContext, url, params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						String string = new String(responseBody);
						try {
							JSONObject jsonresult = new JSONObject(string);
							if (jsonresult != null) {
								if (jsonresult.getString("code").equals("0")) {
									JSONObject json = jsonresult
											.optJSONObject("result");
									String info = json.optString("info");
									title = json.optString("title");
									price = json.optString("price");
									startdate = json.optString("startdate");
									enddate = json.optString("enddate");

									href = json.optString("href");
									tv_info.setText(Html.fromHtml(info,
											new URLImageParser(tv_info), null));
									// An empty, "null" or "0.00" price hides both the fee label
									// and the apply button; the date logic below still runs, but
									// the button stays hidden.
									if (TextUtils.isEmpty(price) || "null".equals(price)
											|| "0.00".equals(price)) {
										tv_apply_price.setVisibility(View.GONE);
										tv_apply.setVisibility(View.GONE);
									} else {
										tv_apply_price.setText("报名费： ￥"
												+ price);
										tv_apply_price
												.setVisibility(View.VISIBLE);
										tv_apply.setVisibility(View.VISIBLE);
									}
									if (TextUtils.isEmpty(href)
											|| "null".equals(href)) {
										tv_detail.setVisibility(View.GONE);
									} else {
										tv_detail.setVisibility(View.VISIBLE);
									}

									// Appending "000" turns seconds into milliseconds, so
									// "1500000000" becomes 1500000000000, and an empty date gives
									// "000", which is 0.
									Date date = new Date();
									long now = date.getTime();
									long start = Long.parseLong(startdate+"000");
									long end = Long.parseLong(enddate+"000");
									// Before start the button reads not started and is disabled,
									// after end it reads finished and is disabled, and from start
									// to end inclusive it is enabled.
									if (start > now) {
										tv_apply.setText(res
												.getString(R.string.str_no_start));
										tv_apply.setBackgroundResource(R.drawable.shape_gray);
										tv_apply.setEnabled(false);
									} else if (now > end) {
										tv_apply.setText(res
												.getString(R.string.str_has_finish));
										tv_apply.setBackgroundResource(R.drawable.shape_gray);
										tv_apply.setEnabled(false);
									} else {
										tv_apply.setText(res
												.getString(R.string.str_attend_now));
										tv_apply.setBackgroundResource(R.drawable.shape_brown);
										tv_apply.setEnabled(true);
									}

								} else {
									UIHelper.getInstance(mContext).ToastUtil(
											jsonresult.getString("message"));
								}
							}
						} catch (NumberFormatException e) {
							// A non-numeric date ends here; the description and price set above
							// stay, and the apply button keeps its layout text and state.
							Log.e("exception------>", e.toString());
						} catch (JSONException e) {
							if (e != null) {
								Log.e("exception------>", e.toString());
								UIHelper.getInstance(mContext).ToastUtil(
										e.toString());
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
							Throwable error) {
					}
				});
	}

	/**
	 * Placeholder handed to Html for each image; it draws nothing until the loader sets bitmap,
	 * then draws it at the top-left.
	 */
	public class URLDrawable extends BitmapDrawable {
		protected Bitmap bitmap;

		@Override
		public void draw(Canvas canvas) {
			if (bitmap != null) {
				canvas.drawBitmap(bitmap, 0, 0, getPaint());
			}
		}
	}

	/**
	 * Html.fromHtml calls getDrawable once per img tag; each source is loaded asynchronously as a
	 * path under HTTP_HOST.
	 */
	public class URLImageParser implements Html.ImageGetter {
		TextView mTextView;

		public URLImageParser(TextView t) {
			mTextView = t;
		}

		public Drawable getDrawable(String source) {
			final URLDrawable urlDrawable = new URLDrawable();
			ImageLoader.getInstance().loadImage(
					Constants.HTTP_HOST + source,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							urlDrawable.bitmap = loadedImage;
							// Bounds take the image's pixel size, and setting the same text again
							// makes the TextView lay out anew so the line grows to fit.
							urlDrawable.setBounds(0, 0,
									loadedImage.getWidth(),
									loadedImage.getHeight());
							mTextView.invalidate();
							mTextView.setText(mTextView.getText());
						}
					});
			return urlDrawable;
		}
	}

	/**
	 * Scales to exactly the given size, ignoring aspect ratio: 200x100 to 100x100 uses factors 0.5
	 * and 1.0, with filtering on.
	 */
	public Bitmap zoomImage(Bitmap bgimage, int newWidth, int newHeight) {

		// 获取这个图片的宽和高
		int width = bgimage.getWidth();
		int height = bgimage.getHeight();

		// 创建操作图片用的matrix对象
		Matrix matrix = new Matrix();

		// 计算宽高缩放率
		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		// 缩放图片动作
		matrix.postScale(scaleWidth, scaleHeight);

		return Bitmap.createBitmap(bgimage, 0, 0, width, height,
				matrix, true);
	}

	/**
	 * 去报名
	 * 
	 */

	private void apply() {
		// Read again at tap time so a login done after this screen opened is picked up.
		uid = SharedPreUtils.getString("uid");
		if (TextUtils.isEmpty(uid)) {
			// 去登录
			startActivity(new Intent(mContext, LoginActivity.class));
		} else {
			// With no price nothing happens; otherwise the confirm screen gets the price, id,
			// title and both raw date strings.
			if (TextUtils.isEmpty(price) || "null".equals(price)) {

			} else {
				// 跳转到确认页面
				Intent intent = new Intent();
				intent.putExtra("price", price);
				intent.putExtra("aid", aid);
				intent.putExtra("activityName", title);
				intent.putExtra("startdate", startdate);
				intent.putExtra("enddate", enddate);
				intent.setClass(mContext, ActivityOrderConfirmActivity.class);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.tv_apply:
			// 去报名并支付
			apply();
			break;
		case R.id.tv_detail:
			if (TextUtils.isEmpty(href) || "null".equals(href)) {

			} else {
				Intent intent_web = new Intent(this, ActivityWebActivity.class);
				intent_web.putExtra("url", href);
				startActivity(intent_web);
			}
			break;

		default:
			break;
		}
	}
}
