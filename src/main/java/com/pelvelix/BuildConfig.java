package com.pelvelix;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
