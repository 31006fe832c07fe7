package com.briterio;

import com.briterio.io.CvFileUtils;
import com.ellalix.MCDViewManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.List;

/**
 * Registers this app's native side with React Native: the CvFileUtils module, and RCTMCDView both
 * as a view and as the module that its @ReactMethods are called on.
 */
public class CvPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // This is a second MCDViewManager, separate from the one createViewManagers returns. It is
        // the one JS calls @ReactMethods on, as module RCTMCDView.
        return Arrays.<NativeModule>asList(new CvFileUtils(reactContext), new MCDViewManager());
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Arrays.<ViewManager>asList(new MCDViewManager());
    }
}
