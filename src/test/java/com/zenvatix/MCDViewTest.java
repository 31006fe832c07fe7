/*
 * Drives the view class directly under Robolectric, with no view manager or module. Each test
 * makes its own view with a 300 by 200 layout and a surface from Example.GL, then calls its
 * methods. It checks the answers of get and locate, the context's sentToJS list, and fields read
 * by reflection.
 */
package com.zenvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.withSettings;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.briterio.Example;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockMakers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import javax.microedition.khronos.egl.EGL10;

/** com.zenvatix.MCDView used directly: the same calls and its own rules. */
@RunWith(RobolectricTestRunner.class)
public class MCDViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);

    private MCDView createView() {
        MCDView view = new MCDView(new ThemedReactContext(reactContext, app));
        // No id is set, so events carry -1 as their target, as the first test shows.
        view.layout(0, 0, 300, 200);
        view.onSurfaceCreated(Example.GL, null);
        return view;
    }

    @Test
    public void callsReachTheRenderer() {
        MCDView view = createView();
        view.openModel("a.obj");
        // One frame is drawn with a model open, so Frames is "1".
        view.onDrawFrame(Example.GL);
        view.motionRotate(3, 4, false);
        assertEquals("{\"call\":\"MotionRotate\",\"args\":[3,4,false]}", view.get("Camera", ""));
        assertEquals("{\"x\":5,\"y\":6}", view.locate(5, 6));
        assertEquals("1", view.get("Frames", ""));
        assertEquals(List.of("RCTEventEmitter.receiveEvent [-1, onViewCreation, {}]"), reactContext.sentToJS);
    }

    @Test
    public void viewportGivenThroughSetHoldsForTheNextOpenModelOnly() {
        MCDView view = createView();
        // The given viewport overrides the 300 by 200 layout for the next openModel only.
        view.set("Viewport", "{\"Viewport\":{\"width\":100,\"height\":50}}");
        view.openModel("a.obj");
        assertEquals("{\"Viewport\":{\"width\":100,\"height\":50}}", view.get("Viewport", ""));
        // This second openModel goes back to the layout size.
        view.openModel("b.obj");
        assertEquals("{\"Viewport\":{\"width\":300,\"height\":200}}", view.get("Viewport", ""));
    }

    /** createContext is left out: EGL10's static set-up needs the device's native EGL library. */
    @Test
    public void destroyContextDestroysTheRendererAndTheContextAndTheNextSurfaceMakesANewOne() {
        MCDView view = createView();
        // A Mockito mock of EGL10 made with the subclass mock maker; destroyContext must pass on
        // the display and context it was given.
        EGL10 egl = mock(EGL10.class, withSettings().mockMaker(MockMakers.SUBCLASS));
        view.destroyContext(egl, null, null);
        verify(egl).eglDestroyContext(null, null);
        // After destroyContext there is no renderer, so Frames answers empty until a new surface
        // is created.
        view.openModel("a.obj");
        assertEquals("", view.get("Frames", ""));
        view.onSurfaceCreated(Example.GL, null);
        view.openModel("a.obj");
        view.onDrawFrame(Example.GL);
        assertEquals("1", view.get("Frames", ""));
    }

    @Test
    public void aCachePathSetBeforeTheSurfaceIsUsedWhenItIsCreated() {
        MCDView view = new MCDView(new ThemedReactContext(reactContext, app));
        // The path is kept while there is no surface and used when the surface is created.
        view.setCachePath("/data/cache/early");
        view.onSurfaceCreated(Example.GL, null);
        assertTrue(view.get("DisplayAdapter", "").contains("\"url\":\"/data/cache/early\""));
    }

    @Test
    public void esVersionFollowsTheDevice() {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo configuration = new ConfigurationInfo();
        // reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 gives 2 and
        // 0x30002 gives 3.
        configuration.reqGlEsVersion = 0x20000;
        shadowOf(activityManager).setDeviceConfigurationInfo(configuration);
        // Each createView makes a new view that reads the device configuration again; the field is
        // read by reflection.
        assertEquals(2, (int) ReflectionHelpers.getField(createView(), "mEGLContextClientVersion"));
        configuration.reqGlEsVersion = 0x30002;
        assertEquals(3, (int) ReflectionHelpers.getField(createView(), "mEGLContextClientVersion"));
    }
}
