/*
 * Hosts a native 3D model renderer in a React Native view by wrapping an MCD object on an OpenGL
 * ES 2.0 GLSurfaceView that acts as its own Renderer. init configures the surface and records a
 * memory report. onSurfaceCreated then creates the native object, initialises its display adapter,
 * replays stored event names and caches a GL capability report. onSizeChanged and openModel push
 * the viewport, onDrawFrame updates only while a model is open, and onDetachedFromWindow
 * unregisters events and destroys the native object. The motion, fit, model and query methods
 * forward to that object and do nothing, or return "" or false, while it is null.
 */
package com.ellalix;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.zenvatix.MCD;

import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Renderer callbacks run on the GLSurfaceView rendering thread, while view callbacks and the
 * public methods run on whichever thread calls them.
 */
public class MCDView extends GLSurfaceView implements GLSurfaceView.Renderer {
    // MCD provides the interface to the underlying native model
    private MCD m_oMCD = null;

    /**
     * Viewport size in density-independent units, set by onSizeChanged; 200 by 500 is only sent if
     * SetViewport runs before the first size change.
     */
    private int m_nWidth = 200;
    private int m_nHeight = 500;
    /**
     * Set by openModel and cleared by closeModel; it gates UpdateJNI in onDrawFrame and the
     * viewport reapply in initializeDisplayAdapter. Being a single flag, closing any path stops
     * per-frame updates.
     */
    private boolean m_bOpenModel = false;
    /**
     * Pixels per density-independent unit, the divisor used in onSizeChanged.
     */
    private float m_displayDensity = 1.0f;

    /**
     * JSON with AppType and MaxGPUMemSize passed to InitDisplayAdapterJNI. If init skips building
     * it, parsing "UnSpecified" in getSystemAndOpenGLInformationEx throws JSONException and the GL
     * report becomes null.
     */
    private String m_sAppTypeAndGPUInfo = "UnSpecified";

    /**
     * A concurrent set, so onSurfaceCreated can iterate it on the GL thread while other threads
     * add or remove names; adding a name twice keeps one entry.
     */
    private Set<String> m_eventNameSet = ConcurrentHashMap.newKeySet();
    /**
     * Caller-chosen cache path; while null, onSurfaceCreated falls back to the app cache
     * directory.
     */
    private String m_sCachePath = null;
    /**
     * GL report cached by onSurfaceCreated: "" before the first surface, null if building it
     * failed.
     */
    private String m_strOpenGLInfo = "";

