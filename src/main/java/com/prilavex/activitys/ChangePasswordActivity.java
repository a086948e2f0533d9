package com.prilavex.activitys;

public class ChangePasswordActivity extends BaseActivity {
}
