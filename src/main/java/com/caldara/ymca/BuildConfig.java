package com.caldara.ymca;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
