package com.eltanix.bf_core.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Handler;
import android.view.ViewGroup;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.filesystem.BFSAssetFile;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Process-wide static state: a synchronized key-value store for the main application, activity,
 * handler and thread, plus the build configuration read from configuration.json. Most getters
 * dereference the stored application, so onCreate must run first.
 */
public class ApplicationContext
{
	// Indicates the build configuration
	public enum Configuration
	{
		Debug, 	 // The build configuration is debug.
		Release  // The build configuration is release.
	}
	
	public interface RenderBufferSize
	{
		int GetWidth();
		int GetHeight();		
	}
	
	/**
	 * Keys into m_store. Passing null to set() with one of these keys removes the entry.
	 */
	public static final String MAIN_ACTIVITY_INSTANCE    = "__runtime_main_activity";
	public static final String MAIN_APPLICATION_INSTANCE = "__runtime_main_application";
	public static final String MAIN_HANDLER_INSTANCE     = "__runtime_main_handler";
	public static final String MAIN_THREAD_INSTANCE      = "__runtime_main_thread";
	public static final String MAIN_VIEW_GROUP           = "__runtime_main_view_group";
	public static final String SHOULD_USE_OPENGL_V2      = "__runtime_should_use_opengl_v2";

	// Preferences file for application-level keys and values.
	private static final String PREFERENCES_NAME = "com.eltanix.android.engine.BFSEngineApplication.PREFS";
	
	// Preferences file keys for application-level keys and values.
	private static final String APP_LAUNCH_COUNT = "pref_launch_count";

	private static boolean             		  m_initialized;            // Indicates if the system is initialized.
	private static Configuration       		  m_configuration;          // The build configuration.
	private static HashMap<String, String>    m_configurationParameters; // A collection of custom configuration parameters.
	private static LifecycleProvider          m_lifecycleProvider;      // Interface to let components know about application lifecycle events.
	private static BFSApplicationResources    m_applicationResources;   // The application resources.
	private static RenderBufferSize			  m_renderBufferSize;       // Will return the size of the render buffer	
	/**
	 * Guarded by the class monitor through the synchronized get() and set(). Access it only
	 * through those methods.
	 */
	private static HashMap<String, Object>    m_store;                  // A general purpose key-value store with thread synchronization.
	
	// Static initialization.
	static
	{
		m_initialized             = false;
		m_configuration           = Configuration.Release;
		m_configurationParameters = null;
		m_lifecycleProvider       = new LifecycleProvider();
		m_applicationResources    = null;
		m_renderBufferSize		  = null;
		m_store                   = new HashMap<String, Object>();
	}
	
	// Checks the value of a build configuration parameter.
	public static boolean checkBuildConfigurationParameter(String key, String value)
	{
		boolean result = false;
		// A missing key, or no parameters section at all, yields false.
		if((m_configurationParameters != null) && (m_configurationParameters.containsKey(key) == true))
		{
			result = m_configurationParameters.get(key).equals(value);
		}
		return result;
	}
	
	// Clears the reference to the main activity if one currently exists.
	public static void clearMainActivityInstance(Activity activity)
	{
		// Only clear the reference when the given activity is the current main activity.
		if (getMainActivityInstance() == activity)
		{
			set(MAIN_ACTIVITY_INSTANCE, null);
		}
	}
	
	// Exits the application by finishing the main activity instance on the main thread.
	public static void exit()
	{
		// Posted so that finish() runs on the main looper even when exit() is called from another
		// thread. The activity is read when the task runs, and may be gone by then.
		post(new Runnable()
		{
			@Override
			public void run()
			{
				Activity activity = getMainActivityInstance();
				if (activity != null)
				{
					activity.finish();
				}
			}
		});
	}
	
	// Gets a value for the specified key. Returns 'null' if the specified key is not found.
	public static synchronized Object get(String key)
	{
		Object result = null;
		if(key != null)
		{
			result = m_store.get(key);
		}
		return result;
	}
	
	public static String getApplicationPackageName()
	{
		String result = "";
		try
		{
			result = getPackageInfo().packageName;
		}
		catch(Exception e)
		{
			BFSDebug.e("ApplicationContext.getApplicationPackageName()", e);
		}		

		return result;
	}
	
