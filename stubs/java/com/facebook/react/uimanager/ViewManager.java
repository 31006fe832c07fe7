// Stand-in for React Native (the host app): creates the native views of one JS component.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {
    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The events that the views send to JS, by name. */
    public Map<String, Object> getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
