package com.parse;

/**
 * Test helper: Robolectric makes a new Application (and so a new Parse.initialize) per test, while
 * Parse keeps its state in statics; this clears it between tests.
 */
public final class ParseTestReset {
    private ParseTestReset() {
    }

    public static void reset() {
        if (Parse.isInitialized()) {
            Parse.destroy();
        }
    }
}
