package com.sollario.parent;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
