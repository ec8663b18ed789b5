package com.solvero.flashalerts;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
