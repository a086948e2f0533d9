package com.prilavex.activitys;

public class NotificationDetailActivity extends BaseActivity {
}
