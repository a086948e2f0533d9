/*
 * Shows every stored sport project as a four-column grid of round images and names, with two tabs
 * for coach and venue mode. The starting mode and a city id come from the launching Intent.
 * onCreate has to run initData before initUI and before changeType, because the grid needs both
 * the project list and the content layout. changeType restyles the tabs and rebuilds the grid, and
 * it runs again on each tab click. Tapping a project opens the coach list or the venue list for
 * it, passing along its project id and the city id.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.constants.Constants;
import com.prilavex.db.SportPrejctController;
import com.prilavex.utils.ImageLoaderUtil;
import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

/**
 * 更多运动项目
 */
public class MoreProjectActivity extends BaseActivity implements View.OnClickListener {

    private TextView tvTitle;
    private ArrayList<SprortProject> projectList;

    private RelativeLayout rl_reserve_coah;
    private RelativeLayout rl_reserve_venue;
    private View view_coach_under, view_venue_under;
    private TextView tv_reserve_coach, tv_reserve_venue;
    private ImageView iv_select_coach, iv_select_venue;
    /**
     * Any value other than "coach" counts as venue mode, including null when the Intent has no
     * "type" extra.
     */
    private String type; // coach教练 venue场馆

    private Resources res;

    private LinearLayout llContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more_project);

        res = getResources();
        initData();
        initUI();
        changeType();
    }

    private void initData() {

        // The list is loaded once here. Switching tabs rebuilds the grid from this same list
        // without querying again.
        projectList = SportPrejctController.queryAll();

        type = getIntent().getStringExtra("type");
        // city_id is never shown on this screen. It is only handed on to the list screen that a
        // project click opens.
        city_id = getIntent().getStringExtra("city_id");
    }

    private void initUI() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tv_title);

        rl_reserve_coah = (RelativeLayout) findViewById(R.id.rl_reserve_coah);
        rl_reserve_venue = (RelativeLayout) findViewById(R.id.rl_reserve_venue);
        tv_reserve_coach = (TextView) findViewById(R.id.tv_reserve_coach);
        tv_reserve_venue = (TextView) findViewById(R.id.tv_reserve_venue);
        iv_select_coach = (ImageView) findViewById(R.id.iv_select_coach);
        iv_select_venue = (ImageView) findViewById(R.id.iv_select_venue);
        view_coach_under = findViewById(R.id.view_coach_under);
        view_venue_under = findViewById(R.id.view_venue_under);
        rl_reserve_coah.setOnClickListener(this);
        rl_reserve_venue.setOnClickListener(this);

        llContent = (LinearLayout) findViewById(R.id.ll_content);
    }

    /**
     * The two branches set the tab text colours, the selection icons, the underline visibility and
     * the title in opposite ways, so only the active tab is highlighted.
     */
    private void changeType() {

        if ("coach".equals(type)) { // 教练
            tv_reserve_coach.setTextColor(res.getColor(R.color.app_main_color));
            tv_reserve_venue.setTextColor(res.getColor(R.color.a3_color));
            iv_select_coach.setImageResource(R.drawable.ic_reserve_selected);
            iv_select_venue.setImageResource(R.drawable.ic_reserve_default);
            view_coach_under.setVisibility(View.VISIBLE);
            view_venue_under.setVisibility(View.GONE);
            tvTitle.setText(res.getString(R.string.all_project_coach));
        } else { // 场馆
            tv_reserve_coach.setTextColor(res.getColor(R.color.a3_color));
            tv_reserve_venue.setTextColor(res.getColor(R.color.app_main_color));
            iv_select_coach.setImageResource(R.drawable.ic_reserve_default);
            iv_select_venue.setImageResource(R.drawable.ic_reserve_selected);
            view_coach_under.setVisibility(View.GONE);
            view_venue_under.setVisibility(View.VISIBLE);
            tvTitle.setText(res.getString(R.string.all_project_venue));
        }

        // 展示
        showGrid();
    }

    private void showGrid() {

        final int numbers = 4; // 展示个数

        // When the list is null or empty, the method returns without touching llContent.
        if (projectList != null && projectList.size() > 0) {

            // This is a ceiling division to get the row count. For example, 10 projects give 10 %
            // 4 = 2, so 10 / 4 + 1 = 3 rows, while 8 projects give exactly 2 rows.
            int grids =
                    projectList.size() % numbers == 0 ? projectList.size() / numbers : projectList.size() / numbers + 1;

            // The old rows are cleared first. Without this, each tab switch would add a second
            // copy of the grid below the first.
            llContent.removeAllViews();

            // 展示行
            for (int i = 0; i < grids; i++) {
                LinearLayout linearLayout = new LinearLayout(this);
                // Every cell in the row shares this one params object. The weight of 1.0 splits
                // the row's spare width evenly among the four cells.
                LinearLayout.LayoutParams parm =
                        new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                                android.view.ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                // 展示列
                for (int j = 0; j < numbers; j++) {
                    View item = LayoutInflater.from(this).inflate(R.layout.item_project_grid, null);
                    ImageView xiv_project = (ImageView) item.findViewById(R.id.xiv_project);
                    TextView tv_project = (TextView) item.findViewById(R.id.tv_project);
                    // The flat index is row × 4 + column. Cells past the end of the list stay
                    // blank and get no click listener, so the last row still has four columns.
                    // With 10 projects, row 2 column 2 gives index 10, which is blank.
                    if (i * numbers + j < projectList.size()) {

                        SprortProject bean = projectList.get(i * numbers + j);
                        // The image URL is Constants.HTTP_HOST with the project's image path
                        // appended.
                        ImageLoaderUtil.DisplayCircleImage(Constants.HTTP_HOST + bean.getProjectImg(), xiv_project, 0);
                        if ("coach".equals(type)) {
                            tv_project.setText(bean.getProjectName());
                        } else {
                            // In venue mode, the character 馆 is appended to the project name.
                            tv_project.setText(bean.getProjectName() + "馆");
                        }
                        tv_project.setTextColor(res.getColor(R.color.app_main_color));
                        item.setOnClickListener(new clickLisetener(bean));
                    } else {
                        xiv_project.setImageResource(0);
                        tv_project.setText("");
                    }
                    linearLayout.addView(item, parm);
                }
                llContent.addView(linearLayout);
                // 添加分割线
                View linear = new View(this);
                LinearLayout.LayoutParams lparm =
                        new LinearLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT, 4, 1.0f);
                linear.setBackgroundResource(R.color.editinfo_bg_color);
                llContent.addView(linear, lparm);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_back:
            finish();
            break;
        case R.id.rl_reserve_coah:
            type = "coach";
            changeType();
            break;
        case R.id.rl_reserve_venue:
            type = "venue";
            changeType();
            break;
        }
    }

    private String city_id;

    private class clickLisetener implements View.OnClickListener {

        SprortProject bean;

        public clickLisetener(SprortProject bean) {
            this.bean = bean;
        }

        @Override
        public void onClick(View v) {

            Intent intent = new Intent();

            intent.putExtra("projectId", bean.getProjectId());
            intent.putExtra("city_id", city_id);

            // The mode is read when the cell is clicked, not when it was built. Both agree because
            // every change of type goes through changeType, which rebuilds the grid.
            if ("coach".equals(type)) {
                intent.setClass(MoreProjectActivity.this, CoachListActivity.class);
            } else {
                intent.setClass(MoreProjectActivity.this, VenueListActivity.class);
            }
            startActivity(intent);
        }
    }
}
