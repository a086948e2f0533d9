package com.prilavex.activitys;

public class SportTypeListActivity extends BaseActivity {
}
