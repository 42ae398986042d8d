package com.telletro.apps.flightflash;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
