package com.valnefen.dashixiong.activity;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
