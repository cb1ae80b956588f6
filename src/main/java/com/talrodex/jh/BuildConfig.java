package com.talrodex.jh;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
