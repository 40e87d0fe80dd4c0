package com.eltanix.bf_core.application;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGL1EngineView;
import com.eltanix.bf_core.opengl.BFSGL2EngineView;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.ArrayList;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer that forwards render-thread callbacks to native code. Other threads only set lifecycle
 * flags and queue input events. onDrawFrame applies the flags and dispatches the events, so every
 * native update and input call happens on the render thread.
 */
public class BFSEngine implements GLSurfaceView.Renderer
{

	// Defines the event types dispatched to the native portion of the application.
    private static final int EventTypeTouch  = 0;
    private static final int EventTypeKey    = 1;
    private static final int EventTypeWindow = 2;
    
    // Defines the touch event types dispatched to the native portion of the application.
    public static final int TouchEventTypeDown   = 0;
    /**
     * These values are passed unchanged to nativeOnTouchEvent.
     */
    public static final int TouchEventTypeMove   = 1;
    public static final int TouchEventTypeUp     = 2;
    public static final int TouchEventTypeCancel = 3;
    
    // Defines the key event codes dispatched to the native portion of the application.
    public static final int KeyEventCodeBack = 0;
    public static final int KeyEventCodeMenu = 1;
    
    // Defines the key event types dispatched to the native portion of the application.
    public static final int KeyEventTypeDown = 0;
    public static final int KeyEventTypeUp   = 1;	

	private BFSGLEngineView	m_openGLView 			= null;
	private Object 			m_suspendLock			= null;					// The lock that is used to ensure the OpenGL thread has been paused.
	private Object 			m_lifeLock				= null;					// The lock that is used to ensure the OpenGL thread lifecycle follows the activity lifecycle.
	private Object			m_eventLock				= null;					// The lock that is used to ensure the event buffer is accessed in a thread-safe manner.
	private FrameRateCalculator m_fps				= null;					// The current frame rate calculator for FPS calculation. May be null.
	private boolean			m_created				= false;				// Indicates that the engine instance has been created and surfaceChanged has been invoked.
    private boolean			m_suspended				= false;		    	// Indicates that the OpenGL rendering thread has been paused.
    private boolean			m_suspending			= false;				// Indicates that the OpenGL rendering thread is pausing and not rendering current frames.
    private boolean			m_resuming				= false;				// Indicates that the OpenGL rendering thread is resuming and is rendering current frames.
    
    // Indicates if the onRenderContextCreated callback has been called but not yet dispatched to the native portion of the engine. This must happen before all other callbacks.
    private boolean 		m_renderContextCreatedCallbackPending = false;
    
    private ArrayList<Event> m_events     = null;				 // The event queue.
    private int              m_usableDisplayWidth  = -1;
    private int              m_usableDisplayHeight = -1;

	/**
	 * m_eventType decides the cast in onDrawFrame, so each subclass must pass its matching type to
	 * the constructor.
	 */
	private static class Event
	{
		public int m_eventType = -1;         // The event unique identifier.
		
		// Constructor.
		public Event(int eventType)
		{			
			m_eventType = eventType;
		}
	};

	private static class KeyEvent extends Event
	{
		public int  m_keyType  = -1;  // The key event type.
		public int  m_keyCode  = -1;  // The key event code.
		public long m_dt       = 0;  // The delta time since the previous key touch event.
		
		// Constructor.
		public KeyEvent(int keyType, int keyCode, long dt)
		{
			super(EventTypeKey);
			
			// Store the key event parameters.
			m_keyType  = keyType;
			m_keyCode  = keyCode;
			m_dt       = dt;
		}
	};
	
	private static class TouchEvent extends Event
	{
		public int   m_touchType = -1;      // The touch event type.
		public int   m_touchID   = -1;      // The touch event unique identifier.
		public float m_touchX    = -1.0f;   // The horizontal position of the touch down event.
		public float m_touchY    = -1.0f;   // The vertical position of the touch down event.
		public long  m_dt        =  0;      // The delta time since the previous touch event.
		
		// Constructor.
		public TouchEvent(int touchType, int touchID, float x, float y, long dt)
		{
			super(EventTypeTouch);
			
			// Store the touch event parameters.
			m_touchType = touchType;
			m_touchID   = touchID;
			m_touchX    = x;
			m_touchY    = y;
			m_dt        = dt;
		}
	};
	
	private static class WindowEvent extends Event
	{
		public boolean m_hasFocus = false;      // Indicates if the window has gained or lost focus.		
		
		// Constructor.
		public WindowEvent(boolean hasFocus)
		{
			super(EventTypeWindow);
			
			// Store the window event parameters.
			m_hasFocus = hasFocus;
		}
	};
	
