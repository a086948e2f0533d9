package com.prilavex.activitys;

public class OrderPayActivity extends BaseActivity {
}
