package com.prilavex.activitys;

public class CityLocationActivity extends BaseActivity {
}
