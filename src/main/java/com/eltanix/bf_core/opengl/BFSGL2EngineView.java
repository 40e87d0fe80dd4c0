/*
 * Sets up a GL surface view for OpenGL ES 2.0. It does the same work as the ES 1.x view, except
 * that both config branches tell the chooser to use level 2 and the factory asks EGL for client
 * version 2. The engine is told of each context's creation and destruction and is installed as the
 * renderer. The EGL context is preserved across pause.
 */
package com.eltanix.bf_core.opengl;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.eltanix.bf_core.application.BFSEngine;
import com.eltanix.bf_core.debug.BFSDebug;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;

public class BFSGL2EngineView extends BFSGLEngineView {

	public BFSGL2EngineView(Context context, boolean supportsAlpha, boolean enableDepthBuffer, BFSEngine engine) 
	{
		super(context, engine);

		// If the user is asking for translucent rendering
		// then we need to provide additional settings
		if (supportsAlpha)
		{
			getHolder().setFormat(PixelFormat.TRANSLUCENT);
		}
		
	    // Set the context factory.
        setEGLContextFactory(new ContextFactory(engine));

	    // Set the config chooser. 
	    if (supportsAlpha)
	    {
	    	BFSEGLConfigChooser configChooser = new BFSEGLConfigChooser();
	    	configChooser.setRedSize(4,8);
	    	configChooser.setGreenSize(4,8);
	    	configChooser.setBlueSize(4,8);
	    	configChooser.setAlphaSize(4,8);
	    	configChooser.setDepthSize(enableDepthBuffer ? 16 : 0,enableDepthBuffer ? 24 : 0);
	    	// Level 2 matches the client version 2 that the context factory below requests, so the
	    	// chooser picks from configs suited to that context.
	    	configChooser.setContextLevel(2);
	    	
	    	setEGLConfigChooser(configChooser);
	    }
	    else
	    {    
	    	// The opaque branch asks for 5-6-5 colour limits and no alpha size, and uses the same
	    	// depth rule and context level.
	    	BFSEGLConfigChooser configChooser = new BFSEGLConfigChooser();
	    	configChooser.setRedSize(4,5);
	    	configChooser.setGreenSize(4,6);
	    	configChooser.setBlueSize(4,5);
	    	configChooser.setDepthSize(enableDepthBuffer ? 16 : 0,enableDepthBuffer ? 24 : 0);
	    	configChooser.setContextLevel(2);
	    	
	    	setEGLConfigChooser(configChooser);
	    }
	    
	    // Assign our engine as the renderer
        setRenderer(engine);
		 
        // Keep the render context when pasuing. Otherwise we have to recreate all of our OpenGL Resources when we resume
        setPreserveEGLContextOnPause(true);
	}

    
	// Context factories for setting the opengl client version
	private static class ContextFactory implements GLSurfaceView.EGLContextFactory {
		 private BFSEngine m_engine = null;
		 
		 public ContextFactory(BFSEngine engine)
		 {
			 m_engine = engine;
		 }
		 
        private static int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
        @Override
        public EGLContext createContext(EGL10 egl, EGLDisplay display, EGLConfig eglConfig) {
            BFSDebug.i("BFSGL2EngineView: Creating OpenGL ES 2.0 context");
            checkEglError("Before eglCreateContext", egl);
            // The attribute list pairs the client version key (0x3098) with 2 and ends with
            // EGL_NONE. No shared context is passed.
            int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, 2, EGL10.EGL_NONE };
            EGLContext context = egl.eglCreateContext(display, eglConfig, EGL10.EGL_NO_CONTEXT, attrib_list);
            checkEglError("After eglCreateContext", egl);
            
            // Errors are only logged, so the engine is told even if eglCreateContext failed.
            m_engine.onRenderContextCreated();            
            
            return context;
        }

        @Override
        public void destroyContext(EGL10 egl, EGLDisplay display,EGLContext context) {
        	BFSDebug.i("BFSGL1EngineView: Destroying context");
    		// The engine is told before the context is destroyed, while it is still valid.
    		m_engine.onRenderContextDestroyed();
            egl.eglDestroyContext(display, context);
        }
    }
}
