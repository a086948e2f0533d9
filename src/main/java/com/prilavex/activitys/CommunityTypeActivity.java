package com.prilavex.activitys;

public class CommunityTypeActivity extends BaseActivity {

	public String classID() {
		return getIntent().getStringExtra("id");
	}

	public String typeName() {
		return getIntent().getStringExtra("name");
	}
}
