/*
 * Drives this app's native side under Robolectric, with no device. It sets the device memory and a
 * content viewer, then builds the modules and the view through CvPackage, lays the view out and
 * creates its surface with the GL proxy. After that it replays a calls file. Each line is split
 * into a module, a method and JSON arguments, invoked by reflection with a recording Promise, and
 * followed by one drawn frame. Then the reply, the new entries of the context's sentToJS list and
 * any activity that was started are printed. The printed counter makes sure each JS entry is
 * printed only once.
 */
package com.briterio;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.ellalix.MCDView;
import com.ellalix.MCDViewManager;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.microedition.khronos.opengles.GL10;

/**
 * The example host: plays React Native's and the GL thread's part for this app's native side, then
 * runs the calls file named by the system property "calls", one "Module.Method [JSON arguments]"
 * a line, and prints what each call sends back to JS.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /** Stands for the device's GPU: names for glGetString, and 256 in every slot glGetIntegerv fills. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] {GL10.class},
            (proxy, method, args) -> {
                // glGetString answers with a name that carries its argument in hex, so a request
                // for 0x1f00 gives "Example GPU 0x1f00", the GL Vendor that MCDViewTest reads
                // back.
                if (method.getName().equals("glGetString")) {
                    return "Example GPU 0x" + Integer.toHexString((Integer) args[0]);
                }
                if (method.getName().equals("glGetIntegerv")) {
                    // The second argument is the buffer, and every slot from its position to its
                    // limit gets 256, so a two-slot query reads back as [256,256].
                    IntBuffer values = (IntBuffer) args[1];
                    while (values.hasRemaining()) values.put(256);
                }
                // Every other GL call does nothing and returns null.
                return null;
            });

    private final Application app = RuntimeEnvironment.getApplication();
    private final ReactApplicationContext reactContext = new ReactApplicationContext(app);
    /**
     * Each native module under its getName(), which is the part of a calls line before the dot.
     */
    private final Map<String, NativeModule> modules = new HashMap<>();
    private MCDView view;
    /**
     * Index in sentToJS of the first entry not yet printed; it only grows, so each entry is
     * printed once.
     */
    private int printed = 0;

    @Test
    public void run() throws Exception {
        // The device: 4 GB of memory, 2 GB of it free.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.availMem = 2L << 30;
        memory.totalMem = 4L << 30;
        // The view reports total memory in MB, as MCDViewTest shows with 3L << 30 bytes giving
        // "3072 MB", so here it reports 4096.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // Without an app that takes content URIs, requestOpenFile rejects with NO_APPLICATION and
        // nothing is started.
        installViewer(app);

        CvPackage cvPackage = new CvPackage();
        for (NativeModule module : cvPackage.createNativeModules(reactContext)) {
            modules.put(module.getName(), module);
        }
        for (ViewManager manager : cvPackage.createViewManagers(reactContext)) {
            // Only the manager named REACT_CLASS makes the view; if none matches, view stays null
            // and setId below throws.
            if (manager.getName().equals(MCDViewManager.REACT_CLASS)) {
                view = ((MCDViewManager) manager).createViewInstance(new ThemedReactContext(reactContext, app));
            }
        }
        // Events go out with this id as their target, as in "receiveEvent [1, onViewCreation,
        // {}]".
        view.setId(1);
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // The viewport is the layout size divided by the screen density; for example, 720 by 1280
        // at xhdpi gives 360 by 640.
        view.layout(0, 0, 1080, 1920);
        // Surface creation sets up the renderer and sends onViewCreation, which the print below
        // lists.
        view.onSurfaceCreated(GL, null);
        print("surface created");

        // The path defaults to example/calls.txt; the '#' check runs before trimming, so an
        // indented '#' line is not skipped.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
            if (!line.isBlank() && !line.startsWith("#")) call(line.trim());
        }
    }

    /** A viewer app on the device that opens any content URI. */
    public static void installViewer(Application app) throws Exception {
        ComponentName viewer = new ComponentName("com.example.viewer", "com.example.viewer.ViewActivity");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType("*/*");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    private void call(String line) throws Exception {
        // For example, "RCTMCDView.Locate [540, 960]" splits into RCTMCDView, Locate and the array
        // [540, 960]; a line with no space has no arguments.
        int space = line.indexOf(' ');
        String name = space < 0 ? line : line.substring(0, space);
        JSONArray args = new JSONArray(space < 0 ? "[]" : line.substring(space + 1));
        // The name must hold a dot and a registered module name, otherwise substring or getClass
        // throws and the run stops.
        NativeModule module = modules.get(name.substring(0, name.indexOf('.')));
        String methodName = name.substring(name.indexOf('.') + 1);
        StringBuilder reply = new StringBuilder();
        for (Method method : module.getClass().getMethods()) {
            // Every public overload with this name and @ReactMethod is invoked, each with the same
            // arguments; if none matches, the line is only printed.
            if (!method.getName().equals(methodName) || !method.isAnnotationPresent(ReactMethod.class)) continue;
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            for (int i = 0, arg = 0; i < types.length; i++) {
                // A Promise parameter uses up no JSON argument, so Locate(int, int, Promise) gets
                // 540, 960 and the recording promise.
                if (types[i] == Promise.class) {
                    values[i] = promise(reply);
                } else if (args.isNull(arg)) {
                    arg++;
                } else if (types[i] == int.class) {
                    values[i] = args.getInt(arg++);
                } else if (types[i] == float.class) {
                    // JSON numbers are read as double and narrowed for float parameters.
                    values[i] = (float) args.getDouble(arg++);
                } else if (types[i] == boolean.class || types[i] == Boolean.class) {
                    values[i] = args.getBoolean(arg++);
                } else {
                    // Any other parameter type gets the argument as a string.
                    values[i] = args.getString(arg++);
                }
            }
            method.invoke(module, values);
            // A frame follows every invoked call, so Frames grows by one per call while a model is
            // open.
            view.onDrawFrame(GL);
        }
        // The " -> " part appears only when the promise was settled; two settlements are joined
        // with no separator.
        print(line + (reply.length() > 0 ? " -> " + reply : ""));
        // Takes the next started activity off the queue, so each started activity is shown once.
        Intent started = shadowOf(app).getNextStartedActivity();
        if (started != null) {
            System.out.println("    started " + started.getAction() + " " + started.getData() + " " + started.getType()
                    + " flags 0x" + Integer.toHexString(started.getFlags()));
            // The viewer app reads the file through the URI it was given.
            try (InputStream in = app.getContentResolver().openInputStream(started.getData())) {
                System.out.println("    the viewer reads " + JSONObject.quote(new String(in.readAllBytes(), "UTF-8")));
            } catch (IOException e) {
                System.out.println("    the viewer cannot read it: " + e);
            }
        }
    }

    /**
     * Each settlement appends to the shared builder, so resolve("") leaves just "resolve ".
     */
    public static Promise promise(StringBuilder reply) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                reply.append("resolve ").append(value);
            }

            @Override
            public void reject(String code, String message) {
                reply.append("reject ").append(code).append(": ").append(message);
            }

            @Override
            public void reject(Throwable throwable) {
                reply.append("reject ").append(throwable);
            }
        };
    }

    /** Prints the line, then each call that reached the JS side since the last print. */
    private void print(String line) {
        System.out.println(line);
        // The list belongs to the context and keeps growing, while printed carries over from one
        // call to the next.
        List<String> sent = reactContext.sentToJS;
        for (; printed < sent.size(); printed++) {
            System.out.println("    JS <- " + sent.get(printed));
        }
    }
}
