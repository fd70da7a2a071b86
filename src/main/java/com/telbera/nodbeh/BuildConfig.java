package com.telbera.nodbeh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
