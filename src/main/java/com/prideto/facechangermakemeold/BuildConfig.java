package com.prideto.facechangermakemeold;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
