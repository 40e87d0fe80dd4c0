package com.eltanix.bf_core.application;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.jni.NativeBridge;
import com.eltanix.bf_core.opengl.BFSGLEngineView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Hosts the engine's GL view in a black RelativeLayout, optionally preceded by a timed run of
 * splash images. The game starts when that run ends, or at the first resume if there is none.
 */
public abstract class BFSEngineActivity extends Activity
{	
	private BFSEngine m_engine;
	private boolean m_startedGame;
	
	// splash screen management
	private ImageView m_splashImage;
	private RelativeLayout m_layout;
	/**
	 * -1 means no splash run is active; otherwise it is the index of the image on screen. onResume
	 * uses it to choose between restarting the timer and starting the game.
	 */
	private int m_splashIndex;
	private Timer m_splashTimer;
	
	/**
	 * Runs on the Timer thread, so the image change and startGame are posted to the main handler.
	 */
	private class SplashTask extends TimerTask
	{
		@Override
		public void run() 
		{
			// The index is advanced before the image is shown, because onCreate already shows
			// index 0. With 3 images and a 2000 ms delay, the images change at 2 s and 4 s, and
			// the game starts at 6 s.
			m_splashIndex ++;
			
			final int[] resources = getSplashScreenResources();
			
			// A null or exhausted array ends the run. Setting the index to -1 keeps a later
			// onResume from restarting the timer.
			if (resources == null || m_splashIndex >= resources.length)
			{
				// ran out of splash screen images
				m_splashIndex = -1;
				// Cancelling from inside the task stops further runs once this one returns. onPause
				// may have cancelled and cleared the timer meanwhile, on the main thread.
				Timer timer = m_splashTimer;
				if (timer != null) timer.cancel();
				m_splashTimer = null;

				// start the game once we've past the splash screens; but do it on the UI thread					
				ApplicationContext.getMainHandlerInstance().post(new Runnable()
				{
					@Override
					public void run()
					{
						startGame();
					}
				});				
			}
			else
			{
				ApplicationContext.getMainHandlerInstance().post(new Runnable()
				{
					@Override
					public void run()
					{				
						m_splashImage.setImageResource(resources[m_splashIndex]);
					}
				});					
			}
		}
	}
	
	public BFSEngineActivity()
	{
		m_engine = null;
		m_startedGame = false;
		
		m_splashImage = null;
		m_layout = null;
		m_splashIndex = -1;
		m_splashTimer = null;
	}
	
	private void showGameView(BFSGLEngineView gameView)
	{	        
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Index 0 places the game view beneath any other children, such as a remaining splash
        // image.
        m_layout.addView(gameView, 0, layoutParams);
	}
	
	/**
	 * Runs at most once per activity because of m_startedGame. If the engine still holds a game
	 * view from an earlier activity, the engine is resumed rather than initialized again.
	 */
	private void startGame()
	{
		if (!m_startedGame)
		{
			BFSDebug.i("BFSEngineActivity: startingGame()");
			
			// get rid of the splash screen
			if (m_splashImage != null)
			{
				m_layout.removeView(m_splashImage);
				m_splashImage = null;
			}
			
			// show the game view
			BFSGLEngineView gameView = m_engine.getGameView();
			
			// the game view may already have been created
			if (gameView == null)
			{
				// create the game view before we add it to the activity view hierarchy
				m_engine.initialize(useOpenGLESv2(), isTranslucent(), useDepthBuffer());
				gameView = m_engine.getGameView();
			}
			else
			{
				m_engine.resume();
			}
			
			showGameView(gameView);

			m_startedGame = true;
		}
	}
	
	// activity overrides
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		ApplicationContext.getLifecycleProvider().onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    
	    ApplicationContext.getLifecycleProvider().onActivityConfigurationChanged(newConfig);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		
		// The flags are reset for each instance, because the activity can be recreated while the
		// application's static engine keeps its game view.
		m_startedGame = false;
		m_splashIndex = -1;
		
	    m_layout = new RelativeLayout(this);
	    m_layout.setBackgroundColor(Color.BLACK);
	    
	    // set the main viewgroup
	    ApplicationContext.setMainViewGroup(m_layout);
	    
	    ApplicationContext.setShouldUseOpenGLV2(this.useOpenGLESv2());
		
		// get the engine
	    m_engine = BFSEngineApplication.getEngine();
			    
	    // A non-null view means the engine already ran in this process, so no splash is shown.
	    final BFSGLEngineView gameView = m_engine.getGameView();
	    
	    // if the view has not been created yet (first run) then display a possible splashscreen 
	    if (gameView == null)
	    {		    
		    final int[] splashResources = getSplashScreenResources();
		    if (splashResources != null && splashResources.length > 0)
		    {
		    	m_splashIndex = 0;
				m_splashImage = new ImageView(this);			
				m_splashImage.setImageResource(splashResources[m_splashIndex]);
				
				RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
				
				m_layout.addView(m_splashImage, layoutParams);
		    }
	    }
		
	    setContentView(m_layout);	    
	    ApplicationContext.setMainActivityInstance(this);
        
	    NativeBridge.nativeStart();
	    
	    // Store that we created the activity
		ApplicationContext.getLifecycleProvider().onActivityCreate(); 		
		
