package com.example.indoornavixxyxy;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
