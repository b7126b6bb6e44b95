package br.com.welrenix.better.ultrafarma;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
