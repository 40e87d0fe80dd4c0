/*
 * Replaces GLSurfaceView with a surface whose EGL setup happens in the SurfaceHolder callbacks and
 * whose renderer calls are all posted to the Handler of a QcHandler, so they run on that handler's
 * thread. surfaceCreated builds or reuses the shared static display, context, config and window
 * surface, posts onSurfaceCreated, then takes a process-wide semaphore and starts a DoRender
 * thread. That thread polls m_requested and, when no frame is pending, posts m_renderRequest,
 * which swaps buffers and calls onDrawFrame; onRenderComplete clears the flag so the next frame
 * can be asked for. surfaceChanged recreates the window surface, and surfaceDestroyed stops and
 * joins the thread, releases the semaphore and tears EGL down.
 */
package com.lanbefen.quickcharge;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/*------------------------------------------------------------------------------------------------------------------------------------------

This class is a replacement for android.opengl.GLSurfaceView. It works very similarly. The only exception is that
this implementation is mono-threaded: rendering work is posted to the handler of the owning QcHandler, and a helper
thread only requests new frames.

The context passed to the constructor must implement QcHandler.

---------------------------------------------------------------------------------------------------------------------------------------*/
public class GLSurfaceViewMono extends SurfaceView implements SurfaceHolder.Callback
{
    // =============================== Public Constants ======================================
    final static public int RENDERMODE_WHEN_DIRTY = 0;
    final static public int RENDERMODE_CONTINUOUSLY = 1;

    // ============================ Private Properties =======================================
    private final static Semaphore sEglSemaphore = new Semaphore(1);
    private QcHandler m_activityHandler;
    private EGL10 m_egl;
    /**
     * The EGL handles are static, so every instance shares one display, context, config and
     * surface; surfaceCreated reuses any that are still non-null.
     */
    private static EGLSurface m_eglSurface = null;
    private static EGLDisplay m_eglDisplay = null;
    private static EGLContext m_eglContext = null;
    private static EGLConfig m_eglConfig = null;
    private GL10 m_gl;
    private int m_eGLContextClientVersion;
    private GLSurfaceView.EGLConfigChooser m_eGLConfigChooser;
    /**
     * Set on the handler thread inside the posted onSurfaceCreated runnable, and read from the
     * DoRender thread through requestRender, hence volatile.
     */
    private volatile boolean m_isRunning;
    /**
     * True while a render request is posted but not yet finished; DoRender sets it and
     * onRenderComplete or requestRender clears it, which keeps at most one m_renderRequest queued.
     */
    protected AtomicBoolean m_requested;
    private GLSurfaceView.Renderer m_renderer;
    protected DoRender m_doRender;
    /**
     * Only blocks the buffer swap in m_renderRequest; onDrawFrame is still called while paused.
     */
    private boolean m_paused = false;

    // ================================ Constructors ========================================= 

    public GLSurfaceViewMono(Context context) 
    {
        super(context);
        init(context);
    }

    public GLSurfaceViewMono(Context context, AttributeSet set)
    {
        super(context, set);
        init(context);
    }

    /**
     * Shared by both constructors; registers this view as its own SurfaceHolder callback so the
     * EGL lifecycle follows the surface.
     */
    private void init(Context context)
    {
        m_requested = new AtomicBoolean(false);
        m_activityHandler = null;
        m_isRunning = false;

        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
        // RGB_565 matches the 5/6/5 colour sizes that SimpleEGLConfigChooser scores as closest.
        holder.setFormat(PixelFormat.RGB_565);

        // The cast throws ClassCastException when the context does not implement QcHandler, so the
        // check below never sees a wrong type.
        m_activityHandler = (QcHandler) context;
        assert(m_activityHandler != null);
    }

    // ================================ Public Methods ======================================= 

    /*
    ** True once the renderer has received onSurfaceCreated.
    */
    public boolean isRunning()
    { 
        return(m_isRunning); 
    }