	public static SharedPreferences getApplicationPreferences()
	{
		return getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
	
	// Gets a reference to the application resources.
	public static BFSApplicationResources getApplicationResources()
	{
		return m_applicationResources;
	}
	
	public static int getApplicationVersionCode()
	{
		// -1 marks that the package information could not be read. The failure is logged.
		int result = -1;
		try
		{
			result = getPackageInfo().versionCode;
		}
		catch(Exception e)
		{
			BFSDebug.e("ApplicationContext.getApplicationVersionCode()", e);
		}		

		return result;
	}	
	
	public static String getApplicationVersionName()
	{
		String result = "";
		try
		{
			result = getPackageInfo().versionName;
		}
		catch(Exception e)
		{
			BFSDebug.e("ApplicationContext.getApplicationVersion()", e);
		}		

		return result;
	}	
	
	// Gets the build configuration.
	public static Configuration getBuildConfiguration()
	{
		return m_configuration;
	}

	// Gets the value of a build configuration parameter.
	public static String getBuildConfigurationParameter(String key)
	{
		// A missing key returns "", the same as a parameter whose value is empty.
		String result = "";
		if((m_configurationParameters != null) && (m_configurationParameters.containsKey(key) == true))
		{
			result = m_configurationParameters.get(key);
		}
		return result;
	}
	
	// Gets the current application lifecycle provider instance.
	public static LifecycleProvider getLifecycleProvider()
	{
		return m_lifecycleProvider;
	}
	
	// Gets a reference to the current activity instance.
	public static Activity getMainActivityInstance()
	{
		return (Activity)get(MAIN_ACTIVITY_INSTANCE);
	}
	
	// Gets a reference to the current application instance.
	public static Application getMainApplicationInstance()
	{
		return (Application)get(MAIN_APPLICATION_INSTANCE);
	}
	
	// Gets the a reference to the application instance asset manager.
	public static AssetManager getMainAssetManager()
	{
		return ((Application)get(MAIN_APPLICATION_INSTANCE)).getAssets();
	}
	
	// Gets a reference to the main handler instance.
	public static Handler getMainHandlerInstance()
	{
		return (Handler)get(MAIN_HANDLER_INSTANCE);
	}
	
	// Gets a reference to the main thread instance.
	public static Thread getMainThreadInstance()
	{
		return (Thread)get(MAIN_THREAD_INSTANCE);
	}
	
	// Gets the main view group or 'null' if there is not a main view group.
	public static ViewGroup getMainViewGroup()
	{
		return (ViewGroup)get(MAIN_VIEW_GROUP);
	}
	
	private static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException
	{
		Application application = getMainApplicationInstance();
		// Flag 0 requests no optional fields. Only packageName, versionCode and versionName are
		// read from the result.
		return application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
	}

	public static final RenderBufferSize getRenderBuffferSize()
	{
		return m_renderBufferSize;
	}	
	
	public static int getRunCount()
	{
		// 0 until onCreate has committed the first launch.
		return getMainApplicationInstance().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getInt(APP_LAUNCH_COUNT, 0);
	}
	
	public static boolean getShouldUseOpenGLV2()
	{
		// setShouldUseOpenGLV2 must be called first. Unboxing a missing entry throws
		// NullPointerException.
		return (Boolean)get(SHOULD_USE_OPENGL_V2);
	}
		
	// Loads the build configuration parameters.
	private static void loadConfigurationParameters()
	{
		// Any failure, such as malformed JSON or a top level that is not an object, is logged.
		// Values read before the failure are kept, and the configuration otherwise stays Release.
		try
		{
			// Read the contents of the configuration file.
			byte[] contents = BFSAssetFile.readContentsOfFile("configuration.json");
			if(contents != null)
			{
				// Create a string from the configuration file contents.
				String jsonContents = new String(contents);

				// Create a JSON tokener to read the JSON content.				
				JSONTokener tokener = new JSONTokener(jsonContents);
				
				// Create a JSON object from the configuration file contents string.
				JSONObject jsonConfiguration = (JSONObject)tokener.nextValue();
				
			    // Read the components of the JSON object and cache them for later use.
			    @SuppressWarnings("unchecked")
				Iterator<String> json_keys = jsonConfiguration.keys();
			    while(json_keys.hasNext())
			    {
			    	// Read the JSON object key and value.
			    	String key = json_keys.next();
			    	// Other top-level keys are ignored. An unrecognised configuration string keeps
			    	// the current value.
			    	if("configuration".equals(key))
			    	{
				    	// The key indicates that this is the build type. Read and cache the current configuration.
				    	String value = jsonConfiguration.getString(key);
				    	if("debug".equals(value))
				    	{
				    		m_configuration = Configuration.Debug;
				    	}
				    	else if("release".equals(value))
				    	{
				    		m_configuration = Configuration.Release;
				    	}
			    	}
			    	else if("parameters".equals(key))
			    	{
			    		// The key indicates that this collection of parameters. Read each of the parameters individually.
			    		JSONObject parameters = jsonConfiguration.getJSONObject(key);
			    		
						@SuppressWarnings("unchecked")
						Iterator<String> parameterKeys = parameters.keys();
						while(parameterKeys.hasNext())
						{
					    	// Read the JSON parameter key and value.
					    	String parameterKey   = parameterKeys.next();
					    	// Non-string values are stored in their string form, e.g. 3 becomes
					    	// "3".
					    	String parameterValue = parameters.optString(parameterKey);
					    	
					    	// If the build configuration parameter collection has not yet been created, create it now.
					    	if(m_configurationParameters == null)
					    	{
					    		// Created lazily, so it stays null when "parameters" is absent or
					    		// empty. The lookups treat that as having no parameters.
					    		m_configurationParameters = new HashMap<String, String>();
					    	}
					    	
							// Add the parameter key and value to the collection.
							m_configurationParameters.put(parameterKey, parameterValue);
						}
			    	}
			    }
			}
		}
		catch(Exception e)
		{
			BFSDebug.e("ApplicationContext.loadConfigurationParameters()", e);
		}
	}
	
	// Initializes the application context from an Application instance.
	public static void onCreate(Application application, BFSApplicationResources applicationResources, RenderBufferSize renderBufferSize)
	{
		// Repeat calls are ignored. The first application, resources and buffer size win, and the
		// lifecycle callbacks are registered only once. The current thread is recorded as the main
		// thread, so this must run on the main thread for runOnMainThread to work.
		if(m_initialized == false)
		{
			// Register so we get notified when the Application changes Activities.
			application.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks());

			// Set up the main application context variables.
			m_initialized          = true;
			m_applicationResources = applicationResources;
			m_renderBufferSize	   = renderBufferSize;			
			
			set(MAIN_APPLICATION_INSTANCE, application);
			set(MAIN_HANDLER_INSTANCE, new Handler(application.getMainLooper()));
			set(MAIN_THREAD_INSTANCE, Thread.currentThread());

			// Load the current build configuration parameters.
			loadConfigurationParameters();
			
			// Enables or disables the debug system according to the build configuration.
			BFSDebug.setEnabled(m_configuration == Configuration.Debug);

			// Increment the number of times the application has been executed for this installation.
			SharedPreferences appPrefs = application.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
			// Counts process initialisations, not activity launches: a stored 4 becomes 5.
			// commit() writes to storage before returning.
			int launches = appPrefs.getInt(APP_LAUNCH_COUNT, 0) + 1;
			SharedPreferences.Editor appPrefsEditor = appPrefs.edit();
			appPrefsEditor.putInt(APP_LAUNCH_COUNT, launches);
			appPrefsEditor.commit();
		}
	}
	
