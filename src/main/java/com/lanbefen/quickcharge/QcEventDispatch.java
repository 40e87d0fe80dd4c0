/*
 * Connects the Android side to a native core: renderer callbacks, key, touch and acceleration
 * events, audio and data-source calls are each forwarded to a native method. The constructor hands
 * the core a device description at once, and the GL renderer strings are captured in
 * onSurfaceCreated and read back by the getters. Native callbacks are registered once, in
 * onSurfaceCreated when they were already set, otherwise on the first onDrawFrame after the
 * surface exists. Each onDrawFrame renders natively and then tells m_view the frame is done; in
 * GLSurfaceViewMono that call lets its helper thread request the next frame.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.FileDescriptor;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class QcEventDispatch implements GLSurfaceView.Renderer
{
    // ==============================================Native Prototypes ============================================
    private native void qcInit(String deviceDescription);
    private static native int qcDecodeOpenDataSource(FileDescriptor descriptor, long offset, long length);
    static native void qcSetHWInfo(boolean accel, boolean magnetometer, boolean gyro, boolean light, boolean proximity, boolean touchScreen, boolean temperature, boolean hardwareKeyboard);
    public static native void qcBench(int action);
    private static native void qcSetCallbacks(QcJNICallbacks jniCallbacks);
    private static native int qcSpoolAudio(int stream, short[] data, int size);
    private static native void qcReleaseAudio(int stream);
    public static native void qcSongEnded();
    private static native void qcRender();
    public static native void qcSleep(int milliSeconds);
    private native void qcShutDown();
    private static native void qcPause(boolean pause);
    protected QcView m_view;
    private boolean m_paused = false;
    private static native void qcResize(int w, int h);
    private static native boolean qcAcceleration(float x, float y, float z);
    private static native boolean qcTouchEvent(int pointer, long when, float x, float y, float pressure, float size, int action, int edgeFlags); 
    private static native boolean qcKeyDown(int keyCode, int flags, int metaState);
    private static native boolean qcKeyUp(int keyCode, int flags, int metaState);
    public static native String qcOnMessage(String msg);
    private String m_rendererInfo = null;
    private String m_rendererVersion = null;
    private String m_rendererExtensions = null;
    private String m_deviceDescription = null;
    private boolean m_surfaceCreated = false;
    public static native void qcStop();
    public static native void qcStartThread(int densityDpi);
    public SensorManager m_sensorManager;

    // ============================================== Variables ============================================
    boolean m_setCallbacks = false;
    private QcJNICallbacks m_callbacks = null;
    private Context m_context;

    // ============================================== Constructors ============================================
        
    public QcEventDispatch(Context context)
    {
        m_context=context;

        // Fields are joined with "::" in the order manufacturer, model, release and display.
        m_deviceDescription = Build.MANUFACTURER + "::" + Build.MODEL + "::" + Build.VERSION.RELEASE + "::" + Build.DISPLAY;
        Log.v("QcEventDispatch", "Device Description: " + m_deviceDescription);

        qcInit(m_deviceDescription);
    }

    /*
    ** Forwards pause state changes to the core, only when the state changes. 
    */
    public void pause(boolean pause)
    {
        // Repeated calls with the same state do not reach the native core.
        if (pause!=m_paused)
        {
            m_paused=pause;
            qcPause(pause);
        }
    }

    public void newContext(Context context)
    {
        m_context=context;
    }

    public Context getContext()
    {
        return(m_context);
    }

    public String handleMessage(String msg)
    {
        return("");
    }

    public String getRendererInfo()
    {
        // Returns an empty string until onSurfaceCreated has stored the GL_RENDERER string; the
        // two getters below do the same.
        return(m_rendererInfo != null ? m_rendererInfo : "");
    }

    public String getRendererExtensions()
    {
        return(m_rendererExtensions != null ? m_rendererExtensions : "");
    }

    public String getRendererVersion()
    {
        return(m_rendererVersion != null ? m_rendererVersion : "");
    }

    public void sleep(int milliSeconds)
    {
        qcSleep(milliSeconds);
    }

    public int spoolData(int stream, short[] data, int size)
    {
        return(qcSpoolAudio(stream, data, size));
    }

    public void releaseData(int stream)
    {
        Log.v("QcEventDispatch", "releaseData");
        qcReleaseAudio(stream);
    }

    public void setCallbacks(QcJNICallbacks jniCallbacks)
    {
        Log.v("QcEventDispatch", "setCallbacks");
        m_callbacks=jniCallbacks;
    }

    public void setView(QcView view)
    {
        m_view=view;
        // The view's context supplies the SensorManager, so setView must run before
        // m_sensorManager is read.
        m_sensorManager=(SensorManager)m_view.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public int openDataSource(FileDescriptor fd, long offset, long length)
    {
        Log.v("QcEventDispatch", "openDataSource");
        return(qcDecodeOpenDataSource(fd, offset, length));
    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config)
    {
        Log.v("QcEventDispatch", "onSurfaceCreated");

        m_rendererInfo=gl.glGetString(GL10.GL_RENDERER);
        m_rendererExtensions=gl.glGetString(GL10.GL_EXTENSIONS);
        m_rendererVersion=gl.glGetString(GL10.GL_VERSION);

        m_surfaceCreated=true;

        // Only when setCallbacks ran before the surface existed; otherwise onDrawFrame does the
        // registration.
        if((m_setCallbacks == false) && (m_callbacks != null))
        {
            m_setCallbacks=true;
            qcSetCallbacks(m_callbacks);
        }
    }

    public void onSurfaceChanged(GL10 gl, int w, int h)
    {
        Log.v("QcEventDispatch", "onSurfaceChanged");

        // A size change always unpauses the native core before it is told the new dimensions.
        pause(false);

        qcResize(w, h);
    }

    public void onDrawFrame(GL10 gl)
    {
        // Registration happens at most once, because m_setCallbacks is set before the native call,
        // in either this method or onSurfaceCreated.
        if((m_surfaceCreated == true) && (m_setCallbacks == false))
        {
            m_setCallbacks=true;
            qcSetCallbacks(m_callbacks);
        }

        qcRender();
        // The completion signal comes after qcRender returns, so a new frame is not requested
        // while this one is being drawn.
        m_view.onRenderComplete();
    }

    public static boolean onKeyDown(int keyCode, KeyEvent msg) 
    {
        boolean status = false;

        // An ACTION_MULTIPLE event carries a string; each code point is sent as its own key-down,
        // and the result is true if any of them was handled.
        if(msg.getAction() == KeyEvent.ACTION_MULTIPLE)
        {
            String chars = msg.getCharacters();

            // Stepping by charCount keeps surrogate pairs together: a character outside the Basic
            // Multilingual Plane takes two chars, so i advances by 2.
            for(int i=0; i<chars.length(); i+=Character.charCount(chars.codePointAt(i)))
            {
                if(qcKeyDown(chars.codePointAt(i), msg.getFlags(), msg.getMetaState()))
                    status = true;
            }
            return(status);
        }

        status=qcKeyDown(keyCode, msg.getFlags(), msg.getMetaState());
        return(status);
    }

    public static boolean onKeyUp(int keyCode, KeyEvent msg) 
    {
        return(qcKeyUp(keyCode, msg.getFlags(), msg.getMetaState()));
    }

    public boolean onAccelerationEvent(SensorEvent s)
    {
        // Only the first three sensor values are forwarded; the native result is ignored and true
        // is always returned.
        qcAcceleration(s.values[0], s.values[1], s.values[2]);
        return(true);
    }

    public boolean onTouchEvent(MotionEvent msg)
    {
        int edgeFlags = msg.getEdgeFlags();
        int action = msg.getAction();
        boolean history = false;

        // Historical samples are sent first, oldest to newest, each with pointer 0 and the current
        // action and edge flags.
        for (int i=0; i < msg.getHistorySize(); ++i)
        {
            if(qcTouchEvent(0, msg.getHistoricalEventTime(i), msg.getHistoricalX(i), msg.getHistoricalY(i), msg.getHistoricalPressure(i), msg.getHistoricalSize(i), action, edgeFlags))
                history = true;
        }

        // The current sample is sent first in the expression, so it is always forwarded; the
        // result is true when it or any historical sample was handled.
        return(qcTouchEvent(0, msg.getEventTime(), msg.getX(), msg.getY(), msg.getPressure(), msg.getSize(), action, edgeFlags) || history);
    }

    public void shutDown()
    {
        Log.v("QcEventDispatch", "shutDown");
        qcShutDown();
    }
}