	private static class FrameRateCalculator
	{
		/**
		 * Averages the last 250 frame times and logs once per full cycle. For example, 5000 ms
		 * over 250 frames gives 20 ms per frame, which is 50 FPS.
		 */
		private final int m_sampleCount = 250;
		private long[] m_samples     = null;
		private int    m_sampleIndex = 0;
		
		private long m_time       = 0;
		private long m_frameStart = 0;
		
		// Constructor.
		public FrameRateCalculator()
		{
			this.m_samples     = new long[m_sampleCount];
			this.m_sampleIndex = 0;
		}		

		public void onDrawFrame()
		{
			long currTimeDelta = System.currentTimeMillis() - m_frameStart;
			m_frameStart       = System.currentTimeMillis();
			
			// Keeps m_time as a running sum of the last 250 deltas: the sample being overwritten
			// is subtracted and the new delta is added.
			m_time -= this.m_samples[this.m_sampleIndex];
			m_time += currTimeDelta;
	
			this.m_samples[this.m_sampleIndex] = currTimeDelta;
			if(++this.m_sampleIndex == m_sampleCount)
			{
				this.m_sampleIndex = 0;

				double frameTime = m_time / (double)m_sampleCount;
				
				BFSDebug.i("Frame Average: " + frameTime);				
				BFSDebug.i("Current FPS: " + (1000.0 / frameTime));
			}		
		}			
	}	
	
	// Constructor.
	public BFSEngine(boolean enableFrameRateCalculator)
	{
		// Create the lifecycle synchronization locks.
		m_created  = false;
		m_lifeLock = new Object();
		
		// Create the event synchronization lock.
		m_eventLock = new Object();
		
		m_suspendLock = new Object();
		
		// Create a list to hold the events.
		m_events = new ArrayList<Event>();		

		// If requested, create the frame rate calculator.
		if(enableFrameRateCalculator == true)
		{
			m_fps = new FrameRateCalculator();
		}
	}
	
	// Clear all input events except window events.
	private void clearInputEvents()
	{
		// Filter out all events except for window events.
		synchronized(m_eventLock)
		{
			// Remove all events from the event list that are not for the window.
			ArrayList<Event> filteredEventList = new ArrayList<Event>();
			for(Event event : m_events)
			{
				// Window focus events survive, so native code still learns the focus state after a
				// resume. Touch and key events queued while suspended are dropped.
				if(event.m_eventType == EventTypeWindow)
				{
					filteredEventList.add(event);
				}
			}
			// A new list is built instead of removing entries during the iteration.
			m_events = filteredEventList;
		}
	}	
	
	// Detaches the game view from its view group parent.
	public void detachGameView()
	{
		if(this.m_openGLView != null)
		{
			ViewParent parent = this.m_openGLView.getParent();
			if(parent instanceof ViewGroup)
			{
				((ViewGroup)parent).removeView(this.m_openGLView);
			}
		}
	}
	
	public BFSGLEngineView getGameView()
	{
		return m_openGLView;
	}
	
	public int getUsableDisplayHeight()
	{
		return m_usableDisplayHeight;
	}
	
	public int getUsableDisplayWidth()
	{
		return m_usableDisplayWidth;
	}
	
	// Initializes the game engine
	public void initialize(boolean useOpenGLV2, boolean translucent, boolean useDepth)
	{
		// The view is created only once. Later calls keep the first view and its OpenGL ES
		// version.
		if(this.m_openGLView == null)
		{
			Application application = ApplicationContext.getMainApplicationInstance();
			if(useOpenGLV2)
			{
				BFSDebug.i("BFSEngine: Using OpenGLES 2.0");
				this.m_openGLView = new BFSGL2EngineView(application, translucent, useDepth, this);
			}
			else
			{
				BFSDebug.i("BFSEngine: Using OpenGLES 1.x");
				this.m_openGLView = new BFSGL1EngineView(application, translucent, useDepth, this);
			}
		}
	}
	
