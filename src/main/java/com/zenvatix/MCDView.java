package com.zenvatix;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.PixelFormat;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

public class MCDView extends GLSurfaceView implements GLSurfaceView.Renderer, GLSurfaceView.EGLContextFactory {
    public MCD m_oMCD = null;
    public int m_nWidth = 200, m_nHeight = 500;
    public int defaultWidth = 200;
    public int defaultHeight = 500;
    public boolean m_bOpenModel = false;
    public float m_displayDensity = 1.0f;
    public String m_sAppTypeAndGPUInfo = "UnSpecified";
    public Set<String> m_eventNameSet = ConcurrentHashMap.newKeySet();
    public String m_strOpenGLInfo = "";
    public boolean manuallySetViewport = false;
    public EGLContext _glContext = null;
    public String m_sPerfLoggerHostName = "";
    public String m_sPerfLoggerPort = "";
    public String m_sCachePath = null;
    public int m_nGLESVersion = 2;

    public MCDView(Context context) {
        super(context);
        init(context);
    }

    public void onViewCreation() {
        WritableMap onViewCreationEvent = Arguments.createMap();

        ReactContext reactContext = (ReactContext) getContext();

        // send event
        reactContext
            .getJSModule(RCTEventEmitter.class)
            .receiveEvent(getId(), "onViewCreation",onViewCreationEvent);
    }

    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig config) {
        // Createing OpenGL context with the major version chosen in init
        if (_glContext == null) {
            int[] attribute_list = {EGL14.EGL_CONTEXT_CLIENT_VERSION, m_nGLESVersion, EGL10.EGL_NONE};
            _glContext = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, attribute_list);
        }
        return _glContext;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay display, EGLContext context) {
        // Destroy MCD Object
        if (m_oMCD != null) {
            for (String str : m_eventNameSet) {
                m_oMCD.RemoveEventCallbackJNI(str);
            }
            m_oMCD.DestroyMCDJNI();
            // The next onSurfaceCreated, in the next context, makes a new one.
            m_oMCD = null;
        }
        egl.eglDestroyContext(display, context);
        // Clearing the cache makes the next createContext build a fresh context and not hand back
        // the destroyed one.
        _glContext = null;
    }

    /**
     * Initalize the View to open GL rendering.
     *
     * @param context current app context
     */
    public final void init(Context context) {
        // The factory has to be set before setRenderer, because GLSurfaceView rejects
        // configuration calls once a renderer is attached.
        setEGLContextFactory(this);
        // Getting the Pixel Density
        m_displayDensity = context.getResources().getDisplayMetrics().density;

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ActivityManager actManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        actManager.getMemoryInfo(memoryInfo);
        // A negative availMem is treated as 0. totalMem is only kept when it is strictly larger
        // than the available memory, otherwise it becomes 0. In that case the check below fails
        // unless availMem is also 0, and m_sAppTypeAndGPUInfo keeps "UnSpecified".
        long availGPUSize = memoryInfo.availMem < 0 ? 0 : memoryInfo.availMem;
        long GPUMemSize = memoryInfo.totalMem > availGPUSize ? memoryInfo.totalMem : 0;

        if (availGPUSize <= GPUMemSize) {
            try {
                // adding AppType and MaxGPUMemSize to json
                JSONObject JsonObj = new JSONObject();
                JsonObj.put("AppType", "Mobile");
                JsonObj.put("MaxGPUMemSize", Long.toString(GPUMemSize));
                m_sAppTypeAndGPUInfo = JsonObj.toString();
            } catch (JSONException ex) {
                // JSONObject.put only throws for invalid keys or non-finite numbers, and neither
                // happens here. The rethrow just satisfies the checked exception.
                throw new RuntimeException(ex);
            }
        }

        // Initializing the OpenGL
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);

        getHolder().setFormat(PixelFormat.RGB_888);

        // to respond on touch events
        setFocusableInTouchMode(true);

        // DeviceConfigurationInfo is used for OpenGL version info.
        ConfigurationInfo configurationInfo = actManager.getDeviceConfigurationInfo();
        // getGlEsVersion returns a string like "3.2", which parses as a double. Any value under
        // 3.0 asks for an ES 2 context, everything else asks for ES 3.
        if (Double.parseDouble(configurationInfo.getGlEsVersion()) < 3.0) {
            // Setting the OpenGL version 2
            setEGLContextClientVersion(2);
        } else {
            // Setting the OpenGL version 3
            setEGLContextClientVersion(3);
            m_nGLESVersion = 3;
        }

        // Assinging the renderer
        setRenderer(this);

        setZOrderOnTop(false);

        // Setting true to preserve the context
        setPreserveEGLContextOnPause(true);
    }

    // Function to initialize the display adapter
    public final void initializeDisplayAdapter(String cachePath) {
        // Does nothing until onSurfaceCreated has made m_oMCD, which then uses the path that
        // setCachePath kept. Once a model is open, the viewport is sent again after the adapter
        // reinitialises.
        if (m_oMCD != null) {
            m_oMCD.InitDisplayAdapterJNI(m_sAppTypeAndGPUInfo, cachePath, m_sPerfLoggerHostName, m_sPerfLoggerPort);
            if (m_bOpenModel) {
                SetViewport(m_nWidth, m_nHeight);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread. The guard keeps one native object per view, even when the surface
        // is recreated while the preserved context is still alive.
        if (m_oMCD == null) {
            //Initalizing the MCD
            this.m_oMCD = new MCD(this);
            //Creating the MCD object
            m_oMCD.CreateMCDJNI();

            // toPath needs API 26 or higher. getCacheDir could be null and would throw before the
            // null check below is reached.
            String cachePath = getContext().getCacheDir().toPath().normalize().toString();
            cachePath = cachePath == null ? "" : cachePath;

            initializeDisplayAdapter(m_sCachePath != null ? m_sCachePath : cachePath);

            // Events registered before the native object existed were only stored in the set. They
            // are replayed here so none are lost.
            for (String string : m_eventNameSet) {
                m_oMCD.AddEventCallbackJNI(string);
            }
            // Built once, while the GL context is current on this thread.
            // getSystemAndOpenGLInformation returns only this cached string.
            m_strOpenGLInfo = getSystemAndOpenGLInformationEx(gl);
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    @Override
    public void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // Pixel sizes become density-independent units. For example w=1080 at density 2.75 gives
        // 392.7, cast down to 392. The same numbers feed setFixedSize, so the surface buffer is
        // smaller than the view and gets scaled up to fill it.
        m_nWidth = (int) (w / m_displayDensity);
        m_nHeight = (int) (h / m_displayDensity);

        getHolder().setFixedSize(m_nWidth, m_nHeight);

        // The defaults are refreshed on every resize so that openModel can fall back to the latest
        // layout size unless a manual Viewport was set in between.
        defaultWidth = m_nWidth;
        defaultHeight = m_nHeight;
        SetViewport(m_nWidth, m_nHeight);
    }

    /**
     * Set View Port passing width and height
     *
     * @param width  Width for the Viewport field
     * @param height Height for the Viewport field
     */

    public final void SetViewport(int width, int height) {
        // The viewport goes to the native side as {"Viewport":{"width":w,"height":h}}. Before
        // m_oMCD exists the call is dropped, and onSurfaceCreated/openModel send it again later.
        if (m_oMCD != null) {
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonViewportObj = new JSONObject();
            try {

                // adding height and width to jsonViewportObj
                jsonViewportObj.put("width", width);
                jsonViewportObj.put("height", height);

                // jsonViewportObj is added in jsonObj
                jsonObj.put("Viewport", jsonViewportObj);
                String jsonString = jsonObj.toString();

                // final json is passed in m_oMcd.SetJNI
                m_oMCD.SetJNI("Viewport", jsonString);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    // function to close the Model
    public void closeModel(String url) {
        // A null or empty argument is ignored, and m_bOpenModel stays as it was.
        if (m_oMCD != null && url != null && url.length() > 0) {
            m_oMCD.CloseModelJNI(url);
            m_bOpenModel = false;
        }
    }

    // function to open Model
    public void openModel(String configJsonString) {
        if (m_oMCD != null && configJsonString != null && configJsonString.length() > 0) {
            // A Viewport passed through set() survives only for the next openModel. The flag is
            // cleared here, so any later open goes back to the layout size.
            if (!manuallySetViewport) {
                m_nWidth = defaultWidth;
                m_nHeight = defaultHeight;
            } else {
                manuallySetViewport = false;
            }
            // The model is opened before SetViewport so the viewport is applied to the newly
            // opened model.
            m_oMCD.OpenModelJNI(configJsonString);
            SetViewport(m_nWidth, m_nHeight);
            m_bOpenModel = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (m_oMCD != null)
            m_oMCD.UpdateJNI();
    }

    /**
     * motionMove is used to move and pass four points
     * to the MCD class
     *
     * @param fX X value for first selection
     * @param fY Y value for first selection
     * @param tX X value for second selection
     * @param tY Y value for second selection
     */
    public void motionMove(int fX, int fY, int tX, int tY, int screenWidth) {
        if (m_oMCD != null) {
            // Coordinates are cut to 16 bits. For example 70000 turns into 4464, because only the
            // low 16 bits are kept.
            m_oMCD.MotionMoveJNI((short) fX, (short) fY, (short) tX, (short) tY, (short) screenWidth);
        }
    }

    /**
     * MotionMoveTo is used to move camera's focus point to
     * the selected point
     *
     * @param x X value of the selected point
     * @param y Y value of the selected point
     * @param z Z value of the selected point
     */
    public void motionMoveTo(float x, float y, float z, float camX, float camY, float camZ, boolean isAsync) {
        if (m_oMCD != null) {
            m_oMCD.MotionMoveToJNI(x, y, z, camX, camY, camZ, isAsync);
        }
    }

    /**
     * motionRotate is used to rotate the camera position of the object
     * to the screen at the focus point
     *
     * @param fX   first x value of the selection
     * @param fY   first y value of the selection
     * @param isAsync Specifies whether operation is Synchronous or Asynchronous
     **/
    public void motionRotate(int fX, int fY, boolean isAsync) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateJNI((short) fX, (short) fY, isAsync);
        }
    }

    /**
     * motionRotateByAngle is used to rotate the camera position of the object
     * to the screen at the focus point
     *
     * @param dAngleX   Rotate average points on screen with x axis
     * @param dAngleY   Rotate average points on screen with Y axis
     * @param angle   Angle to rotate by
     **/
    public void motionRotateByAngle(int dAngleX, int dAngleY, float angle) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateByAngleJNI((short) dAngleX, (short) dAngleY, angle);
        }
    }

    /**
     * @param dAngleX         Angles x in radian
     * @param dAngleY         Angles y in radian
     * @param dFocusPointX    X point of focus.
     * @param dFocusPointY    Y point of focus.
     * @param dFocusPointZ    Z point of focus.
     */
    public void motionRotateAroundPoint(int dAngleX, int dAngleY, float dFocusPointX, float dFocusPointY, float dFocusPointZ) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateAroundPointJNI((short) dAngleX, (short) dAngleY, dFocusPointX, dFocusPointY, dFocusPointZ);
        }
    }

    public void commitCameraChanges(int deltaFPS) {
        if (m_oMCD != null) {
            m_oMCD.CommitCameraChangesJNI(deltaFPS);
        }
    }

    /**
     * Set the view to Home Position
     *
     * @param isAsync value for synchronous or asynchronous
     */
    public void goHome(boolean isAsync) {
        // Goes through to GoHomeJNI only once onSurfaceCreated has built m_oMCD; before that the
        // call does nothing and there is no error or queueing.
        if (m_oMCD != null) {
            m_oMCD.GoHomeJNI(isAsync);
        }
    }

    /**
     * Set the view to fit the model
     *
     * @param isAsync value for synchronous or asynchronous
     */
    public void fit(boolean isAsync) {
        if (m_oMCD != null) {
            m_oMCD.FitJNI(isAsync);
        }
    }

    /**
     * Fit the screen based on the screen box
     *
     * @param fX1 X first value of the selected screen
     * @param fY1 Y first value of the selected screen
     * @param tX2 X second value of the selected screen
     * @param tY2 Y second value of the selected screen
     * @param x   x position for the camera
     * @param y   y position for the camera
     * @param z   z position for the camera
     * @param sDz near z value in screen
     * @param sDw far z value in screen
     */
    public void fitToScreenBox(int fX1, int fY1, int tX2, int tY2, float x, float y, float z, float sDz, float sDw, boolean isAsync) {

        if (m_oMCD != null) {
            m_oMCD.FitToScreenBoxJNI((short) fX1, (short) fY1, (short) tX2, (short) tY2, x, y, z, sDz, sDw, isAsync);
        }
    }

    /**
     * Destroy the component
     *
     * @param rules destroy objects list
     */
    public String destroy(String rules, String guid) {
        String deletedNodeInfoJSON = "";
        if (m_oMCD != null) {
            deletedNodeInfoJSON = m_oMCD.DestroyJNI(rules, guid);
        }
        return deletedNodeInfoJSON;
    }

    /**
     * Create the component
     *
     * @param rules create objects list
     */
    public String create(String rules, String json) {
        String createdNodeInfoJSON = "";
        if (m_oMCD != null) {
            createdNodeInfoJSON = m_oMCD.CreateJNI(rules, json);
        }
        return createdNodeInfoJSON;
    }

    /**
     * Set a property of the component
     *
     * @param rules name of the property
     */
    public String set(String rules, String json) {
        String value = "";
        if (m_oMCD != null) {
            // Only the exact key "Viewport" is copied into m_nWidth/m_nHeight. A null rules throws
            // NullPointerException.
            if (rules.equals("Viewport")) {
                try {
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject jsonViewportObj = (JSONObject) jsonObj.get("Viewport");
                    // The casts assume the JSON holds plain integers. A value like 100.5 gives a
                    // Double and throws ClassCastException, which this catch does not handle. The
                    // fields may already be partly updated, and SetJNI still receives the raw
                    // string.
                    m_nWidth = (Integer) jsonViewportObj.get("width");
                    m_nHeight = (Integer) jsonViewportObj.get("height");
                    manuallySetViewport = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            value = m_oMCD.SetJNI(rules, json);
        }
        return value;
    }

    /**
     * function get from jni is used to get info
     *
     * @param rules   for get function
     * @param json    value for get function
     * @return value
     */
    public String get(String rules, String json) {
        String value = "";
        if (m_oMCD != null) {
            value = m_oMCD.GetJNI(rules, json);
        }
        return value;
    }

    /**
     * function used to reset the application
     *
     * @param rules   reset rules
     * @param json    value for reset
     */
    public void reset(String rules, String json) {
        if (m_oMCD != null) {
            m_oMCD.ResetJNI(rules, json);
        }
    }

    /**
     * Locate function is used to locate the points
     *
     * @param fX X value of the point
     * @param fY Y value of the point
     * @return reason string containing the selected details
     */
    public String locate(int fX, int fY) {
        String jsRetString = "";
        if (m_oMCD != null) {
            jsRetString = m_oMCD.LocateJNI((short) fX, (short) fY);
        }
        return jsRetString;
    }

    /**
     * Locate function is used to locate the points
     *
     * @return reason string containing the selected details
     */
    public String locateByJson(String locateInfo) {
        String jsRetString = "";
        if (m_oMCD != null) {
            jsRetString = m_oMCD.LocateByJsonJNI(locateInfo);
        }
        return jsRetString;
    }

    /**
     * Locate async function is used to locate the points
     *
     * @param rules Location details
     * @return retVal get the value in success or failure
     */
    public boolean locateAsync(String rules) {
        boolean retVal = false;
        if (m_oMCD != null) {
            retVal = m_oMCD.LocateAsyncJNI(rules);
        }
        return retVal;
    }

    /**
     * addEventCallback  is used to add Event callbacks
     *
     * @param eventName  add the name of the event
     */

    public void addEventCallback(String eventName) {
        if (m_oMCD != null) {
            m_oMCD.AddEventCallbackJNI(eventName);
        }
        // The name is stored whether or not the native object exists, so onSurfaceCreated can
        // register it later. Adding the same name twice leaves one entry in the set.
        m_eventNameSet.add(eventName);
    }

    public void removeEventCallback(String eventName) {
        if (m_oMCD != null) {
            m_oMCD.RemoveEventCallbackJNI(eventName);
        }
        m_eventNameSet.remove(eventName);
    }

    public void setCachePath(String cachePath) {
        m_sCachePath = cachePath;
        initializeDisplayAdapter(cachePath);
    }

    public void snapshot(String rules) {
        if (m_oMCD != null) {
            m_oMCD.SnapshotJNI(rules);
        }
    }

    public String getSystemAndOpenGLInformation() {
        return this.m_strOpenGLInfo;
    }

    public final String getSystemAndOpenGLInformationEx(GL10 gl10) {

        try {
            // If no MaxGPUMemSize was stored, optString returns "" and Long.parseLong throws
            // NumberFormatException. That exception is not caught here. The size is shown in whole
            // MiB, e.g. 3221225472 becomes "3072 MB".
            JSONObject GPUInfoJsonObj = new JSONObject(m_sAppTypeAndGPUInfo);
            String value = GPUInfoJsonObj.optString("MaxGPUMemSize");
            long mb = 1024 * 1024;
            long memSize = Long.parseLong(value);
            value = Long.toString(memSize / mb) + " MB";

            // Platform Object Info
            JSONObject PlatformObj = new JSONObject();
            PlatformObj.put("Name", "Android");
            PlatformObj.put("RAM", value);

            //GL Information
            JSONObject GLInfoObj = new JSONObject();
            GLInfoObj.put("GL Vendor", gl10.glGetString(GL10.GL_VENDOR));
            GLInfoObj.put("GL Renderer", gl10.glGetString(GL10.GL_RENDERER));
            GLInfoObj.put("GL Version", gl10.glGetString(GL10.GL_VERSION));
            GLInfoObj.put("Shading Language Version", gl10.glGetString(GLES30.GL_SHADING_LANGUAGE_VERSION));
            GLInfoObj.put("ANGLE", getAngle(gl10));
            // Anti-aliasing is available when the surface has a multisample buffer.
            IntBuffer sampleBuffers = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES20.GL_SAMPLE_BUFFERS, sampleBuffers);
            if (sampleBuffers.array()[0] > 0) {
                GLInfoObj.put("Anti Alias", "Available");
            } else {
                GLInfoObj.put("Anti Alias", "Not Available");
            }

            //FrameBuffer
            JSONObject FrameBufferObj = new JSONObject();
            IntBuffer intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_RED_BITS, intBuffer);
            FrameBufferObj.put("Red Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_GREEN_BITS, intBuffer);
            FrameBufferObj.put("Green Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_BLUE_BITS, intBuffer);
            FrameBufferObj.put("Blue Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_ALPHA_BITS, intBuffer);
            FrameBufferObj.put("Aplha Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_DEPTH_BITS, intBuffer);
            FrameBufferObj.put("Depth Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_STENCIL_BITS, intBuffer);
            FrameBufferObj.put("Stencil Bits", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_RENDERBUFFER_SIZE, intBuffer);
            FrameBufferObj.put("Max Render Buffer Size", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(4);
            gl10.glGetIntegerv(GLES30.GL_MAX_VIEWPORT_DIMS, intBuffer);
            FrameBufferObj.put("Viewport Dimension", describeRange(intBuffer, 4));

            //VertexShader
            JSONObject VertexShaderObj = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_VARYING_VECTORS, intBuffer);
            VertexShaderObj.put("Max Varying Vectors", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_VERTEX_ATTRIBS, intBuffer);
            VertexShaderObj.put("Max Vertex Attributes", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_VERTEX_UNIFORM_VECTORS, intBuffer);
            VertexShaderObj.put("Max Vertex Uniform Vectors", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, intBuffer);
            VertexShaderObj.put("Max Vertex Image Units", Integer.toString(intBuffer.array()[0]));

            //FragmentShaderObj
            JSONObject FragmentShaderObj = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intBuffer);
            FragmentShaderObj.put("Max Fragment Uniform Vectors", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_TEXTURE_IMAGE_UNITS, intBuffer);
            FragmentShaderObj.put("Max Texture Image Units", Integer.toString(intBuffer.array()[0]));
            FragmentShaderObj.put("Float/Int Precision", getFloatIntPrecision());

            //TextureObj
            JSONObject TextureObj = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, intBuffer);
            TextureObj.put("Max Combined Texture Image Units", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_CUBE_MAP_TEXTURE_SIZE, intBuffer);
            TextureObj.put("Max CubeMap Texture Size", Integer.toString(intBuffer.array()[0]));
            intBuffer = IntBuffer.allocate(1);
            gl10.glGetIntegerv(GLES30.GL_MAX_TEXTURE_SIZE, intBuffer);
            TextureObj.put("Max Texture Size", Integer.toString(intBuffer.array()[0]));
            FloatBuffer floatBuffer = FloatBuffer.allocate(1);
            GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, floatBuffer);
            TextureObj.put("Max Anisotropy", Float.toString(floatBuffer.array()[0]));

            //RasterizerObj
            JSONObject RasterizerObj = new JSONObject();
            intBuffer = IntBuffer.allocate(4);
            gl10.glGetIntegerv(GLES30.GL_ALIASED_LINE_WIDTH_RANGE, intBuffer);
            RasterizerObj.put("Aliased Line Width Range", describeRange(intBuffer, 2));
            intBuffer = IntBuffer.allocate(4);
            gl10.glGetIntegerv(GLES30.GL_ALIASED_POINT_SIZE_RANGE, intBuffer);
            RasterizerObj.put("Aliased Point Size Range", describeRange(intBuffer, 2));


            //Final Info about System and OpenGL
            JSONObject infoFinalObj = new JSONObject();
            infoFinalObj.put("Platform", PlatformObj);
            infoFinalObj.put("GL Information", GLInfoObj);
            infoFinalObj.put("Frame Buffer", FrameBufferObj);
            infoFinalObj.put("Vertex Shader", VertexShaderObj);
            infoFinalObj.put("Fragment Shader", FragmentShaderObj);
            infoFinalObj.put("Textures", TextureObj);
            infoFinalObj.put("Rasterizer", RasterizerObj);

            // Sorting the json object in alphabetical order
            infoFinalObj = sortJsonByKey(infoFinalObj);

            // The top-level keys are sorted and then each nested object is sorted too. Values are
            // replaced only for keys that already exist, so the iteration stays valid.
            for (Iterator<String> it = infoFinalObj.keys(); it.hasNext(); ) {
                String dynamicKey = it.next();
                Object keyvalue = infoFinalObj.get(dynamicKey);
                if (keyvalue instanceof JSONObject) {
                    infoFinalObj.put(dynamicKey, sortJsonByKey(infoFinalObj.getJSONObject(dynamicKey)));
                }
            }
            return infoFinalObj.toString();
        } catch (JSONException e) {
            // Any JSON failure gives null, not a partial result, so callers of
            // getSystemAndOpenGLInformation can receive null.
            return null;
        }
    }

    /**
     * Returns a new object with the keys inserted in ascending String order. The output only shows
     * that order if the JSONObject keeps insertion order.
     */
    public final JSONObject sortJsonByKey(JSONObject json) {
        JSONObject sortedJson = new JSONObject();
        List<String> jsonKeys = new ArrayList<>();
        try {
            //get all the keys
            for (Iterator<String> iterator = json.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                jsonKeys.add(key);
            }
            //sort all the keys
            Collections.sort(jsonKeys);
            for (int i = 0; i < jsonKeys.size(); i++) {
                // get key
                String keyS = jsonKeys.get(i);
                // get object for the key
                Object keyvalue = json.get(keyS);
                // set values for sorted json object
                sortedJson.put(keyS, keyvalue);
            }
        } catch (JSONException e) {
            return json;
        }
        return sortedJson;
    }

    /**
     * Always returns just the first two values as "[a,b]", whatever count is. With count under 2
     * the missing entries print as "null". count must be at most 4 and no more than the buffer
     * length.
     */
    public final String describeRange(IntBuffer range, int count) {
        String result[] = new String[4];
        int array[] = range.array();
        for (int i = 0; i < count; ++i) {
            result[i] = Integer.toString(array[i]);
        }
        return "[" + result[0] + "," + result[1] + "]";
    }

    public final String getAngle(GL10 gl10) {
        IntBuffer intBuffer = IntBuffer.allocate(1);
        gl10.glGetIntegerv(GLES30.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intBuffer);
        int fragUniformArray[] = intBuffer.array();
        intBuffer = IntBuffer.allocate(1);
        gl10.glGetIntegerv(GLES30.GL_MAX_VERTEX_UNIFORM_VECTORS, intBuffer);
        int vertexUniformArray[] = intBuffer.array();

        // This is a heuristic. Power-of-two uniform limits for both stages give the D3D11 label,
        // anything else gives D3D9. 0 is never counted as a power of two.
        if (isPowerOfTwo(fragUniformArray[0]) && isPowerOfTwo(vertexUniformArray[0])) {
            return "Yes, D3D11";
        }
        return "Yes, D3D9";
    }

    public final Boolean isPowerOfTwo(int size) {
        // A power of two has only one set bit, so subtracting 1 clears it. For example 8 & 7 is 0,
        // while 12 & 11 is 8.
        return size != 0 && (size & (size - 1)) == 0;
    }

    private String getFloatIntPrecision() {
        String precision = "";
        IntBuffer intRange = IntBuffer.allocate(2);
        IntBuffer intPrecision = IntBuffer.allocate(2);
        // The first query, for fragment-shader highp float, reads the precision out of
        // intPrecision[0]. The second, for highp int, reads intRange[1], the upper end of the range.
        GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_FLOAT, intRange, intPrecision);
        if (intPrecision.array()[0] != 0) {
            precision = "highp/";
        } else {
            precision = "mediump/";
        }
        GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_INT, intRange, IntBuffer.allocate(2));
        if (intRange.array()[1] != 0) {
            precision = precision + "highp";
        } else {
            precision = precision + "lowp";
        }
        return precision;
    }
    public void fitToRange(String range, boolean isAsync) {

        if (m_oMCD != null) {
            m_oMCD.FitToRangeJNI(range, isAsync);
        }
    
  }

}
