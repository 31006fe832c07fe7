// Stand-in for React Native (the host app): a map that native code fills and sends to JS.
package com.facebook.react.bridge;

public interface WritableMap {
    void putString(String key, String value);
}
