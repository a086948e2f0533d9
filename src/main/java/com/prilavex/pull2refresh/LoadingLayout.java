package com.prilavex.pull2refresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilavex.R;

/**
 * 下拉刷新的头部。显示的高度由下拉的距离决定，内容贴底，拉到内容的全高才可松开刷新。
 */
class LoadingLayout extends FrameLayout implements ILoadingLayout {

	private View mContent;
	private ImageView mImage;
	private ProgressBar mProgress;
	private TextView mText;
	private TextView mTime;

	private CharSequence mPullLabel;
	private CharSequence mReleaseLabel;
	private CharSequence mRefreshingLabel;

	/** 当前露出的高度 */
	private int mVisibleHeight;

	public LoadingLayout(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.pull_refresh_header, this);
		mContent = findViewById(R.id.pull_header_content);
		mImage = (ImageView) findViewById(R.id.pull_header_image);
		mProgress = (ProgressBar) findViewById(R.id.pull_header_progress);
		mText = (TextView) findViewById(R.id.pull_header_text);
		mTime = (TextView) findViewById(R.id.pull_header_time);
		mPullLabel = context.getString(R.string.pull_header_pull);
		mReleaseLabel = context.getString(R.string.pull_header_release);
		mRefreshingLabel = context.getString(R.string.pull_header_refreshing);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(mVisibleHeight, MeasureSpec.EXACTLY));
	}

	/** 内容的全高：下拉超过它就可以松开刷新，刷新时头部停在这个高度 */
	int getContentHeight() {
		return mContent.getLayoutParams().height;
	}

	void setVisibleHeight(int height) {
		if (height != mVisibleHeight) {
			mVisibleHeight = height;
			requestLayout();
		}
	}

	void pullToRefresh() {
		mProgress.setVisibility(View.GONE);
		mImage.setVisibility(mImage.getDrawable() == null ? View.GONE : View.VISIBLE);
		mText.setText(mPullLabel);
	}

	void releaseToRefresh() {
		mText.setText(mReleaseLabel);
	}

	void refreshing() {
		mImage.setVisibility(View.GONE);
		mProgress.setVisibility(View.VISIBLE);
		mText.setText(mRefreshingLabel);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		mPullLabel = pullLabel;
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	@Override
	public void setLoadingDrawable(Drawable imageDrawable) {
		mImage.setImageDrawable(imageDrawable);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		mText.setTypeface(tf);
		mTime.setTypeface(tf);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		mTime.setText(label);
		mTime.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}
}
