package com.prilavex.activitys;

public class FeedbackActivity extends BaseActivity {
}
