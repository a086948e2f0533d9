/*
 * Shows one banner image and opens its link in ActivityWebActivity when tapped. The item can be
 * set through setimgID before or after the view exists: onCreateView draws whatever item is
 * stored, and setimgID redraws at once if the view is already built. An empty imgsrc means the
 * image comes from the item's bitmap; otherwise it is loaded from the server host followed by
 * imgsrc.
 */
package com.prilavex.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prilavex.R;
import com.prilavex.activitys.ActivityWebActivity;
import com.prilavex.beans.BannerBean;
import com.prilavex.constants.Constants;
import com.prilavex.utils.ImageLoaderUtil;

/**
 * 轮播广告中的一页
 */
public class Fragment_banner extends Fragment {

    private BannerBean item;
    private ImageView mImageView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.viewpager_item, null);
        mImageView = (ImageView) layout.findViewById(R.id.iv_banner);
        if (item != null) {
            if (TextUtils.isEmpty(item.imgsrc)) {
                System.out.println("广告非ImageLoader");
                mImageView.setImageBitmap(item.getImgbm());
            } else {
                System.out.println("广告onCreateView");
                ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + item.imgsrc, mImageView, 0);
            }
        }
            // The listener reads item only when tapped, so a later setimgID changes the target,
            // and an empty or missing link does nothing.
            mImageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String linkhref = item != null ? item.getLinkhref() : null;
                    if (!TextUtils.isEmpty(linkhref)) {
                        Intent intent = new Intent(getActivity(), ActivityWebActivity.class);
                        intent.putExtra("url", linkhref);
                        startActivity(intent);
                    }
                }
            });
        return layout;
    }

    /**
     * Once the view exists, item must be non-null, because its imgsrc is read here.
     */
    public void setimgID(BannerBean item) {
        this.item = item;
        if (mImageView != null) {
            if (TextUtils.isEmpty(item.imgsrc)) {
                mImageView.setImageBitmap(item.getImgbm());
            } else {
                System.out.println("广告setimgID");
                ImageLoaderUtil.DisplayImage(Constants.HTTP_HOST + item.imgsrc, mImageView, 0);
            }
        }
    }
}
