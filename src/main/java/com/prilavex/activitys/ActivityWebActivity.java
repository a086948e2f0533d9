package com.prilavex.activitys;

public class ActivityWebActivity extends BaseActivity {
}