    /**
     * Called once a frame has been drawn; clearing the flag lets DoRender's next getAndSet return
     * false and post another request.
     */
    public void onRenderComplete()
    { 
        m_requested.set(false); 
    }

    /*
    ** Attach this object to the handler whose thread runs all GL work.
    */
    public void attach(QcHandler activity) 
    { 
        m_activityHandler = activity; 
    }

    /**
     * Must run before surfaceCreated, which reads both the config chooser and m_renderer; when no
     * chooser was set, one with a 16-bit depth buffer is installed.
     */
    public void setRenderer(GLSurfaceView.Renderer renderer)
    {
        Log.v("GLSurfaceViewMono", "setRenderer");

        if (m_activityHandler == null)
            Log.e("GLSufaceView MonoThread", "You need to use attach before calling this function");

        if(m_eGLConfigChooser == null)
            m_eGLConfigChooser = new SimpleEGLConfigChooser(true);

        m_renderer = renderer;

        Log.v("GLSurfaceViewMono", "Done with setRenderer");
    }
    
    public void setEGLConfigChooser(GLSurfaceView.EGLConfigChooser configChooser)
    {
        m_eGLConfigChooser = configChooser;
    }
    
    public void setEGLConfigChooser(boolean needDepth)
    {
        setEGLConfigChooser(new SimpleEGLConfigChooser(needDepth));
    }
    
    public void setEGLConfigChooser(int redSize, int greenSize, int blueSize,int alphaSize, int depthSize, int stencilSize)
    {
        setEGLConfigChooser(new ComponentSizeChooser(redSize, greenSize, blueSize, alphaSize, depthSize, stencilSize));
    }
    
    /**
     * Frames are driven by the DoRender thread whatever the mode, so the argument is ignored.
     */
    public void setRenderMode(int renderMode) 
    { 
        Log.e("GLSurfaceViewMono", "setRenderMode does nothing"); 
    }
    
    /**
     * Always reports RENDERMODE_WHEN_DIRTY even though DoRender keeps requesting frames.
     */
    public int getRenderMode()
    {
        Log.i("GLSurfaceViewMono", "getRenderMode does nothing");
        return(RENDERMODE_WHEN_DIRTY);
    }

    public void requestRender() 
    {
        // Before onSurfaceCreated has run, the request is dropped and the flag cleared, so
        // DoRender tries again on its next pass instead of staying blocked.
        if (!isRunning())
            m_requested.set(false);
        else 
            queueEvent(m_renderRequest);
    }
    
