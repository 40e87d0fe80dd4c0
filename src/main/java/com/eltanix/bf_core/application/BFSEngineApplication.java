package com.eltanix.bf_core.application;

import android.app.Application;

import com.eltanix.bf_core.debug.BFSDebug;

public abstract class BFSEngineApplication extends Application 
{
	/**
	 * The field is static so that recreated activities share one engine. Application.onCreate sets
	 * it before any activity is created.
	 */
	private static BFSEngine m_engine;
	
    @Override
    public void onCreate() 
    {
    	super.onCreate();
    	
    	BFSDebug.i("BFSEngineApplication.onCreate()");

		// create the application resources (views, sounds, text, etc)
		BFSApplicationResources appResources = createApplicationResources();
		
    	// Each call asks the engine for the current usable display size rather than capturing it
    	// once here.
    	ApplicationContext.RenderBufferSize bufferSize = new ApplicationContext.RenderBufferSize()
    	{
			@Override
			public int GetHeight() 
			{
				return m_engine.getUsableDisplayHeight();
			}

			@Override
			public int GetWidth() 
			{
				return m_engine.getUsableDisplayWidth();
			}
		};
		
		// call onCreate on the Application Context
		ApplicationContext.onCreate(this, appResources, bufferSize);

		// Created once configuration.json has been read, so a debug build gets the frame rate logger.
		m_engine = new BFSEngine(ApplicationContext.getBuildConfiguration() == ApplicationContext.Configuration.Debug);
    }
    
    @Override
	public void onTerminate() 
    {
		super.onTerminate();
		
		BFSDebug.i("BFSEngineApplication.onTerminate()");
	}
    
	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		
		BFSDebug.w("BFSEngineApplication.onLowMemory()");
	}
    
	/**
	 * Returns null until onCreate has run.
	 */
	public static BFSEngine getEngine()
	{
		return m_engine;
	}
	
	protected abstract BFSApplicationResources createApplicationResources();
}
