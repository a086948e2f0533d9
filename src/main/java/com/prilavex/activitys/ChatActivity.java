package com.prilavex.activitys;

public class ChatActivity extends BaseActivity {
}