	// Posts a runnable to the main handler instance.
	public static void post(Runnable runnable)
	{
		// Requires onCreate to have stored the handler.
		getMainHandlerInstance().post(runnable);
	}

	// Posts a delayed runnable to the main handler instance.
	public static void postDelayed(Runnable runnable, long delayMillis)
	{
		getMainHandlerInstance().postDelayed(runnable, delayMillis);
	}
	
	// Runs a runnable on the main thread.
	public static void runOnMainThread(Runnable runnable)
	{
		// Runs inline when already on the main thread, so the runnable is not queued behind
		// pending work.
		if (Thread.currentThread().equals(getMainThreadInstance()))
		{
			runnable.run();
		}
		else
		{
			getMainHandlerInstance().post(runnable);
		}
	}

	// Sets a value for the specified key. If the value is 'null', any existing key/value pair will be removed.
	public static synchronized void set(String key, Object value)
	{
		// Null or empty keys are logged and ignored.
		if((key != null) && (key.length() != 0))
		{
			if(value != null)
			{
				m_store.put(key, value);
			}
			else
			{
				// Because null removes the entry, get() cannot tell a stored null from a missing
				// key.
				m_store.remove(key);
			}
		}
		else
		{
			BFSDebug.w("ApplicaionContext.add(): Illegal key: " + key);
		}
	}
	
	// Sets a reference to the current activity instance.
	public static void setMainActivityInstance(Activity instance)
	{
		set(MAIN_ACTIVITY_INSTANCE, instance);
	}
	
	// Sets the main view group.
	public static void setMainViewGroup(ViewGroup viewGroup)
	{
		set(MAIN_VIEW_GROUP, viewGroup);
	}
	
	// Sets whether OpenGL ES 2.0 should be used.
	public static void setShouldUseOpenGLV2(boolean flag)
	{
		// Autoboxed to a non-null Boolean, so the entry is always stored.
		ApplicationContext.set(ApplicationContext.SHOULD_USE_OPENGL_V2, flag);
	}	
}
