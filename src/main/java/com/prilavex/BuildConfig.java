package com.prilavex;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