	@Override
	public void onDrawFrame(GL10 gl)
	{
		if(m_renderContextCreatedCallbackPending)
		{
			// Cleared first so that native code receives the notification exactly once, before any
			// resume, suspend or update on this frame.
			m_renderContextCreatedCallbackPending = false;
			NativeBridge.nativeOnRenderContextCreated();
		}
	
		// Process the current lifecycle event, if applicable.
		synchronized(m_lifeLock)
		{
			// If both flags are set, the resume is handled on this frame and the pending suspend
			// on the next.
			if(m_resuming == true)
			{
				if(m_suspended == true)
				{
					// Input queued while suspended is discarded before native code resumes.
					clearInputEvents();
					NativeBridge.nativeResume();
			        m_suspended = false;	        
			    }
				m_resuming  = false;
			}
			else if(m_suspending == true)
			{
				if(m_suspended == false)
				{
					NativeBridge.nativeSuspend();
			        m_suspended = true;
			    }
				m_suspending = false;
				
				// Indicate to the suspender that the engine has been suspended.
				synchronized(m_suspendLock)
				{
					// Wakes suspend(), which blocks until this point. The return also skips the
					// update and event dispatch.
					m_suspendLock.notifyAll();
				}
				
				return;
			}
			else if(m_suspended == true)
			{
				// The engine is suspended and not ready to be resumed.
				return;
			}		
			
			// If present, execute the frame rate calculator.
			if(m_fps != null)
			{
				m_fps.onDrawFrame();
			}			
			
			// Update and draw the current frame.
			NativeBridge.nativeUpdate();
		}
        
        // Dispatch all events queued up to this point.
        synchronized(m_eventLock)
        {
	        // Runs outside m_lifeLock. Events queued while suspended stay in the list until a
	        // resume clears them.
	        for(Event event : m_events)
	        {
	        	if(event.m_eventType == EventTypeTouch)
	        	{
	        		TouchEvent touchEvent = (TouchEvent)event;
	        	
	        		NativeBridge.nativeOnTouchEvent(touchEvent.m_touchType, touchEvent.m_touchID, touchEvent.m_touchX, touchEvent.m_touchY, touchEvent.m_dt);
	        	}
	        	else if(event.m_eventType == EventTypeKey)
	        	{
	        		KeyEvent keyEvent = (KeyEvent)event;
	        		
	        		NativeBridge.nativeOnKeyEvent(keyEvent.m_keyType, keyEvent.m_keyCode, keyEvent.m_dt);
	        	}
	        	else if(event.m_eventType == EventTypeWindow)
	        	{
	        		WindowEvent windowEvent = (WindowEvent)event;
	        		
	        		NativeBridge.nativeOnWindowEvent(windowEvent.m_hasFocus);        		
	        	}
	        }
	        
	        // The events have been dispatched and are removed from the event list.
	        m_events.clear();
        }
	}
	
	public void onKeyEvent(int keyType, int keyCode, long dt)
	{
		// Add the key event to the event list and return immediately.
		synchronized(m_eventLock)
		{
			m_events.add(new KeyEvent(keyType, keyCode, dt));
		}
	}
	
	public void onRenderContextCreated()
	{
		// Only flagged here. The native call is made on the next onDrawFrame.
		m_renderContextCreatedCallbackPending = true;
	}
	
	public void onRenderContextDestroyed()
	{	
		NativeBridge.nativeOnRenderContextDestroyed();
	}
	
	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height)
	{	
		m_usableDisplayWidth = width;
		m_usableDisplayHeight = height;
		
		synchronized(m_lifeLock)
		{
			if(m_created == false)
			{
				// m_created is never reset, so a surface recreated after a suspend reports
				// nativeSurfaceChanged instead of creating the native engine again.
				NativeBridge.nativeCreate(width, height);
				m_created = true;
			}
			else
			{
				NativeBridge.nativeSurfaceChanged(width, height);
			}
		}
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
	}
	
	public void onTouchEvent(int touchType, int touchID, float touchX, float touchY, long dt)
	{
		// Add the touch event to the event list and return immediately.
		synchronized(m_eventLock)
		{
			m_events.add(new TouchEvent(touchType, touchID, touchX, touchY, dt));
		}
	}
	
	public void onWindowFocusChange(boolean hasFocus)
	{
		// Add the window event to the event list and return immediately.
		synchronized(m_eventLock)
		{
			m_events.add(new WindowEvent(hasFocus));
		}
	}

	// Resumes the engine.
	public void resume()
	{
		// Flag the rendering thread to be resumed.
		if (m_openGLView != null)
		{
			// The view is resumed before the flag is set, so the render thread is running and can
			// consume m_resuming.
			m_openGLView.onResume();
		}
		synchronized(m_lifeLock)
		{
			m_resuming = true;
		}
	}

	// Suspends the engine.
	public void suspend()
	{	
		synchronized (m_lifeLock)
		{
			// Already suspended: a pending resume is cancelled and no wait is made, because no
			// frame would signal the lock.
			if (m_suspended == true)
			{
				if (m_resuming == true)
				{
					m_resuming = false;
				}
				return;
			}
			else
			{
				m_suspending = true;
			}
		}

		try
		{
			// Blocks the caller until onDrawFrame has handled m_suspending.
			synchronized (m_suspendLock)
			{
				// Wait until the rendering thread has suspended the engine before continuing.
				while (m_suspending) m_suspendLock.wait();
			}
		}
		catch (Exception e)
		{
			BFSDebug.e("BFSEngine.suspend()", e);
		}
		
		// The view is paused only after the native suspend. A paused view would never draw the
		// frame that signals the lock.
		if (m_openGLView != null)
		{
			m_openGLView.onPause();
		}
	}

}