    public void surfaceCreated(SurfaceHolder holder)
    {
        Log.v("GLSurfaceViewMono", "surfaceCreated : valid " + holder.getSurface().isValid());

        // Allows one teardown and retry: when the first eglMakeCurrent fails, the display, context
        // and surface are destroyed and rebuilt; a second failure only logs and leaves the loop.
        boolean loopedOnce = false;
        m_egl = (EGL10) EGLContext.getEGL();

        while(true)
        {
            // The display and config are created together, so a non-null display means m_eglConfig
            // is already set from an earlier creation.
            if (m_eglDisplay == null) 
            {
                int[] version = new int[2];
                m_eglDisplay = m_egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
                m_egl.eglInitialize(m_eglDisplay, version);
                Log.v("GLSurfaceViewMono", "Version: " + version[0] + "." + version[1]);
                m_eglConfig = m_eGLConfigChooser.chooseConfig(m_egl, m_eglDisplay);
            }

            if (m_eglContext == null)
            {
                Log.v("GLSurfaceViewMono", "Creating context");
                m_eglContext = m_egl.eglCreateContext(m_eglDisplay, m_eglConfig, EGL10.EGL_NO_CONTEXT, null);
            }

            if ((m_eglContext == null) || (m_eglContext == EGL10.EGL_NO_CONTEXT))
                Log.e("GLSurfaceViewMono", "createContext failed");
        
            if (m_eglSurface == null)
                m_eglSurface = m_egl.eglCreateWindowSurface(m_eglDisplay, m_eglConfig, holder, null);
        
            if ((m_eglSurface == null) || (m_eglSurface == EGL10.EGL_NO_SURFACE))
                Log.e("GLSurfaceViewMono", "createWindowSurface failed");

            // On success the context is current on the thread running surfaceCreated, which is
            // where later GL calls are expected to run.
            if (m_egl.eglMakeCurrent(m_eglDisplay, m_eglSurface, m_eglSurface, m_eglContext))
                break;
            
            Log.i("GLSurfaceViewMono", "eglMakeCurrent failed");
            if (loopedOnce)
            {
                Log.e("GLSurfaceViewMono", "eglMakeCurrent failed TWICE");
                break;
            }
            loopedOnce = true;

            // Teardown order is unbind, then surface, context and display; the nulls make the next
            // pass create everything again.
            if (m_eglSurface != null && m_eglSurface != EGL10.EGL_NO_SURFACE) 
            {
                Log.v("GLSurfaceViewMono", "surfaceDestroyed: Destroying m_eglSurface");
                m_egl.eglMakeCurrent(m_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
                m_egl.eglDestroySurface(m_eglDisplay, m_eglSurface);
                m_eglSurface = null;
            }
            if (m_eglContext != null)
            {
                Log.v("GLSurfaceViewMono", "surfaceDestroyed: Destroying m_eglContext");
                m_egl.eglDestroyContext(m_eglDisplay, m_eglContext);
                m_eglContext = null;
            }
            if (m_eglDisplay != null) 
            {
                Log.v("GLSurfaceViewMono", "surfaceDestroyed: Terminating m_eglDisplay");
                m_egl.eglTerminate(m_eglDisplay);
                m_eglDisplay = null;
            }
        }

        // m_gl is taken from the context after the loop and passed to every renderer callback.
        m_gl = (GL10) m_eglContext.getGL();
        
        // Posting rather than calling directly keeps onSurfaceCreated on the handler thread and
        // sets m_isRunning there, so requestRender stays a no-op until the renderer is
        // initialised.
        queueEvent(new Runnable()
        {
            public void run()
            {
                m_isRunning = true;
                m_renderer.onSurfaceCreated(m_gl, m_eglConfig);
            }
        });

        /*
        ** Handle the RenderThread collaboration.
        */
        Log.i("GLSurfaceViewMono", "Starting render thread"); 
        try
        {
            Log.v("GLSurfaceViewMono", "Waiting to acquire semaphore in surfaceCreated");
            // The static semaphore has one permit, so only one DoRender thread exists across all
            // instances; a second view's surfaceCreated blocks here until the first
            // surfaceDestroyed releases it.
            sEglSemaphore.acquire();
            Log.v("GLSurfaceViewMono", "Acquired semaphore in onStart");
        }
        catch(InterruptedException e)
        { 
            return; 
        }
        // Started only after the permit is held; if the wait is interrupted the method returns
        // before any thread is created.
        m_doRender = new DoRender(this);
        m_doRender.start();
    }

    public static void showCallStack()
    {
        StackTraceElement[] ste = Thread.currentThread().getStackTrace();

        // Starts at index 2, leaving out the first two entries of the returned array, and logs
        // each remaining frame as class.method:line.
        for(int s=2, l=ste.length; s<l; ++s)
        {
            String classname = ste[s].getClassName();
            String method = ste[s].getMethodName();
            int line = ste[s].getLineNumber();
            Log.i("GLSurfaceView stack", classname + "." + method + ":" + line);
        }
    }
    
    /**
     * The render thread is stopped first so it posts no further requests while EGL is being
     * destroyed.
     */
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        Log.v("GLSurfaceViewMono", "surfaceDestroyed");

        // DoRender checks this volatile flag on each loop pass, so the thread ends within about
        // one sleep interval.
        m_doRender.m_active = false;

        try 
        {
            // Join waits for the thread to finish; whatever happens, the finally block gives the
            // semaphore back so a later surfaceCreated can start a new thread.
            m_doRender.join();
            Log.v("GLSurfaceViewMono", "About to release semaphore in onStop");
        } 
        catch (InterruptedException e) 
        {
        }
        catch (Exception e)
        {
            Log.w("GLSurfaceViewMono", "Failed to join DoRender: " + e.getMessage());
        }
        finally
        {
            sEglSemaphore.release();
        }
        m_doRender = null;
    
        m_isRunning = false;
        // Requests already posted may still run after this point; nulling the display and surface
        // makes m_renderRequest skip its buffer swap.
        if (m_eglSurface != null && m_eglSurface != EGL10.EGL_NO_SURFACE) 
        {
            Log.v("GLSurfaceViewMono", "surfaceDestroyed: Destroying m_eglSurface");
            m_egl.eglMakeCurrent(m_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            m_egl.eglDestroySurface(m_eglDisplay, m_eglSurface);
            m_eglSurface = null;
        }
        if (m_eglContext != null)
        {
            Log.v("GLSurfaceViewMono", "surfaceDestroyed: Destroying m_eglContext");
            m_egl.eglDestroyContext(m_eglDisplay, m_eglContext);
            m_eglContext = null;
        }
        if (m_eglDisplay != null) 
        {
            Log.v("GLSurfaceViewMono", "surfaceDestroyed: Terminating m_eglDisplay");
            m_egl.eglTerminate(m_eglDisplay);
            m_eglDisplay = null;
        }

        Log.v("GLSurfaceViewMono", "surfaceDestroyed: done");
    }

    /**
     * The window surface is destroyed and recreated for the new size and made current again before
     * onSurfaceChanged is posted with the new w and h.
     */
    public void surfaceChanged(SurfaceHolder holder, int format, final int w, final int h)
    {
        Log.v("GLSurfaceViewMono", "surfaceChanged");

        if (m_eglSurface != null && m_eglSurface != EGL10.EGL_NO_SURFACE) 
        {
            m_egl.eglMakeCurrent(m_eglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
            m_egl.eglDestroySurface(m_eglDisplay, m_eglSurface);
            m_eglSurface = null;
        }
        m_eglSurface = m_egl.eglCreateWindowSurface(m_eglDisplay, m_eglConfig, holder, null);
        
        if ((m_eglSurface == null) || (m_eglSurface == EGL10.EGL_NO_SURFACE))
            Log.e("GLSurfaceViewMono", "createWindowSurface failed");

        if (!m_egl.eglMakeCurrent(m_eglDisplay, m_eglSurface, m_eglSurface, m_eglContext))
            Log.e("GLSurfaceViewMono", "eglMakeCurrent failed");
        
        // Posted like the other renderer calls, so onSurfaceChanged runs after any render requests
        // already queued on the handler.
        queueEvent(new Runnable() 
        {
            public void run() 
            {
                m_renderer.onSurfaceChanged(m_gl, w, h);
            }
        });
    }
    
    public void onPause()
    {
        m_paused = true;
    }
    
    public void onResume()
    {
        m_paused = false;
    }
    
    /**
     * Every renderer call goes through here; if the QcHandler returns a null Handler the runnable
     * is dropped and only an error is logged.
     */
    public void queueEvent(Runnable r)
    {
        Handler h = m_activityHandler.getHandler();
        if(h != null)
            h.post(r);
        else
            Log.e("GLSurfaceViewMono", "Failed to get handler!");
    }

    // ====================================== Private Methods ======================================

    /*
    ** Posted to the main thread: swaps the buffers and draws the next frame. 
    */
    Runnable m_renderRequest = new Runnable() 
    {
        // The swap comes before onDrawFrame, so the frame drawn in one run is presented by the
        // swap at the start of the next run.
        public void run() 
        {
            // Skips the swap when the display or surface has been torn down, or while paused.
            if(m_eglDisplay != null && m_eglSurface != null && m_paused == false) 
            {
                if(m_eglSurface != EGL10.EGL_NO_SURFACE && m_egl != null)
                    m_egl.eglSwapBuffers(m_eglDisplay, m_eglSurface);
            }

            m_renderer.onDrawFrame(m_gl);
        }
    };

    // ======================================== Inner Classes ======================================= 

    /*
    ** A generic way to poke the main thread and ask it to issue a new rendering cycle.
    */
    protected class DoRender extends Thread
    {
        private GLSurfaceViewMono m_view;
        public volatile boolean m_active = true;

        DoRender(GLSurfaceViewMono view)
        {
            m_view = view;
        }

        /**
         * Polls about once per millisecond: qcSleep(1) sits between checks, so the thread never
         * waits on the handler directly.
         */
        public void run()
        {
            while(m_active == true)
            { 
                // getAndSet makes the check and the claim one atomic step; for example, with a
                // frame still pending it returns true and nothing is posted.
                if (m_requested.getAndSet(true) == false) 
                    m_view.requestRender();
                
                QcEventDispatch.qcSleep(1);
            }
        }

        protected void finalize() throws Throwable
        {
            Log.v("DoRender", "DoRender thread closing down");
        }
    }

    /**
     * Holds the attribute list and runs the two-pass eglChooseConfig query; subclasses only pick
     * one config from the candidates.
     */
    private abstract class BaseConfigChooser implements GLSurfaceView.EGLConfigChooser
    {
        public BaseConfigChooser(int[] configSpec)
        {
            m_configSpec = filterConfigSpec(configSpec);
        }

        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) 
        {
            int[] num_config = new int[1];
            // First pass passes a null array so EGL only reports how many configs match.
            if (!egl.eglChooseConfig(display, m_configSpec, null, 0,num_config)) 
                throw new IllegalArgumentException("eglChooseConfig failed");
            
            int numConfigs = num_config[0];
            
            // No matching config, or a failed query, is thrown as IllegalArgumentException rather
            // than returned as null.
            if (numConfigs <= 0)
                throw new IllegalArgumentException("No configs match configSpec");
            
            EGLConfig[] configs = new EGLConfig[numConfigs];
            // Second pass fills an array sized from the first count.
            if (!egl.eglChooseConfig(display, m_configSpec, configs, numConfigs, num_config)) 
                throw new IllegalArgumentException("eglChooseConfig#2 failed");
            
            EGLConfig config = chooseConfig(egl, display, configs);
            if (config == null) 
                throw new IllegalArgumentException("No config chosen");
            
            return(config);
        }

        abstract EGLConfig chooseConfig(EGL10 egl, EGLDisplay display, EGLConfig[] configs);

        protected int[] m_configSpec;

        /**
         * Only when m_eGLContextClientVersion equals 2 is the spec changed; for any other value it
         * is returned unchanged.
         */
        private int[] filterConfigSpec(int[] configSpec)
        {
            if (m_eGLContextClientVersion != 2) 
                return(configSpec);

            /* 
            ** Replace the terminating EGL_NONE with EGL_RENDERABLE_TYPE = ES2 and terminate again.
            */
                
            int len = configSpec.length;
            // Example for ComponentSizeChooser's 13-entry spec: entries 0..11 are copied, index 12
            // gets EGL_RENDERABLE_TYPE, 13 the ES2 bit and 14 EGL_NONE, giving 15 entries.
            int[] newConfigSpec = new int[len + 2];
            System.arraycopy(configSpec, 0, newConfigSpec, 0, len-1);
            newConfigSpec[len-1] = EGL10.EGL_RENDERABLE_TYPE;
            newConfigSpec[len] = 4; /* EGL_OPENGL_ES2_BIT */
            newConfigSpec[len+1] = EGL10.EGL_NONE;

            return(newConfigSpec);
        }
    }

    /**
     * The requested sizes are passed to EGL as minimums, then kept in fields so chooseConfig can
     * rank the returned configs.
     */
    private class ComponentSizeChooser extends BaseConfigChooser 
    {
        protected int m_redSize;
        protected int m_greenSize;
        protected int m_blueSize;
        protected int m_alphaSize;
        protected int m_depthSize;
        protected int m_stencilSize;
        private int[] m_value = new int[1];

        public ComponentSizeChooser(int redSize, int greenSize, int blueSize, int alphaSize, int depthSize, int stencilSize) 
        {
            super(new int[] { EGL10.EGL_RED_SIZE, 
                              redSize, 
                              EGL10.EGL_GREEN_SIZE, 
                              greenSize, 
                              EGL10.EGL_BLUE_SIZE,
                              blueSize, 
                              EGL10.EGL_ALPHA_SIZE, 
                              alphaSize, 
                              EGL10.EGL_DEPTH_SIZE, 
                              depthSize, 
                              EGL10.EGL_STENCIL_SIZE, 
                              stencilSize, 
                              EGL10.EGL_NONE});
            m_redSize = redSize;
            m_greenSize = greenSize;
            m_blueSize = blueSize;
            m_alphaSize = alphaSize;
            m_depthSize = depthSize;
            m_stencilSize = stencilSize;
        }

        /**
         * Keeps only configs whose depth and stencil reach the requested sizes and, among those,
         * returns the one with the smallest summed colour difference; ties keep the earlier
         * config, and null is returned when none qualifies.
         */
        @Override
        public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display,EGLConfig[] configs)
        {
            /* 
            ** Get the config closest in color sizes among those with at least the depth and stencil required.
            */
            EGLConfig closestConfig = null;
            int closestDistance = 1000;
            for(EGLConfig config : configs)
            {
                int d = findConfigAttrib(egl,display, config, EGL10.EGL_DEPTH_SIZE, 0);
                int s = findConfigAttrib(egl,display, config, EGL10.EGL_STENCIL_SIZE, 0);
                // A failed attribute query yields 0 through findConfigAttrib, so such a config
                // passes only when the requested size is 0.
                if((d >= m_depthSize) && (s >= m_stencilSize))
                {
                    int r = findConfigAttrib(egl,display, config, EGL10.EGL_RED_SIZE, 0);
                    int g = findConfigAttrib(egl,display, config, EGL10.EGL_GREEN_SIZE, 0);
                    int b = findConfigAttrib(egl,display, config, EGL10.EGL_BLUE_SIZE, 0);
                    int a = findConfigAttrib(egl,display, config, EGL10.EGL_ALPHA_SIZE, 0);

                    // Example with requested 5/6/5/0: an RGB565 config scores 0, while RGBA8888
                    // scores 3+2+3+8 = 16, so RGB565 wins.
                    int distance = Math.abs(r - m_redSize) + Math.abs(g - m_greenSize) + Math.abs(b - m_blueSize) + Math.abs(a - m_alphaSize);
                    if(distance < closestDistance) 
                    {
                        closestDistance = distance;
                        closestConfig = config;
                    }
                }
            }
            return(closestConfig);
        }

        /**
         * Reuses the single-element m_value buffer for each query and returns defaultValue when
         * eglGetConfigAttrib fails.
         */
        private int findConfigAttrib(EGL10 egl, EGLDisplay display,EGLConfig config, int attribute, int defaultValue)
        {
            if (egl.eglGetConfigAttrib(display, config, attribute, m_value)) 
                return(m_value[0]);

            return(defaultValue);
        }
    }

    private class SimpleEGLConfigChooser extends ComponentSizeChooser 
    {
        public SimpleEGLConfigChooser(boolean withDepthBuffer)
        {
            // Asks EGL for at least 4 bits per colour channel, no alpha, and a 16-bit depth buffer
            // only when requested.
            super(4, 4, 4, 0, withDepthBuffer ? 16 : 0, 0);
            /* Prefer RGB565 when matching */
            m_redSize = 5;
            // The fields are then raised to 5/6/5 after the super call, so only the distance
            // scoring prefers RGB565 while the EGL query keeps the looser 4-bit minimum.
            m_greenSize = 6;
            m_blueSize = 5;
        }
    }
}
