/*
 * Shows a grid of venue photos whose relative paths arrive in the intent's "album" string-list
 * extra, and opens a full-screen pager on the tapped photo. onCreate must run initData before
 * initUI because the adapter reads photoList, which initData fills from the intent. Each cell
 * loads its image from Constants.HTTP_HOST plus the stored path. imageBrower rebuilds that same
 * prefixed list and hands it, with the tapped index, to ImagePagerActivity.
 */
package com.prilavex.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.constants.Constants;
import com.prilavex.picture.ImagePagerActivity;
import com.prilavex.utils.DensityUtils;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.utils.ScreenUtils;

import java.util.ArrayList;

public class VenuePhotoActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Holds paths without the host; the host is prepended each time an image is shown or handed to
	 * the pager.
	 */
	private ArrayList<String> photoList;
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_venue_photo);
		mContext = this;
		initData();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		GridView gv_photo = (GridView) findViewById(R.id.gv_photo);
		GridPhotoAdapter adapter = new GridPhotoAdapter();
		gv_photo.setAdapter(adapter);
	}

	private void initData() {
		ArrayList<String> alumList = getIntent()
				.getStringArrayListExtra("album");
		photoList = new ArrayList<String>();
		// Copies the extra into a list owned by this activity.
		photoList.addAll(alumList);
	}

	class GridPhotoAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			// Reports zero rows while photoList is unset.
			return photoList == null ? 0 : photoList.size();
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_venue_photo, null);
				int margin = DensityUtils.dp2px(mContext,
						R.dimen.venue_photo_margin);
				// Each cell is square, half the screen width less three margins; for example, a
				// 1080 px screen with a 10 px margin gives 540 - 30 = 510 px per side.
				int widthHeight = ScreenUtils.getScreenWidth(mContext) / 2
						- margin * 3;
				convertView.setLayoutParams(new AbsListView.LayoutParams(
						widthHeight, widthHeight));
				holder.iv_photo = (ImageView) convertView
						.findViewById(R.id.iv_photo);
				// The holder rides on the view's tag so that recycled cells skip the findViewById
				// lookup.
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String url = photoList.get(position);
			ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + url,
					holder.iv_photo, 0);
			// The listener is replaced on every bind, so a recycled cell opens the position it
			// currently shows rather than the one it was created for.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					imageBrower(position, photoList);
				}
			});
			return convertView;
		}
	}

	/**
	 * Builds full URLs the same way the grid does and passes position as "image_index", so the
	 * pager starts on the tapped photo.
	 */
	protected void imageBrower(int position, ArrayList<String> imageUrls) {
		ArrayList<String> urls = new ArrayList<String>();
		for (int i = 0; i < imageUrls.size(); i++) {
			urls.add(Constants.HTTP_HOST + imageUrls.get(i));
		}
		Intent intent = new Intent(mContext, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		mContext.startActivity(intent);
	}

	class ViewHolder {
		ImageView iv_photo;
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
