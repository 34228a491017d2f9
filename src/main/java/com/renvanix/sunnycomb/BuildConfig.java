package com.renvanix.sunnycomb;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
