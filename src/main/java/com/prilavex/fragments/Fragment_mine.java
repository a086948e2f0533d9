package com.prilavex.fragments;

import android.support.v4.app.Fragment;

public class Fragment_mine extends Fragment {
}
