package com.dravoto.devweather;

public final class BuildConfig {
    public static final boolean DEBUG = true;
}
