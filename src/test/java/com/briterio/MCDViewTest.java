/*
 * Checks each call JS can make on the RCTMCDView module against the view that CvPackage makes,
 * under Robolectric. Before each test the module and a view with id 7 are rebuilt. A test creates
 * the surface with Example.GL when the call needs a renderer, makes the call, and reads the
 * outcome back in one of two places: through the module's Get, which settles a recording Promise,
 * or through the context's sentToJS list. Events show up in that list as receiveEvent entries,
 * with onViewCreation first once the surface exists, so later events are looked up from index 1.
 */
package com.briterio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.ellalix.MCDView;
import com.ellalix.MCDViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/** RCTMCDView as CvPackage gives it to React Native: each of its calls and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class MCDViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);
    /**
     * The context records into this same list, so entries made later show up here.
     */
    private final List<String> sentToJS = reactContext.sentToJS;
    private MCDViewManager module;
    private MCDView view;

    @Before
    public void createView() {
        // The module and the view come from two separate MCDViewManager instances: the module is
        // the one named RCTMCDView, the view comes from the first view manager.
        CvPackage cvPackage = new CvPackage();
        for (NativeModule candidate : cvPackage.createNativeModules(reactContext)) {
            if (candidate.getName().equals("RCTMCDView")) module = (MCDViewManager) candidate;
        }
        // createViewManagers gives a one-element list, so index 0 is the MCDViewManager.
        ViewManager manager = cvPackage.createViewManagers(reactContext).get(0);
        view = ((MCDViewManager) manager).createViewInstance(new ThemedReactContext(reactContext, app));
        // Events go out with this id as their target, the 7 that event() expects.
        view.setId(7);
    }

    /**
     * Captures only what the call settles before it returns: "resolve ..." or "reject ...", or an
     * empty string.
     */
    private static String reply(Consumer<Promise> call) {
        StringBuilder reply = new StringBuilder();
        call.accept(Example.promise(reply));
        return reply.toString();
    }

    private String get(String target) {
        // Get with empty options; the renderer answers per target, such as Camera, Viewport,
        // Frames or DisplayAdapter.
        return reply(promise -> module.Get(target, "", promise));
    }

    /**
     * Builds the expected sentToJS entry; the payload JSON is put in as a string under "json", so
     * its quotes appear escaped.
     */
    private static String event(String json) {
        return "RCTEventEmitter.receiveEvent [7, onCallbackEvent, " + new JSONObject(Map.of("json", json)) + "]";
    }

    private void assertCamera(String call, String args) {
        // Camera answers with the last camera call and its arguments as a JSON array.
        assertEquals("resolve {\"call\":\"" + call + "\",\"args\":[" + args + "]}", get("Camera"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void surfaceCreationSetsUpTheRendererAndLayoutGivesTheViewport() {
        view.onSurfaceCreated(Example.GL, null);
        // At xhdpi the density is 2, so this 720 by 1280 layout gives the 360 by 640 viewport
        // below, even though it comes after surface creation.
        view.layout(0, 0, 720, 1280);
        assertEquals(List.of("RCTEventEmitter.receiveEvent [7, onViewCreation, {}]"), sentToJS);
        assertEquals("resolve {\"Viewport\":{\"width\":360,\"height\":640}}", get("Viewport"));
        // With no cache path set, the adapter carries the app's cache folder.
        String adapter = get("DisplayAdapter");
        assertTrue(adapter, adapter.contains("MaxGPUMemSize") && adapter.contains(app.getCacheDir().getPath()));
    }

    @Test
    public void framesAreDrawnOnlyWhileAModelIsOpen() {
        view.onSurfaceCreated(Example.GL, null);
        // This frame comes before any model is open and is not counted; the next two are, and the
        // one after CloseModel is not, so Frames is 2.
        view.onDrawFrame(Example.GL);
        module.OpenModel("/models/a.obj");
        view.onDrawFrame(Example.GL);
        view.onDrawFrame(Example.GL);
        module.CloseModel("/models/a.obj");
        view.onDrawFrame(Example.GL);
        assertEquals("resolve 2", get("Frames"));
    }

    @Test
    public void cameraMotionReachesTheRendererWithCoordinatesNarrowedToShort() {
        view.onSurfaceCreated(Example.GL, null);
        module.MotionRotate(10, -5, true);
        assertCamera("MotionRotate", "10,-5,true");
        module.MotionRotateByAngle(1, 0, 45.5f);
        assertCamera("MotionRotateByAngle", "1,0,45.5");
        module.MotionRotateAroundPoint(100, 200, 1.5f, 2.5f, 3.5f);
        assertCamera("MotionRotateAroundPoint", "100,200,1.5,2.5,3.5");
        // 40000 does not fit in a short and wraps to 40000 - 65536 = -25536; the other values fit
        // and pass unchanged.
        module.MotionMove(40000, 20, 30, 40, 1);
        assertCamera("MotionMove", "-25536,20,30,40,1");
        module.MotionMoveTo(1, 2, 3, 0.5f, 0.25f, 0, false);
        assertCamera("MotionMoveTo", "1,2,3,0.5,0.25,0,false");
        module.CommitCameraChanges(60);
        assertCamera("CommitCameraChanges", "60");
    }

    @Test
    public void cameraFittingReachesTheRenderer() {
        view.onSurfaceCreated(Example.GL, null);
        module.GoHome(true);
        assertCamera("GoHome", "true");
        module.Fit(false);
        assertCamera("Fit", "false");
        module.FitToScreenBox(0, 10, 100, 110, 0.5f, 1, 100, 60, 45, true);
        assertCamera("FitToScreenBox", "0,10,100,110,0.5,1,100,60,45,true");
        // A string argument stays a JSON string, hence the quoted "all".
        module.FitToRange("all", false);
        assertCamera("FitToRange", "\"all\",false");
    }

    @Test
    public void sceneEditsResolveTheRendererResults() {
        view.onSurfaceCreated(Example.GL, null);
        // Create answers with the new object's path, Scene/1, which the calls below use.
        assertEquals("resolve Scene/1", reply(promise -> module.Create("Scene", "{\"a\":1}", promise)));
        // Set answers with the value it replaces, {"a":1}; Get then shows the new value and
        // Destroy answers with the last one.
        assertEquals("resolve {\"a\":1}", reply(promise -> module.Set("Scene/1", "{\"a\":2}", promise)));
        assertEquals("resolve {\"a\":2}", get("Scene/1"));
        assertEquals("resolve {\"a\":2}", reply(promise -> module.Destroy("Scene", "Scene/1", promise)));
        reply(promise -> module.Set("Light", "on", promise));
        // Reset clears the target, so Get resolves with an empty string.
        module.Reset("Light", "");
        assertEquals("resolve ", get("Light"));
    }

    @Test
    public void pickingResolvesAndLocateAsyncAnswersWithAnEvent() {
        view.onSurfaceCreated(Example.GL, null);
        // Only names given to AddEventCallback are sent to JS as events.
        module.AddEventCallback("LocateAsync");
        assertEquals("resolve {\"x\":540,\"y\":960}", reply(promise -> module.Locate(540, 960, promise)));
        assertEquals("resolve {\"options\":\"{}\"}", reply(promise -> module.LocateByJson("{}", promise)));
        // LocateAsync settles nothing; its result arrives as an event at index 1, after
        // onViewCreation.
        module.LocateAsync("{}");
        assertEquals(event("{\"event\":\"LocateAsync\",\"value\":{\"options\":\"{}\"}}"), sentToJS.get(1));
    }

    @Test
    public void registeredEventsReachJsUntilRemoved() {
        view.onSurfaceCreated(Example.GL, null);
        module.AddEventCallback("OpenModel");
        module.OpenModel("a.obj");
        // After removal, opening b.obj sends nothing, so only the a.obj event follows
        // onViewCreation.
        module.RemoveEventCallback("OpenModel");
        module.OpenModel("b.obj");
        assertEquals(List.of("RCTEventEmitter.receiveEvent [7, onViewCreation, {}]",
                event("{\"event\":\"OpenModel\",\"value\":\"a.obj\"}")), sentToJS);
    }

    @Test
    public void eventNamesAddedBeforeTheSurfaceAreRegisteredWhenItIsCreated() {
        // The name is kept while there is no renderer and registered when the surface is created;
        // OpenModel was not added, so the first event is CloseModel.
        module.AddEventCallback("CloseModel");
        view.onSurfaceCreated(Example.GL, null);
        module.OpenModel("a.obj");
        module.CloseModel("a.obj");
        assertEquals(event("{\"event\":\"CloseModel\",\"value\":\"a.obj\"}"), sentToJS.get(1));
    }

    @Test
    public void setCachePathReinitialisesTheDisplayAdapterAndIsKeptUntilTheSurfaceExists() {
        // Before the surface exists the path is kept; surface creation hands it to the display
        // adapter.
        module.SetCachePath("/data/cache/early");
        view.onSurfaceCreated(Example.GL, null);
        assertTrue(get("DisplayAdapter").contains("\"url\":\"/data/cache/early\""));
        // Once the surface exists, a new path reinitialises the adapter at once.
        module.SetCachePath("/data/cache/mcd");
        assertTrue(get("DisplayAdapter").contains("\"url\":\"/data/cache/mcd\""));
    }

    @Test
    public void snapshotWritesAnImageOfTheViewportSize() throws Exception {
        view.onSurfaceCreated(Example.GL, null);
        // Without the xhdpi qualifier the viewport matches the 4 by 3 layout.
        view.layout(0, 0, 4, 3);
        File file = new File(app.getCacheDir(), "snapshot.ppm");
        module.Snapshot(file.getPath());
        byte[] image = Files.readAllBytes(file.toPath());
        // The 11-byte header is followed by 3 bytes per pixel, so the file is 11 + 4 * 3 * 3 = 47
        // bytes.
        assertEquals("P6\n4 3\n255\n", new String(image, 0, 11, "US-ASCII"));
        assertEquals(11 + 4 * 3 * 3, image.length);
    }

    @Test
    public void systemAndOpenGLInformationIsReadOnceTheSurfaceExists() throws Exception {
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 1L << 30;
        memory.totalMem = 3L << 30;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The @Before view was made before the memory was set, so a fresh module and view are made
        // now.
        createView();
        // Without a surface the information resolves empty.
        assertEquals("resolve ", reply(promise -> module.GetSystemAndOpenGLInformation(promise)));
        view.onSurfaceCreated(Example.GL, null);
        // substring(8) drops the "resolve " prefix and leaves the JSON.
        JSONObject info = new JSONObject(reply(promise -> module.GetSystemAndOpenGLInformation(promise)).substring(8));
        // 3L << 30 bytes is 3072 MB.
        assertEquals("3072 MB", info.getJSONObject("Platform").getString("RAM"));
        // The vendor name comes from the glGetString of Example.GL.
        assertEquals("Example GPU 0x1f00", info.getJSONObject("GL Information").getString("GL Vendor"));
        // glGetIntegerv fills both slots of the range with 256.
        assertEquals("[256,256]", info.getJSONObject("Rasterizer").getString("Aliased Line Width Range"));
    }

    @Test
    public void deallocBridgeDestroysTheRendererAndASurfaceCreatedAfterMakesANewOne() {
        view.onSurfaceCreated(Example.GL, null);
        module.AddEventCallback("OpenModel");
        // DeallocBridge drops the renderer, so OpenModel sends nothing and Frames resolves empty,
        // yet the OpenModel name stays registered.
        module.DeallocBridge();
        module.OpenModel("a.obj");
        assertEquals(1, sentToJS.size());
        assertEquals("resolve ", get("Frames"));
        // A new surface makes a new renderer and a second onViewCreation at index 1, so the
        // OpenModel event lands at index 2.
        view.onSurfaceCreated(Example.GL, null);
        module.OpenModel("a.obj");
        assertEquals(event("{\"event\":\"OpenModel\",\"value\":\"a.obj\"}"), sentToJS.get(2));
    }

    @Test
    public void callsBeforeTheSurfaceExistsDoNothingAndPromisesResolveEmpty() {
        // With no surface these calls do nothing and send nothing to JS.
        module.OpenModel("a.obj");
        module.MotionRotate(1, 2, true);
        assertArrayEquals(new String[] {"resolve ", "resolve ", "resolve "}, new String[] {
                reply(promise -> module.Create("Scene", "{}", promise)),
                reply(promise -> module.Locate(1, 2, promise)), get("Camera")});
        assertTrue(sentToJS.isEmpty());
        // With the static field v cleared, Camera and the system information still resolve empty
        // rather than fail.
        MCDViewManager.v = null;
        assertEquals("resolve ", get("Camera"));
        assertEquals("resolve ", reply(promise -> module.GetSystemAndOpenGLInformation(promise)));
    }
}
