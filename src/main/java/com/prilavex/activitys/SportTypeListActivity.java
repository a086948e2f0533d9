/*
 * Lets the user pick a sport project from the local database. onCreate loads the projects into
 * projectList, ProjectAdapter shows each one's name, and a tap returns that project's id with
 * RESULT_OK and closes the screen.
 */
package com.prilavex.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilavex.R;
import com.prilavex.comm.MyBaseAdapter;
import com.prilavex.db.SportPrejctController;
import com.prilavex.vo.SprortProject;

import java.util.ArrayList;

/**
 * 选择运动项目：本地数据库里的项目，点一个以 RESULT_OK 带着服务器项目 id（extra "project"）返回
 */
public class SportTypeListActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<SprortProject> projectList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sport_type_list);
		projectList = SportPrejctController.queryAll();
		initUI();
	}

	private void initUI() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		ListView lv_projects = (ListView) findViewById(R.id.lv_projects);
		lv_projects.setAdapter(new ProjectAdapter());
		lv_projects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				// Returns the project id, not the name shown in the row. Leaving with the back
				// button sets no result, so the caller gets RESULT_CANCELED with no data.
				data.putExtra("project", projectList.get(position).getProjectId());
				setResult(RESULT_OK, data);
				finish();
			}
		});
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

	class ProjectAdapter extends MyBaseAdapter {

		@Override
		public int getCount() {
			return projectList.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getView casts the row straight to a TextView, so the item_project layout's root has
			// to be a TextView.
			if (convertView == null) {
				convertView = LayoutInflater.from(SportTypeListActivity.this).inflate(
						R.layout.item_project, parent, false);
			}
			((TextView) convertView).setText(projectList.get(position).getProjectName());
			return convertView;
		}
	}
}
