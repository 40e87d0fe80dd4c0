package vn.calridor.app.testsmslauncher;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
}
