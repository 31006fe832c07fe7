/*
 * Registers MCDView with React Native under the name RCTMCDView and exposes its operations as
 * bridge methods. The static field v holds the most recently created view, and each @ReactMethod
 * checks it for null before forwarding. Methods taking a Promise resolve it with the view's string
 * result, or with "" when there is no view. The two event names in the bubbling map match those
 * MCDView sends through RCTEventEmitter.
 */
package com.ellalix;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

import java.util.Map;

public class MCDViewManager extends SimpleViewManager<MCDView> {

    /**
     * Component name the JavaScript side uses to look up this native view.
     */
    public static final String REACT_CLASS = "RCTMCDView";
    /**
     * Only one view is reachable: each new instance replaces it, so bridge calls go to the latest
     * view created.
     */
    public static MCDView v;

    @Override
    public MCDView createViewInstance(ThemedReactContext context) {
        // Overwrites v, so any earlier view stops receiving bridge calls.
        v = new MCDView(context);
        return v;
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants(){
        return MapBuilder.builder()
                .put("onCallbackEvent",
                        MapBuilder.of( "phasedRegistrationNames", MapBuilder.of("bubbled", "onCallbackEvent")))
                .put("onViewCreation",
                    MapBuilder.of("phasedRegistrationNames", MapBuilder.of("bubbled", "onViewCreation")))
                .build();
    }


    @ReactMethod
    public void CloseModel(String _oPath) {
        if (v != null)
            v.closeModel(_oPath);
    }

    @ReactMethod
    public void OpenModel(String _oPath) {
        if (v != null) {
            v.openModel(_oPath);
        }
    }

    @ReactMethod
    public void GoHome(boolean bIsResetRotation) {
        if (v != null) {
            v.goHome(bIsResetRotation);
        }
    }

    @ReactMethod
    public void Fit(boolean bIsResetRotation) {
        if (v != null) {
            v.fit(bIsResetRotation);
        }
    }

    @ReactMethod
    public void FitToScreenBox(int left, int top, int right, int bottom, float nearZ, float focusZ, float farZ, float hfov, float vfov, boolean bIsLinearReset) {
        if (v != null) {
            v.fitToScreenBox(left, top, right, bottom, nearZ, focusZ, farZ, hfov, vfov, bIsLinearReset);
        }
    }

    @ReactMethod
    public void Destroy(String _oParentJSONPath, String path, Promise promise) {
        if (v != null) {
           // Resolves with the native result, or with "" from the view when its native object is
           // absent.
           promise.resolve(v.destroy(_oParentJSONPath, path));
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void Create(String _oParentJSONPath, String _oJSONString, Promise promise) {
        if (v != null) {
            promise.resolve(v.create(_oParentJSONPath, _oJSONString));
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void Set(String _oParentJSONPath, String _oJSONString, Promise promise) {
        if (v != null) {
            promise.resolve(v.set(_oParentJSONPath, _oJSONString));
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void Get(String _oParentJSONPath, String _oJSONString, Promise promise) {
        if (v != null) {
            promise.resolve(v.get(_oParentJSONPath, _oJSONString));
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void Reset(String _oParentJSONPath, String _oJSONString) {
        if (v != null) {
            v.reset(_oParentJSONPath, _oJSONString);
        }
    }

    @ReactMethod
    public void MotionRotate(int x, int y, boolean bViaCOI) {
        if (v != null) {
            v.motionRotate(x, y, bViaCOI);
        }
    }

    @ReactMethod
    public void MotionRotateByAngle(int dX, int dY, float angle) {
        if (v != null) {
            v.motionRotateByAngle(dX, dY, angle);
        }
    }

    @ReactMethod
    public void MotionRotateAroundPoint(int ptX, int ptY, float x, float y, float z) {
        if (v != null) {
            v.motionRotateAroundPoint(ptX, ptY, x, y, z);
        }
    }

    @ReactMethod
    public void MotionMove(int x, int y, int dX, int dY, int nMotionMode) {
        if (v != null) {
            v.motionMove(x, y, dX, dY, nMotionMode);
        }
    }

    @ReactMethod
    public void MotionMoveTo(float x, float y, float z, float dirX, float dirY, float dirZ, boolean bUp) {
        if (v != null) {
            v.motionMoveTo(x, y, z, dirX, dirY, dirZ, bUp);
        }
    }

    @ReactMethod
    public void CommitCameraChanges(int deltaFPS) {
        if (v != null) {
            v.commitCameraChanges(deltaFPS);
        }
    }

    /**
     * Screen coordinates are passed as ints and narrowed to shorts inside the view.
     */
    @ReactMethod
    public void Locate(int x, int y, Promise promise) {
        if (v != null) {
            promise.resolve(v.locate(x, y));
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void LocateByJson(String _oJSONString, Promise promise) {
        if (v != null) {
            promise.resolve(v.locateByJson(_oJSONString));
        } else {
            promise.resolve("");
        }
    }

    /**
     * The boolean from the view is discarded, so the JS caller gets no result.
     */
    @ReactMethod
    public void LocateAsync(String _oJSONString) {
        if (v != null) {
            v.locateAsync(_oJSONString);
        }
    }

    /**
     * With no view, the name is dropped rather than stored for later replay.
     */
    @ReactMethod
    public void AddEventCallback(String _oEventType) {
        if (v != null) {
            v.addEventCallback(_oEventType);
        }
    }

    @ReactMethod
    public void RemoveEventCallback(String _oEventType) {
        if (v != null) {
            v.removeEventCallback(_oEventType);
        }
    }

    /**
     * With no view, the path is lost; once a view exists, it stores the path even before its
     * surface is created.
     */
    @ReactMethod
    public void SetCachePath(String _oCachePath) {
        if (v != null) {
            v.setCachePath(_oCachePath);
        }
    }

    @ReactMethod
    public void Snapshot(String _oJSON) {
        if (v != null) {
            v.snapshot(_oJSON);
        }
    }

    /**
     * The cached GL report can be null if it was never collected or if building it failed. With no
     * view, the promise resolves with "" like the calls above.
     */
    @ReactMethod
    public void GetSystemAndOpenGLInformation(Promise promise) {
        if (v != null) {
            // May resolve with null when building the report failed, and with "" before the first
            // surface.
            promise.resolve(v.getSystemAndOpenGLInformation());
        } else {
            promise.resolve("");
        }
    }

    @ReactMethod
    public void FitToRange(String path, boolean linear_reset) {
        if (v != null) {
            v.fitToRange(path, linear_reset);
        }
    }

    /**
     * Calls the view's detach handler directly, destroying its native object. v is kept, so later
     * calls reach a view whose forwards do nothing until a new surface is created.
     */
    @ReactMethod
    public void DeallocBridge() {
        if (v != null) {
            v.onDetachedFromWindow();
        }
    }

    @Override
    public String getName() {
        return REACT_CLASS;
    }

}