		// Only call it for the first time a java Activity is created
		if(gameView == null)
		{
			// Reached only when the engine had no game view yet, with or without a splash.
			ApplicationContext.getLifecycleProvider().onApplicationLaunch();
		}
	}

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();
		
		ApplicationContext.getLifecycleProvider().onActivityDestroy();
		ApplicationContext.clearMainActivityInstance(this);
		
		ApplicationContext.setMainViewGroup(null);
		
		// The engine is static in the application and outlives this activity, so only its view is
		// detached here.
		m_engine.detachGameView();
	}
	
	// engine key events: action 0 = down, 1 = up; key 1 = menu, 0 = back
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Menu and back are consumed and sent to the engine. Because super is not called for back,
		// the default handling that finishes the activity does not run.
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			m_engine.onKeyEvent(BFSEngine.KeyEventTypeDown, BFSEngine.KeyEventCodeMenu, event.getEventTime());
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_engine.onKeyEvent(BFSEngine.KeyEventTypeDown, BFSEngine.KeyEventCodeBack, event.getEventTime());
		}
		else
		{
			result = super.onKeyDown(keyCode, event);
		}	
		
		return result;
    }	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;
		
		if (keyCode == KeyEvent.KEYCODE_MENU)
		{
			m_engine.onKeyEvent(BFSEngine.KeyEventTypeUp, BFSEngine.KeyEventCodeMenu, event.getEventTime());
		}
		else if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			m_engine.onKeyEvent(BFSEngine.KeyEventTypeUp, BFSEngine.KeyEventCodeBack, event.getEventTime());
		}
		else
		{
			result = super.onKeyUp(keyCode, event);
		}
		return result;
    }	
	
	@Override
	public void onNewIntent(Intent intent)
	{
		ApplicationContext.getLifecycleProvider().onHandleIntent(intent);
		
		// set our intent as the new intent penging
		setIntent(intent);
	}

	@Override
	protected void onPause() 
	{
		super.onPause();		
		
		// stop the splashscreen if it was visible
		if (m_splashTimer != null)
		{
			// m_splashIndex is kept, so onResume continues the run from the current image.
			m_splashTimer.cancel();
			m_splashTimer = null;
		}

		ApplicationContext.getLifecycleProvider().onActivityPause();	
		
		pauseEngine();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();	

		ApplicationContext.getLifecycleProvider().onActivityResume();
		
		// resume the splashscreen if one was previously visible
		if (m_splashIndex != -1)
		{
			// A cancelled Timer cannot be rescheduled, so a new one is made. The resumed run waits
			// a full delay before advancing.
			m_splashTimer = new Timer();
			m_splashTimer.schedule(new SplashTask(), getSplashScreenDelayInMillis(), getSplashScreenDelayInMillis());
		}
		else if (!isGameStarted())
		{
			// not showing the splashscreen and no game is running - start the game
			startGame();
		}
		else
		{
			resumeEngine();
		}
		
		// Deeplinking, app might have already been started. The link is cleared once handled, so a
		// later resume does not handle it again.
		Uri data = this.getIntent().getData();
		if(data != null)
		{
			DeepLinkData deepLinkData = new DeepLinkData(data);
			ApplicationContext.getLifecycleProvider().onHandleUrl(deepLinkData);
			this.getIntent().setData(null);
		}
	}

	@Override
	protected void onStart() 
	{
		super.onStart();
		
		// Both onStart and onNewIntent forward the intent to onHandleIntent.
		ApplicationContext.getLifecycleProvider().onActivityStart();
		
		// Gets the name of the package responsible for installing this application.
		try 
		{
            getPackageManager().getInstallerPackageName(getPackageName());
		} 
		catch (final Exception e) 
		{
			BFSDebug.i("BFSEngineActivity.onStart()", e);
		}
		
		// Deeplinking, app has just started
		ApplicationContext.getLifecycleProvider().onHandleIntent(getIntent());
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		
		ApplicationContext.getLifecycleProvider().onActivityStop();
	}

	@Override
	// called every time the window gains or loses focus 
	public void onWindowFocusChanged(boolean hasFocus) 
	{
	    // Sticky immersive mode is reapplied on every focus gain. SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	    // exists only from API 19.
	    super.onWindowFocusChanged(hasFocus);
	    
	    // hide the navigation bar (introduced in KitKat) if the device supports it...
	    if (hasFocus && Build.VERSION.SDK_INT >= 19) 
		{
	    	// sticky immersive full screen mode
	    	getWindow().getDecorView().setSystemUiVisibility
	    	(
	    		View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN 
	    		| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	    		| View.SYSTEM_UI_FLAG_LAYOUT_STABLE 
	    		| View.SYSTEM_UI_FLAG_FULLSCREEN
	    		| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	    	);	    	
		}
	    
	    m_engine.onWindowFocusChange(hasFocus);
	    
	    ApplicationContext.getLifecycleProvider().onActivityWindowFocusChanged(hasFocus);
	}
	
	/**
	 * pauseEngine and resumeEngine do nothing until startGame has run, so the engine is never
	 * suspended during the splash.
	 */
	protected void pauseEngine()
	{
		if (m_startedGame)
		{
			m_engine.suspend();
		}
	}
	
	protected void resumeEngine()
	{
		if (m_startedGame)
		{
			m_engine.resume();
		}		
	}
	
	// virtual functions that must be defined by derived classes 
	protected abstract int[] getSplashScreenResources(); 
	protected abstract int getSplashScreenDelayInMillis();
	public abstract boolean useDepthBuffer();
	public abstract boolean useOpenGLESv2();
	
	// virtual functions that may optionally be overridden
	protected boolean isTranslucent()
	{
		return false;
	}
	
	/**
	 * Subclasses may override this. onResume uses it to decide whether to start the game.
	 */
	protected boolean isGameStarted()
	{
		return m_startedGame;
	}
}
