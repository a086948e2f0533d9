package com.prilavex.picture;

import com.prilavex.activitys.BaseActivity;

public class ImagePagerActivity extends BaseActivity {
}
