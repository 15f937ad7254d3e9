package ns.bet.online;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
