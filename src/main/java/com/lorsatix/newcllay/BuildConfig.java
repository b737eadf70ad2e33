package com.lorsatix.newcllay;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
