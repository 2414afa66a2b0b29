package com.jalnoren.engine;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the game engine (not in the tree, not rebuilt): it receives the callbacks the app
 * sends to the game and keeps them, in order, for whoever plays the engine's part.
 */
public class GameEngine {

    private static final List<String> received = new ArrayList<>();

    public static synchronized void onPlatformCallback(String message) {
        received.add(message);
    }

    public static synchronized List<String> received() {
        return new ArrayList<>(received);
    }
}
