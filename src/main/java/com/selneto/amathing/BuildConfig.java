package com.selneto.amathing;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
