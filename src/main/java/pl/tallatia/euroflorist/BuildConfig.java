package pl.tallatia.euroflorist;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
