package com.jalnoren.engine;

/**
 * Stand-in for the game engine's native side of the SDK plugin wrappers (UserWrapper, IAPWrapper,
 * AdsWrapper, SocialWrapper in com.elravik.framework): the engine is not in the tree and is not
 * rebuilt. Each result goes to the listener that whoever plays the engine's part registers.
 */
public class PluginCallbacks {

    public interface Listener {
        void onResult(String callback, String className, int code, String msg);
    }

    private static volatile Listener listener;

    public static void register(Listener l) {
        listener = l;
    }

    public static void onResult(String callback, String className, int code, String msg) {
        Listener l = listener;
        if (l != null) {
            l.onResult(callback, className, code, msg);
        }
    }
}
