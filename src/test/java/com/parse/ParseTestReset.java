package com.parse;

import org.json.JSONException;
import org.json.JSONObject;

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

    /** A file as the server describes it, by its name and URL. */
    public static ParseFile file(String name, String url) throws JSONException {
        return (ParseFile) ParseDecoder.get().decode(new JSONObject().put("__type", "File").put("name", name).put("url", url));
    }
}
