/*
 * Shows a swipeable pager of images from the URLs passed in, with a position counter in the title.
 * onCreate reads the extras into urls, which the adapter and showIndex both depend on, so that
 * extra must be present. The pager opens at the given index, and each page change rewrites the
 * title.
 */
package com.prilavex.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.activitys.BaseActivity;
import com.prilavex.utils.ImageLoaderUtil;

import java.util.ArrayList;

/**
 * Pages through the pictures of the "image_urls" extra (absolute URLs), starting at "image_index";
 * the title shows the current position, e.g. "2/5".
 */
public class ImagePagerActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private ArrayList<String> urls;
	private TextView tv_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_pager);
		mContext = this;
		urls = getIntent().getStringArrayListExtra("image_urls");
		int index = getIntent().getIntExtra("image_index", 0);
		findViewById(R.id.iv_back).setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		ViewPager vp_image = (ViewPager) findViewById(R.id.vp_image);
		vp_image.setAdapter(new ImagePageAdapter());
		vp_image.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				showIndex(position);
			}
		});
		// The title is also set directly, so it is right even if no page change is reported for
		// the start page; index 1 with five URLs shows "2/5".
		vp_image.setCurrentItem(index);
		showIndex(index);
	}

	private void showIndex(int position) {
		// position is zero-based, hence the + 1.
		tv_title.setText(getString(R.string.image_pager_index, position + 1, urls.size()));
	}

	class ImagePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The page is inflated with attachToRoot false and added by hand, so the view itself
			// is returned as the key that isViewFromObject compares by identity.
			View view = LayoutInflater.from(mContext).inflate(R.layout.item_image_pager,
					container, false);
			ImageLoaderUtil.DisplayImage(urls.get(position),
					(ImageView) view.findViewById(R.id.iv_image), 0);
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The object is the view returned by instantiateItem, so removing it discards the
			// page.
			container.removeView((View) object);
		}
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