    /**
     * Delivers the JSON string as an onCallbackEvent event to the JS component whose tag is this
     * view's id; the event name must match the one declared in MCDViewManager's bubbling event
     * map.
     */
    public void onCallbackEvent(String p_strJson) {
        WritableMap event = Arguments.createMap();
        event.putString("json", p_strJson);
        // The cast holds because MCDViewManager builds this view with a ThemedReactContext.
        ReactContext reactContext = (ReactContext) getContext();
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        "onCallbackEvent",
                        event);
    }

    /**
     * Sends an onViewCreation event with an empty payload to the JS component tagged with this
     * view's id.
     */
    public void onViewCreation() {
        WritableMap event = Arguments.createMap();
        ReactContext reactContext = (ReactContext) getContext();
        reactContext
                .getJSModule(RCTEventEmitter.class)
                .receiveEvent(
                        getId(),
                        "onViewCreation",
                        event);
    }

    /**
     * Both constructors funnel into init; this one is used by MCDViewManager.
     */
    public MCDView(Context _oContext) {
        super(_oContext);
        init(_oContext);
    }

    /**
     * Variant used when the view is inflated with layout attributes.
     */
    public MCDView(Context _oContext, AttributeSet _oAttributeSet) {
        super(_oContext, _oAttributeSet);
        init(_oContext);
    }

    private void init(Context _oContext) {
        // For example, a density of 2.75 turns a 1080-pixel width into 392 units in onSizeChanged.
        m_displayDensity = _oContext.getResources().getDisplayMetrics().density;

        // Get the max GPU mem size
        ActivityManager.MemoryInfo memoryinfo = new ActivityManager.MemoryInfo();
        ActivityManager activityManager = (ActivityManager) _oContext.getSystemService(Context.ACTIVITY_SERVICE);
        // getMemoryInfo fills the struct in place; availMem and totalMem are bytes of system
        // memory.
        activityManager.getMemoryInfo(memoryinfo);
        long availmem = 0;
        // A non-positive availMem is clamped to 0.
        if (memoryinfo.availMem > 0) {
            availmem = memoryinfo.availMem;
        }
        long totalmem = 0;
        // totalmem stays 0 unless totalMem exceeds availmem. So with availMem 2 GiB and totalMem 6
        // GiB the report records 6442450944; if totalMem were not larger, totalmem is 0, the check
        // below fails and the report stays "UnSpecified".
        if (memoryinfo.totalMem > availmem) {
            totalmem = memoryinfo.totalMem;
        }
        if (availmem <= totalmem) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("AppType", "Mobile");
                jsonObject.put("MaxGPUMemSize", Long.toString(totalmem));
                m_sAppTypeAndGPUInfo = jsonObject.toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }

        // Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and an 8-bit
        // stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 16, 8);
        getHolder().setFormat(PixelFormat.RGB_888);
        setFocusableInTouchMode(true); // Allow key down events.
        // GLSurfaceView requires the config chooser and client version to be set before
        // setRenderer, which would otherwise throw IllegalStateException.
        setEGLContextClientVersion(2);

        // Starts the rendering thread that calls onSurfaceCreated, onSurfaceChanged and
        // onDrawFrame on this object.
        setRenderer(this);
        setZOrderOnTop(false);
        // Keeps the context across pause, so the m_oMCD null check in onSurfaceCreated skips
        // rebuilding when the surface comes back.
        setPreserveEGLContextOnPause(true);
    }

    /**
     * Does nothing until onSurfaceCreated has made the native object, which is why setCachePath
     * also stores the path for later.
     */
    private void initializeDisplayAdapter(String strCachePath) {
        if (m_oMCD != null) {
            m_oMCD.InitDisplayAdapterJNI(m_sAppTypeAndGPUInfo, strCachePath, "", "");

            // Reapply the viewport if a model is already open
            if (m_bOpenModel == true) {
                SetViewport(m_nWidth, m_nHeight);
            }
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        // The native object is created once per attachment to the window. Because the EGL context
        // is preserved on pause, a recreated surface does not rebuild the model.
        if (m_oMCD == null) {
            // The MCD gets a reference to this view, then CreateMCDJNI runs before any other
            // native call on it.
            m_oMCD = new MCD(this);
            m_oMCD.CreateMCDJNI();

            // A path given through setCachePath is used; a null path is turned into an empty string
            // before it crosses into native code.
            String strCachePath = getContext().getCacheDir().toPath().normalize().toString();
            initializeDisplayAdapter(m_sCachePath != null ? m_sCachePath : (strCachePath == null ? "" : strCachePath));

            // Names added before the native object existed, or kept across a detach, are
            // registered with it here.
            for (String event : m_eventNameSet) {
                m_oMCD.AddEventCallbackJNI(event);
            }

            // Collected once per native object, inside the null check, while the new GL context is
            // current.
            m_strOpenGLInfo = getSystemAndOpenGLInformationEx(gl10);
        }
    }

    @Override
    public void onSizeChanged(int _nWidth, int _nHeight, int _nPreviousWidth, int _nPreviousHeight) {
        super.onSizeChanged(_nWidth, _nHeight, _nPreviousWidth, _nPreviousHeight);
        // Converts pixels to density-independent units with truncation: 1080 / 2.75 = 392.7
        // becomes 392.
        m_nWidth = (int)(_nWidth / m_displayDensity);
        m_nHeight = (int)(_nHeight / m_displayDensity);
        // The surface buffer takes the smaller unit size and the system scales it to fill the
        // view.
        getHolder().setFixedSize(m_nWidth, m_nHeight);
        // Skipped until the native object exists; onSurfaceCreated reapplies it through
        // initializeDisplayAdapter only when a model is open, and openModel sends it after
        // opening.
        SetViewport(m_nWidth, m_nHeight);
    }

    private void SetViewport(int _nWidth, int _nHeight) {
        if (m_oMCD != null) {
            // Produces {"Viewport":{"width":W,"height":H}} sent under the "Viewport" path.
            JSONObject rootJSON = new JSONObject();
            JSONObject viewportJSON = new JSONObject();
            try {
                viewportJSON.put("width", _nWidth);
                viewportJSON.put("height", _nHeight);
                rootJSON.put("Viewport", viewportJSON);

                String strJSON = rootJSON.toString();
                // The string returned by SetJNI is ignored here.
                m_oMCD.SetJNI("Viewport", strJSON);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }
        }
    }

    public void closeModel(String _oPath) {
        // Null or empty paths are ignored, as are calls made before onSurfaceCreated.
        if(m_oMCD != null && _oPath != null && _oPath.length() > 0) {
            m_oMCD.CloseModelJNI(_oPath);
            m_bOpenModel = false;
        }
    }

    public void openModel(String _oPath) {
        if(m_oMCD != null && _oPath != null && _oPath.length() > 0) {
            m_oMCD.OpenModelJNI(_oPath);
            // Pushes the current size right after opening, so the new model starts with the view's
            // dimensions.
            SetViewport(m_nWidth, m_nHeight);
            m_bOpenModel = true;
        }
    }

    @Override
    public void onDrawFrame(GL10 gl10) {
        // Runs on the rendering thread each frame; nothing is updated until a model is open.
        if (m_oMCD != null && m_bOpenModel == true)
            m_oMCD.UpdateJNI();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (m_oMCD != null) {
            // Callbacks are unregistered before the native object is destroyed. The names stay in
            // m_eventNameSet, so a reattached view's onSurfaceCreated makes a new object with them.
            for (String event : m_eventNameSet) {
                m_oMCD.RemoveEventCallbackJNI(event);
            }
            // Destroys the native object; setting the field to null afterwards turns later
            // forwards into no-ops and lets onSurfaceCreated build a new one. A second call, such
            // as from DeallocBridge, finds null and does nothing.
            m_oMCD.DestroyMCDJNI();
            m_oMCD = null;
        }
    }

    public void motionMove(int x, int y, int dX, int dY, int nMotionMode) {
        // The short casts keep the low 16 bits, so 40000 arrives as -25536.
        if(m_oMCD != null)
            m_oMCD.MotionMoveJNI((short)x, (short)y, (short)dX, (short)dY, (short)nMotionMode);
    }

    public void motionMoveTo(float x, float y, float z, float dirX, float dirY, float dirZ, boolean bUp) {
        if (m_oMCD != null) {
            m_oMCD.MotionMoveToJNI(x, y, z, dirX, dirY, dirZ, bUp);
        }
    }

    public void motionRotate(int x, int y, boolean bViaCOI) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateJNI((short)x, (short)y, bViaCOI);
        }
    }

    public void motionRotateByAngle(int dX, int dY, float angle) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateByAngleJNI((short)dX, (short)dY, angle);
        }
    }

    public void motionRotateAroundPoint(int ptX, int ptY, float x, float y, float z) {
        if (m_oMCD != null) {
            m_oMCD.MotionRotateAroundPointJNI((short)ptX, (short)ptY, x, y, z);
        }
    }

    public void commitCameraChanges(int deltaFPS) {
        if (m_oMCD != null) {
            m_oMCD.CommitCameraChangesJNI(deltaFPS);
        }
    }

    public void goHome(boolean bIsResetRotation) {
        if (m_oMCD != null) {
            m_oMCD.GoHomeJNI(bIsResetRotation);
        }
    }

    public void fit(boolean bIsResetRotation) {
        if (m_oMCD != null) {
            m_oMCD.FitJNI(bIsResetRotation);
        }
    }

    public void fitToScreenBox(int left, int top, int right, int bottom, float nearZ, float focusZ, float farZ, float hfov, float vfov, boolean bIsLinearReset) {
        if (m_oMCD != null) {
            m_oMCD.FitToScreenBoxJNI((short)left, (short)top, (short)right, (short)bottom, nearZ, focusZ, farZ, hfov, vfov, bIsLinearReset);
        }
    }

    public void fitToRange(String path, boolean linear_reset) {
        if (m_oMCD != null) {
            m_oMCD.FitToRangeJNI(path, linear_reset);
        }
    }

    /**
     * Returns the native result string, or "" when there is no native object.
     */
    public String destroy(String _oParentJSONPath, String path) {
        if (m_oMCD != null) {
            return m_oMCD.DestroyJNI(_oParentJSONPath, path);
        }
        return "";
    }

    public String create(String _oJSONPath, String _oJSON) {
        if (m_oMCD != null) {
            return m_oMCD.CreateJNI(_oJSONPath, _oJSON);
        }
        return "";
    }

    public String set(String _oJSONPath, String _oJSON) {
        if (m_oMCD != null) {
            return m_oMCD.SetJNI(_oJSONPath, _oJSON);
        }

        return "";
    }

    public String get(String _oJSONPath, String _oJSON) {
        if (m_oMCD != null) {
            return m_oMCD.GetJNI(_oJSONPath, _oJSON);
        }
        return "";
    }

    public void reset(String _oJSONPath, String _oJSON) {
        if (m_oMCD != null) {
            m_oMCD.ResetJNI(_oJSONPath, _oJSON);
        }
    }

    public String locate(int x, int y) {
        if (m_oMCD != null) {
            return m_oMCD.LocateJNI((short)x, (short)y);
        }
        return "";
    }

    public String locateByJson(String _oJSON) {
        if (m_oMCD != null) {
            return m_oMCD.LocateByJsonJNI(_oJSON);
        }
        return "";
    }

    /**
     * Returns false when there is no native object; otherwise the native return value is passed
     * through.
     */
    public boolean locateAsync(String _oJSON) {
        if (m_oMCD != null) {
            return m_oMCD.LocateAsyncJNI(_oJSON);
        }
        return false;
    }

    /**
     * The name is recorded even before the native object exists, so onSurfaceCreated can register
     * it later. A repeated name is still sent to AddEventCallbackJNI again.
     */
    public void addEventCallback(String _oEventType) {
        if (m_oMCD != null) {
            m_oMCD.AddEventCallbackJNI(_oEventType);
        }
        m_eventNameSet.add(_oEventType);
    }

    /**
     * Removing the name from the set keeps it from being replayed into a future native object.
     */
    public void removeEventCallback(String _oEventType) {
        if (m_oMCD != null) {
            m_oMCD.RemoveEventCallbackJNI(_oEventType);
        }
        m_eventNameSet.remove(_oEventType);
    }

    /**
     * This reinitialises the display adapter with a caller-chosen path. Before the surface has been
     * created, the path is kept for onSurfaceCreated.
     */
    public void setCachePath(String _oCachePath) {
        // Stored first so a later onSurfaceCreated uses this path instead of the app cache
        // directory.
        m_sCachePath = _oCachePath;
        // When the native object already exists, the adapter is initialised again right away with
        // the path as given.
        initializeDisplayAdapter(_oCachePath);
    }

    public void snapshot(String _oJSON) {
        if (m_oMCD != null) {
            m_oMCD.SnapshotJNI(_oJSON);
        }
    }

    /**
     * Returns the cached report without touching GL, so it can be called from any thread.
     */
    public String getSystemAndOpenGLInformation() {
        return m_strOpenGLInfo;
    }

    /**
     * Must run on the rendering thread with a current context, since every query reads the live GL
     * state. Results are grouped into Platform, GL Information, Frame Buffer, Vertex Shader,
     * Fragment Shader, Textures and Rasterizer sections.
     */
    private String getSystemAndOpenGLInformationEx(GL10 gl) {
        try {
            JSONObject jsonObjectApptypeGPU = new JSONObject(m_sAppTypeAndGPUInfo);
            String strMaxGPUMem = jsonObjectApptypeGPU.optString("MaxGPUMemSize");
            // Reads back the total memory recorded by init, stored there as a decimal string.
            long lMaxGPUMem = Long.parseLong(strMaxGPUMem);
            JSONObject jsonObjectPlatform = new JSONObject();
            jsonObjectPlatform.put("Name", "Android");
            // Bytes to megabytes with integer division: 6442450944 / 1048576 gives "6144 MB".
            jsonObjectPlatform.put("RAM", Long.toString(lMaxGPUMem/(1024*1024)) + " MB");

            JSONObject jsonObjectGLInformation = new JSONObject();
            jsonObjectGLInformation.put("GL Vendor", gl.glGetString(GL10.GL_VENDOR));
            jsonObjectGLInformation.put("GL Renderer", gl.glGetString(GL10.GL_RENDERER));
            jsonObjectGLInformation.put("GL Version", gl.glGetString(GL10.GL_VERSION));
            jsonObjectGLInformation.put("Shading Language Version", gl.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION));
            jsonObjectGLInformation.put("ANGLE", getAngle(gl));

            JSONObject jsonObjectFrameBuffer = new JSONObject();
            // Each single-value query writes into a fresh one-int heap buffer, whose backing array
            // index 0 is then read.
            IntBuffer intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_RED_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Red Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_GREEN_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Green Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_BLUE_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Blue Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_ALPHA_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Aplha Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_DEPTH_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Depth Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_STENCIL_BITS, intBuffer);
            jsonObjectFrameBuffer.put("Stencil Bits", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_RENDERBUFFER_SIZE, intBuffer);
            jsonObjectFrameBuffer.put("Max Render Buffer Size", Integer.toString(intBuffer.array()[0]));

            // The query yields the maximum viewport width and height, the two values that
            // describeRange prints.
            intBuffer = IntBuffer.allocate(4);
            // This query writes two ints into the four-int buffer.
            gl.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, intBuffer);
            jsonObjectFrameBuffer.put("Viewport Dimension", describeRange(intBuffer, 4));

            JSONObject jsonVertexShader = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_VARYING_VECTORS, intBuffer);
            jsonVertexShader.put("Max Varying Vectors", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_VERTEX_ATTRIBS, intBuffer);
            jsonVertexShader.put("Max Vertex Attributes", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, intBuffer);
            jsonVertexShader.put("Max Vertex Uniform Vectors", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_VERTEX_TEXTURE_IMAGE_UNITS, intBuffer);
            jsonVertexShader.put("Max Vertex Image Units", Integer.toString(intBuffer.array()[0]));

            JSONObject jsonFragmentShader = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intBuffer);
            jsonFragmentShader.put("Max Fragment Uniform Vectors", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_TEXTURE_IMAGE_UNITS, intBuffer);
            jsonFragmentShader.put("Max Texture Image Units", Integer.toString(intBuffer.array()[0]));

            jsonFragmentShader.put("Float/Int Precision", getFloatIntPrecision());

            JSONObject jsonTextures = new JSONObject();
            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_COMBINED_TEXTURE_IMAGE_UNITS, intBuffer);
            jsonTextures.put("Max Combined Texture Image Units", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE, intBuffer);
            jsonTextures.put("Max CubeMap Texture Size", Integer.toString(intBuffer.array()[0]));

            intBuffer = IntBuffer.allocate(1);
            gl.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, intBuffer);
            jsonTextures.put("Max Texture Size", Integer.toString(intBuffer.array()[0]));

            FloatBuffer fbMaxAnisotropy = FloatBuffer.allocate(1);
            // The float query goes through the static GLES20 call with the anisotropic-filtering
            // extension constant.
            GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, fbMaxAnisotropy);
            jsonTextures.put("Max Anisotropy", Float.toString(fbMaxAnisotropy.array()[0]));

            JSONObject jsonRasterizer = new JSONObject();
            intBuffer = IntBuffer.allocate(4);
            // The range query writes a minimum and a maximum, the two values describeRange prints.
            gl.glGetIntegerv(GLES20.GL_ALIASED_LINE_WIDTH_RANGE, intBuffer);
            jsonRasterizer.put("Aliased Line Width Range", describeRange(intBuffer, 2));

            intBuffer = IntBuffer.allocate(4);
            gl.glGetIntegerv(GLES20.GL_ALIASED_POINT_SIZE_RANGE, intBuffer);
            jsonRasterizer.put("Aliased Point Size Range", describeRange(intBuffer, 2));

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("Platform", jsonObjectPlatform);
            jsonObject.put("GL Information", jsonObjectGLInformation);
            jsonObject.put("Frame Buffer", jsonObjectFrameBuffer);
            jsonObject.put("Vertex Shader", jsonVertexShader);
            jsonObject.put("Fragment Shader", jsonFragmentShader);
            jsonObject.put("Textures", jsonTextures);
            jsonObject.put("Rasterizer", jsonRasterizer);
            return jsonObject.toString();
        } catch (JSONException ex){
            // On a JSON error the whole report becomes null, which getSystemAndOpenGLInformation
            // then returns.
            return null;
        }
    }

    /**
     * The buffer must hold at least nSize ints, and nSize must be 2 to 4 so both printed slots are
     * filled. For example, {1, 8, 0, 0} with nSize 2 gives "[1,8]".
     */
    private String describeRange(IntBuffer intBuffer, int nSize) {
        String[] arrayString = new String[4];
        int[] intArray = intBuffer.array();
        for (int i = 0; i < nSize; i++) {
            arrayString[i] = Integer.toString(intArray[i]);
        }

        String strRange = "[" + arrayString[0] + "," + arrayString[1] + "]";
        return strRange;
    }

    /**
     * With the flag set to true, the answer depends only on the two uniform-vector limits: 256 and
     * 256 give "Yes, D3D11", while 224 fragment vectors give "Yes, D3D9".
     */
    private String getAngle(GL10 gl) {
        // Guess the ANGLE backend from the uniform vector limits
        IntBuffer intBuffer = IntBuffer.allocate(1);
        gl.glGetIntegerv(GLES20.GL_MAX_FRAGMENT_UNIFORM_VECTORS, intBuffer);
        int[] nFUV = intBuffer.array();
        intBuffer = IntBuffer.allocate(1);
        gl.glGetIntegerv(GLES20.GL_MAX_VERTEX_UNIFORM_VECTORS, intBuffer);
        int[] nVUV = intBuffer.array();
        Boolean MCVF_IS_ANGLE = true;
        String strANGLE = "No";
        if (MCVF_IS_ANGLE) {
            strANGLE = "Yes, D3D11";
            if (!isPowerOfTwo(nFUV[0]) || !isPowerOfTwo(nVUV[0])) {
                strANGLE = "Yes, D3D9";
            }
        }
        return strANGLE;
    }

    /**
     * n & (n - 1) clears the lowest set bit, leaving 0 only for a single bit: 8 & 7 = 0 is true,
     * 12 & 11 = 8 is false. Zero is excluded explicitly because 0 & -1 is 0.
     */
    private Boolean isPowerOfTwo(int n) {
        return (n != 0) && ((n & (n - 1)) == 0);
    }

    /**
     * The result is two parts joined by "/". The first part comes from the precision bits of the
     * high-float query and the second from the range of the high-int query.
     */
    private String getFloatIntPrecision() {
        // glGetShaderPrecisionFormat writes two range values and one precision value; both buffers
        // are sized two.
        IntBuffer intRange = IntBuffer.allocate(2);
        IntBuffer intPrecision = IntBuffer.allocate(2);
        String strFI = "";
        GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_FLOAT, intRange, intPrecision);
        // In OpenGL ES 2.0, a fragment shader without high precision reports zero precision and
        // range, so nonzero bits mean highp; for example, 23 bits give "highp/".
        if (intPrecision.array()[0] != 0) {
            strFI += "highp/";
        } else {
            strFI += "mediump/";
        }

        // A fresh range buffer for the int query, while the precision buffer is reused.
        intRange = IntBuffer.allocate(2);
        GLES20.glGetShaderPrecisionFormat(GLES20.GL_FRAGMENT_SHADER, GLES20.GL_HIGH_INT, intRange, intPrecision);
        int[] highIntRange = intRange.array();
        // A nonzero upper range, such as 30, yields "highp"; a zero range yields "lowp", giving
        // results like "highp/highp" or "mediump/lowp".
        if (highIntRange[1] != 0) {
            strFI += "highp";
        } else {
            strFI += "lowp";
        }

        return strFI;
    }

    /**
     * Left empty because the viewport is pushed from onSizeChanged in density-independent units
     * instead.
     */
    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
    }
}
