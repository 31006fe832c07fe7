// Stand-in for React Native (the host app): makes the maps that native code sends to JS.
package com.facebook.react.bridge;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public class Arguments {
    /** The map prints as the JSON that JS would receive. */
    public static WritableMap createMap() {
        // Strings only here. React Native's map also takes numbers.
        return new WritableMap() {
            private final Map<String, Object> values = new LinkedHashMap<>();

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }

            @Override
            public String toString() {
                return new JSONObject(values).toString();
            }
        };
    }
}
