package com.example.bradaza;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
