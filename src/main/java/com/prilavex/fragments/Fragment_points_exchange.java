/*
 * Shows a static placeholder page: it inflates a shared static-page layout and fills its one text
 * view with a fixed notice, centred horizontally and pushed down by top padding.
 */
package com.prilavex.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilavex.R;

@SuppressLint("ValidFragment")
public class Fragment_points_exchange extends Fragment {

    private View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_static_page, null);

        initUI();

        return rootView;
    }

    private void initUI() {
        TextView tv_content = (TextView) rootView.findViewById(R.id.tv_content);
        tv_content.setText("积分商城即将上线");
        tv_content.setGravity(Gravity.CENTER_HORIZONTAL);
        // The padding is in raw pixels, so the gap changes with screen density, while
        // setTextSize(16) is in sp.
        tv_content.setPadding(0, 150, 0, 0);
        tv_content.setTextSize(16);
    }
}
