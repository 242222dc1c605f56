package com.veltevia;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
