/*
 * Answers device, display, storage, network, locale, sensor and CPU queries for the rest of the
 * program, mostly through the application or activity instance that ApplicationContext holds.
 * Several getters return an empty string, zero or a default label when that instance is absent.
 * CPU details come from the text of /proc/cpuinfo, parsed once into a cached CPUInfo that the
 * three CPU getters share, while the other getters read fresh values on each call. The
 * advertising-ID lookup is the one instance method and the only asynchronous path: it checks Play
 * services, reserves the caller's native handle in m_handle, runs the lookup on a worker thread
 * and reports through the native callback, either at once with an error code or later from that
 * thread.
 */
package com.eltanix.bf_core.information;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Everything except m_handle and getAdvertisingInfo is static, so an instance is needed only for
 * advertising lookups.
 */
public class Information {
	// =========================================================================
	//
	// Private methods.
	//
	// =========================================================================

	private static long _getAvailableDiskSpaceBytes( String path)
	{
		// Free bytes the app may use on the file system holding path, computed as available blocks
		// times block size. An empty path yields 0 without touching StatFs, and the path getters
		// return an empty path when no application or activity exists.
		long	availableBytes = 0;

		if( true == path.isEmpty() )
		{
			// No path provided so nothing to check.
		}
		else
		{
			StatFs	fileStats = new StatFs(path);
	        // API 18 added the long-returning accessors. Older releases return int, so each value
	        // is cast to long before multiplying: 1,000,000 blocks of 4096 bytes is 4,096,000,000,
	        // beyond the int maximum of 2,147,483,647.
	        if( Build.VERSION.SDK_INT >= 18 )
	        {
	    		availableBytes = fileStats.getAvailableBlocksLong() * fileStats.getBlockSizeLong();
	        }
	        else
	        {
	    		availableBytes = (long)fileStats.getAvailableBlocks() * (long)fileStats.getBlockSize();
	        }
		}

		return(availableBytes);
	}

	// =========================================================================
	//
	// Public methods.
	//
	// =========================================================================
	
	public static String getApplicationExternalRootWritePath()
	{
		// Stays empty unless an application exists and external storage is mounted read-write. The
		// path is the app-specific directory on external storage, not the storage root.
		String	externalPath = "";
		
		Application	application = ApplicationContext.getMainApplicationInstance();
		
		if(	( null != application ) &&
			( true == isExternalStorageAvailable() ) )
		{
	        externalPath = application.getExternalFilesDir(null).getAbsolutePath();
		}
		
		return(externalPath);
	}
	
	public static String getApplicationFileSharePath()
	{
		String	fileSharePath = "";

		// Built from the activity's files directory, not the application's, so it stays empty
		// until an activity is registered. The result is that directory, a separator and
		// bf_platform_shared; only the string is built and no directory is created here.
		Activity activity = ApplicationContext.getMainActivityInstance();
		if( null != activity )
		{
			fileSharePath = activity.getFilesDir() + File.separator + BF_SHARED_FOLDER_NAME;
		}

		return(fileSharePath);
	}

	public static String getApplicationName()
	{
		// Returns the package name, not a display label.
		return( ApplicationContext.getApplicationPackageName() );
	}

	public static String getApplicationRootWritePath()
	{
		String	rootWritePath = "";
		
		Application	application = ApplicationContext.getMainApplicationInstance();
		if( null != application )
		{
			rootWritePath = application.getFilesDir().getAbsolutePath();
		}
		
		return(rootWritePath);
	}

	public static String getApplicationVersion()
	{
		// The integer version code as decimal text; getApplicationVersionShort returns the version
		// name instead.
		return(Integer.toString(ApplicationContext.getApplicationVersionCode()));
	}
	
	public static String getApplicationVersionShort()
	{
		return(ApplicationContext.getApplicationVersionName());
	}

	public static String getArchitecture()
	{
		return(Build.CPU_ABI);
	}
	
	public static long getAvailableDiskSpaceBytes()
	{
		// Measures the internal files directory; without an application the path is empty and the
		// result is 0.
		return( _getAvailableDiskSpaceBytes( getApplicationRootWritePath() ) );
	}
	
	public static long getAvailableExternalDiskSpaceBytes()
	{
		// An unmounted card gives 0 here. The path getter repeats the check and also returns empty
		// without an application, which again leads to 0.
		return( true == isExternalStorageAvailable() ? _getAvailableDiskSpaceBytes( getApplicationExternalRootWritePath() ) : 0 );
	}

	public static int getCPUCoreCount()
	{
		// The first call to any of the three CPU getters runs the command and parses its output
		// once; later calls read the cached fields in m_cpuInfo.
		if( m_cpuInfo == null )
		{
			m_cpuInfo = new CPUInfo();
		}

		return( m_cpuInfo.m_coreCount );
	}

	public static final String getCPUName()
	{
		if( m_cpuInfo == null )
		{
			m_cpuInfo = new CPUInfo();
		}

		return( m_cpuInfo.m_name );
	}

	public static int getCPUSpeedInMhz()
	{
		if( m_cpuInfo == null )
		{
			m_cpuInfo = new CPUInfo();
		}

		return( m_cpuInfo.m_speedInMhz );
	}

	public static String getCountryCode()
	{
		// Country part of the default locale, which is empty when the locale names only a
		// language.
		return Locale.getDefault().getCountry();
	}
	
	public static String getDensityDPI()
	{
		String densityDPI = DENSITY_DPI_UNKNOWN;
		Activity activity = ApplicationContext.getMainActivityInstance();
		DisplayMetrics metrics = new DisplayMetrics();
		// With no main activity yet, densityDpi stays 0 and unknown is returned.
		if (activity != null) {
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		// Only the four exact densities map to labels. For example 320 gives xtrahigh, while a
		// value such as 480 or 213 matches none and returns unknown.
		if (metrics.densityDpi == DisplayMetrics.DENSITY_LOW) {
			densityDPI = DENSITY_DPI_LOW;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
			densityDPI = DENSITY_DPI_MEDIUM;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_HIGH) {
			densityDPI = DENSITY_DPI_HIGH;
		} else if (metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH) {
			densityDPI = DENSITY_DPI_XHIGH;
		}
		return densityDPI;
	}

	public static String getDeviceModel()
	{
		return(Build.MODEL);
	}

	public static String getDeviceName()
	{
		return(Build.DEVICE);
	}

	public static String getDeviceUniqueIdentifier()
	{
		// Reads the ANDROID_ID setting; the application instance must exist because its content
		// resolver is used directly.
		ContentResolver	contentResolver = ApplicationContext.getMainApplicationInstance().getContentResolver();
		String uniqueIdentifier = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID);

		return(uniqueIdentifier);
	}
	
	public static float getDisplayDPI_X()
	{
		// Physical pixels per inch along X from the default display's metrics, read through the
		// application's window service on each call.
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        return(metrics.xdpi);
	}
	
	public static float getDisplayDPI_Y()
	{
		// Same lookup as getDisplayDPI_X, returning the vertical pixels per inch.
		Context context = ApplicationContext.getMainApplicationInstance();
		DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);
        
        return(metrics.ydpi);
	}
	
	public static int getDisplayHeight()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
        // Pixel height of the default display; getUsableDisplayHeight prefers the render buffer
        // and falls back to this.
        return(windowManager.getDefaultDisplay().getHeight());
	}
	
	public static float getDisplayScale()
	{
		// Fixed at 1.0 whatever the device density, so callers get no scaling from here.
		return(1.0f);
	}
	
	public static int getDisplayWidth()
	{
		Context context = ApplicationContext.getMainApplicationInstance();
        WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		
        // Width counterpart of getDisplayHeight and the fallback for getUsableDisplayWidth.
        return(windowManager.getDefaultDisplay().getWidth());
	}

	public static String getLanguage()
	{
		// Language code of the default locale, for example "en" or "zh".
		return Locale.getDefault().getLanguage();
	}
	
	public static String getLanguageScript()
	{
		// Locale.equals compares language, country and variant together. Only zh_CN yields Hans
		// and only zh_TW yields Hant; zh_HK, zh_SG or plain zh fall through to the empty string.
		Locale defaultLocale = Locale.getDefault();
		
		if( defaultLocale.equals( Locale.SIMPLIFIED_CHINESE ) )
		{
			return "Hans";
		}
		else if( defaultLocale.equals( Locale.TRADITIONAL_CHINESE ) )
		{
			return "Hant";
		}
		
		return "";
	}
	
	public static int getMemorySizeinMB()
	{
		Runtime runtime = Runtime.getRuntime();
		// This is the VM heap ceiling for the app, not installed device RAM: a 268,435,456-byte
		// limit divides to 256.
		long maxMemory = runtime.maxMemory();   // The maximum amount of memory that the virtual machine will attempt to use, measured in bytes.
		long maxRAM = maxMemory / 1024 / 1024; // We always want the result in megabytes.

		return (int) maxRAM;
	}
    public static String getNetworkTypeAsString()
    {
    	// Stays none when neither network is connected, or when an exception is thrown and logged.
    	String type = NETWORK_TYPE_NONE;
    	Context context = ApplicationContext.getMainApplicationInstance();
    	
    	try
    	{
    		@SuppressWarnings("static-access")
			ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(context.CONNECTIVITY_SERVICE);
    		if( null != connectivityManager )
    		{
    			// Mobile is tested first, so with both mobile and Wi-Fi up the result is wwan. A
    			// network still connecting counts as connected.
    			NetworkInfo	networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    			if( ( null != networkInfo ) &&
    				( true == networkInfo.isConnectedOrConnecting() ) )
    			{
    				type = NETWORK_TYPE_WWAN;
    			}
    			else
    			{
    				// Since if we don't have mobile service then we can't have WWAN service,
    				// if we have TYPE_WIFI netowrking then we have LAN.  This is "close
    				// enough" to what other platforms return.
    				networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        			if( ( null != networkInfo ) &&
        				( true == networkInfo.isConnectedOrConnecting() ) )
        			{
        				type = NETWORK_TYPE_LAN;
        			}
    			}
    		}
    	}
    	catch( Exception exception )
    	{
    		BFSDebug.e( "Information.getNetworkTypeAsString", exception );
    	}
    	
    	return(type);
    }
	public static String getOpenGLContextVersion()
	{
		// Reports the version chosen by the application's OpenGL flag, not one queried from a live
		// context.
		return(ApplicationContext.getShouldUseOpenGLV2() == true ? "2.0" : "1.1");
	}
	
	public static boolean getPowerSaveMode()
	{
        // isPowerSaveMode exists from API 21; older releases always report false.
        if( Build.VERSION.SDK_INT >= 21 )
        {			
    		PowerManager manager = (PowerManager) ApplicationContext.getMainApplicationInstance().getSystemService(Context.POWER_SERVICE);
    		return (manager.isPowerSaveMode());
		}
        
		return false;
	}
	
	public static String getScreenLayout()
	{
		Application		application = ApplicationContext.getMainApplicationInstance();
		Resources		resources = application.getResources();
		Configuration	configuration = resources.getConfiguration();
		String			layoutSize = LAYOUT_UNKNOWN;

		// The mask keeps only the size bits of screenLayout and drops the other layout flags. An
		// undefined size matches no branch and leaves unknown.
		if( ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_SMALL )
		{
			layoutSize = LAYOUT_SMALL;
		}
		else if( ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_NORMAL )
		{
			layoutSize = LAYOUT_NORMAL;
		}
		else if( ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_LARGE )
		{
			layoutSize = LAYOUT_LARGE;
		}
		else if( ( configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK ) == Configuration.SCREENLAYOUT_SIZE_XLARGE )
		{
			layoutSize = LAYOUT_XTRALARGE;
		}

		return(layoutSize);
	}
	
	/**
	 * The method returns number of second since last reboot.
	 */
	public static double getSecondsSinceLastBoot()
	{
		// Dividing by a double keeps the fraction: 90,500 ms of elapsed realtime, which includes
		// deep sleep, gives 90.5.
		return(SystemClock.elapsedRealtime() / MILLISECONDS_PER_SECOND);
	}
	
	public static String getSystemVersion()
	{
		return(Build.VERSION.RELEASE);
	}

	public static String getTimeZone()
	{
		// Zone ID such as "Europe/Paris" of the default time zone.
		return TimeZone.getDefault().getID();
	}

	public static int getUsableDisplayHeight()
	{
		int	height = 0;

		// A positive render buffer height wins. A missing buffer, or a height of 0 or less, falls
		// back to the full display height.
		ApplicationContext.RenderBufferSize size = ApplicationContext.getRenderBuffferSize();
		if( null != size )
		{
			height = size.GetHeight();
		}

		return( height <= 0 ? getDisplayHeight() : height );
	}

	public static int getUsableDisplayWidth()
	{
		int	width = 0;

		// Same rule for width: a buffer width of 720 returns 720, and a buffer width of 0 returns
		// getDisplayWidth.
		ApplicationContext.RenderBufferSize size = ApplicationContext.getRenderBuffferSize();
		if( null != size )
		{
			width = size.GetWidth();
		}

		return( width <= 0 ? getDisplayWidth() : width );
	}

	public static boolean hasAccelerometer()
	{
		// True once the sensor manager lists at least one accelerometer. Any exception in the
		// lookup is logged and reported as false; hasCompass and hasGyroscope follow the same
		// pattern.
		boolean		hasAccelerometer = false;

		try
		{
			Application		application = ApplicationContext.getMainApplicationInstance();
			SensorManager	sensorManager = (SensorManager)application.getSystemService(Context.SENSOR_SERVICE);
			if( null != sensorManager )
			{
				List<Sensor>	sensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
				if(	( null != sensors ) &&
					( sensors.size() > 0 ) )
				{
					hasAccelerometer = true;
				}
			}
		}
		catch( Exception exception )
		{
			BFSDebug.e( "Information.hasAccelerometer", exception );
		}

		return(hasAccelerometer);
	}

	public static boolean hasCompass()
	{
		boolean		hasCompass = false;

		try
		{
			Application		application = ApplicationContext.getMainApplicationInstance();
			SensorManager	sensorManager = (SensorManager)application.getSystemService(Context.SENSOR_SERVICE);
			if( null != sensorManager )
			{
				// A magnetic field sensor is what counts as a compass here.
				List<Sensor>	sensors = sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD);
				if(	( null != sensors ) &&
					( sensors.size() > 0 ) )
				{
					hasCompass = true;
				}
			}
		}
		catch( Exception exception )
		{
			BFSDebug.e( "Information.hasCompass", exception );
		}

		return(hasCompass);
	}

	public static boolean hasGyroscope()
	{
		boolean		hasGyroscope = false;

		try
		{
			Application		application = ApplicationContext.getMainApplicationInstance();
			SensorManager	sensorManager = (SensorManager)application.getSystemService(Context.SENSOR_SERVICE);
			if( null != sensorManager )
			{
				List<Sensor>	sensors = sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE);
				if(	( null != sensors ) &&
					( sensors.size() > 0 ) )
				{
					hasGyroscope = true;
				}
			}
		}
		catch( Exception exception )
		{
			BFSDebug.e( "Information.hasGyroscope", exception );
		}

		return(hasGyroscope);
	}

    public static boolean isConnectedToNetwork()
    {
    	// True for wwan or lan, the only values getNetworkTypeAsString returns besides none.
    	return( false == NETWORK_TYPE_NONE.equals( getNetworkTypeAsString() ) );
    }

	public static boolean isExternalStorageAvailable()
	{
		boolean	storageAvailable = false;
		
		// Only a read-write mount counts; storage mounted read-only or shared reports unavailable.
		if( Environment.getExternalStorageState().equals( Environment.MEDIA_MOUNTED ) )
		{
			storageAvailable = true;
		}
		
		return(storageAvailable);
	}
	
	public static boolean isExternalStorageEmulated()
	{
		// Asks Environment only when storage is mounted, and returns false otherwise.
		return(true == isExternalStorageAvailable() ? Environment.isExternalStorageEmulated() : false );
	}
	
    public static boolean isTabletDevice()
    {
    	// Stays null when the release predates Honeycomb or the reflective call fails, which
    	// selects the fallback below.
    	Boolean isTabletSize = null;
    	
    	if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB )
    	{
    		Application application = ApplicationContext.getMainApplicationInstance();
	        Resources resources = application.getResources();
	        Configuration configuration = resources.getConfiguration();
	        
	        try
	        {
		        // isLayoutSizeAtLeast is looked up by reflection with an int parameter and asked
		        // about the extra-large size, so a large layout counts as not a tablet.
		        Method method = configuration.getClass().getMethod( "isLayoutSizeAtLeast", int.class );
		        isTabletSize = (Boolean)method.invoke( configuration, Configuration.SCREENLAYOUT_SIZE_XLARGE );
	        }
	        catch( Exception exception )
	        {
	        	BFSDebug.e( "Information.isTabletDevice()" );
	        }
    	}
    	
    	// The fallback compares the layout label to xtralarge, so a large layout is again not a
    	// tablet.
    	return(null == isTabletSize ? (LAYOUT_XTRALARGE.equals(getScreenLayout())) : isTabletSize);
    }
    
    public static boolean locationServicesSupported()
    {
    	boolean		locationServicesSupported = false;

    	try
    	{
    		Application		application = ApplicationContext.getMainApplicationInstance();
			LocationManager locationManager = (LocationManager)application.getSystemService(Context.LOCATION_SERVICE);
			if( null != locationManager )
			{
				// getAllProviders lists providers whether enabled or not, so this reports support,
				// not that location is switched on.
				List<String>	providers = locationManager.getAllProviders();
				if (providers.size() > 0)
				{
					locationServicesSupported = true;
				}
			}
    	}
    	catch( Exception exception )
    	{
    		BFSDebug.e( "Information.locationServicesSupported", exception );
    	}

    	return(locationServicesSupported);
    }

	// =========================================================================
	//
	// Advertising info methods.
	//
	// =========================================================================

	public static native void nativeAdvertisingInfoCallback( String	advertisingID,
															 boolean	limitAdTracking,
															 PlatformError error,
															 long	nativeHandle );

	/**
	 * Shared between getAdvertisingInfo and its worker thread: a refused set leads to
	 * REQUEST_IN_FLIGHT, and the worker gets the handle it reports from swap. Being an instance
	 * field, each Information object keeps its own.
	 */
	private NativeHandle m_handle = new NativeHandle();

	public void getAdvertisingInfo(long nativeHandle)
	{
		// The activity feeds the Play services check here and is read again on the worker thread
		// for the lookup.
		Activity activity = ApplicationContext.getMainActivityInstance();

        // Without Play services the callback fires synchronously with SERVICES_UNAVAILABLE, and
        // the handle is never stored in m_handle.
        if( ConnectionResult.SUCCESS != GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable( activity ) )
        {
			nativeAdvertisingInfoCallback( "",
										   false,
										   InformationResponse.createError( InformationResponse.SERVICES_UNAVAILABLE ),
										   nativeHandle );
        }
        else
        {
        	// When m_handle.set returns false, no thread is started and the callback fires at
        	// once, on the caller's thread, with REQUEST_IN_FLIGHT.
        	if( false == m_handle.set( nativeHandle ) )
        	{
    			nativeAdvertisingInfoCallback( "",
	    									   false,
	    									   InformationResponse.createError( InformationResponse.REQUEST_IN_FLIGHT ),
	    									   nativeHandle );
        	}
        	else
        	{
	            // getAdvertisingIdInfo blocks and may not run on the main thread, so the lookup
	            // runs on a new thread and the callback is invoked from that thread.
	            new Thread(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                    // Values sent if the lookup fails: an empty ID and limitAdTracking true,
	                    // so a failure reports tracking as limited. errorInfo stays null on
	                    // success.
	                    AdvertisingIdClient.Info advertisingInfo  = null;
	                    PlatformError errorInfo = null;
	                    String advertisingID = "";
	                    boolean limitAdTracking = true;

	                    Activity activity = ApplicationContext.getMainActivityInstance();

	                    try
	                    {
	                        advertisingInfo = AdvertisingIdClient.getAdvertisingIdInfo( activity );
	                    }
	                    catch( IOException exception )
	                    {
							// Each of the four caught failures becomes a PLATFORM_ERROR carrying
							// the exception text. advertisingInfo then stays null and the failure
							// values are sent.
							errorInfo = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, exception.toString() );
	                    }
	                    catch( IllegalStateException exception )
	                    {
							errorInfo = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, exception.toString() );
	                    }
	                    catch( GooglePlayServicesNotAvailableException exception )
	                    {
							errorInfo = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, exception.toString() );
	                    }
	                    catch( GooglePlayServicesRepairableException exception )
	                    {
							errorInfo = InformationResponse.createError( InformationResponse.PLATFORM_ERROR, exception.toString() );
	                    }

	                    if( null != advertisingInfo )
	                    {
	                        advertisingID = advertisingInfo.getId();
	                        limitAdTracking = advertisingInfo.isLimitAdTrackingEnabled();
	                    }

						// The handle passed back comes from m_handle.swap() rather than the
						// captured nativeHandle parameter.
						nativeAdvertisingInfoCallback( advertisingID,
													   limitAdTracking,
													   errorInfo,
													   m_handle.swap().get() );
	                }
	            } ).start();
        	}
        }
	}

	// =========================================================================
	//
	// Private classes.
	//
	// =========================================================================

	private static class CPUInfo
	{
		/**
		 * These defaults remain when the command fails or prints nothing: an empty name, 0 cores
		 * and 0 MHz.
		 */
		public String	m_name = "";
		public int		m_coreCount = 0;
		public int		m_speedInMhz = 0;		

		public CPUInfo()
		{
			BufferedReader	reader = null;

			try
			{
				String	commandOutput = getCommandOutput();

				// Empty output skips parsing entirely, so m_coreCount stays 0 here rather than the
				// fallback of 1 set below.
				if( commandOutput.length() > 0 )
				{
					int			processorCount = 0;

					reader = new BufferedReader( new StringReader( commandOutput ) );
				    String 		line;

					while( ( line = reader.readLine() ) != null )
				    {
				    	String[] values = parseLine( line );
				    	
				    	if( null != values )
				    	{
				    		// Keys compare case-sensitively: "Processor" supplies the name, while
				    		// each lowercase "processor" line counts one core. When a key repeats,
				    		// the last value seen wins.
				    		if( CPU_INFO_NAME_TAG.equals( values[ 0 ] ) )
				    		{
				    			m_name = values[ 1 ];
				    		}
				    		else if( CPU_INFO_PROCESSOR_TAG.equals( values[ 0 ] ) )
				    		{
				    			processorCount++;
				    		}
				    		else if( CPU_INFO_SPEED_TAG.equals( values[ 0 ] ) )
				    		{
				    			try
				    			{
				    				// The BogoMIPS figure fills m_speedInMhz, truncated toward
				    				// zero, so "38.40" becomes 38. An unparsable value keeps
				    				// whatever an earlier line set.
				    				m_speedInMhz = (int)Float.parseFloat( values[ 1 ] );
				    			}
				    	        catch( java.lang.NumberFormatException exception )
				    	        {
				    	        	// Value will already default to 0.
				    	        }	
				    		}
				    	}
				    }

					// Four "processor : N" lines give 4 cores.
					if( processorCount > 0 )
				    {
				    	m_coreCount = processorCount;
				    }
					else
					{
						// Couldn't find any processor tags so at least set to 1 core.
						m_coreCount = 1;
					}
				}
			}
			catch( Exception exception )
			{
				BFSDebug.e( "Information$CPUInfo.CPUInfo()", exception );
			}
			finally
			{
				if( reader != null )
				{
					try
					{
						reader.close();
					}
					catch( Exception exception )
					{
						// Doesn't matter.
					}
				}
			}
		}

		private String getCommandOutput()
		{
			String					output = "";
			ByteArrayOutputStream	outputStream = null;

			try
			{
				outputStream = new ByteArrayOutputStream();

				// Runs cat as a child process, and its standard output carries the file text.
				String[]		command = new String[] { "/system/bin/cat", "/proc/cpuinfo" };
				ProcessBuilder	processBuilder = new ProcessBuilder(command);
				Process			process = processBuilder.start();
				InputStream		inputStream = process.getInputStream();
				byte[]			data = new byte[ 1024 ];
				int				bytesRead = 0;

				// Reads 1024-byte chunks, appending each, until read returns -1 at end of stream
				// or 0.
				do
				{
					bytesRead = inputStream.read( data );

					if( bytesRead > 0 )
					{
						outputStream.write( data, 0, bytesRead );
					}
				}
				while( bytesRead > 0 );
				// cat has written all; destroy closes the process's streams.
				process.destroy();

				// Decodes with the platform default charset. On any exception the output stays
				// empty, and the constructor then skips parsing.
				output = new String( outputStream.toByteArray() );
			}
			catch( Exception exception )
			{
				BFSDebug.e( "Information$CPUInfo.getCommandOutput()", exception );
			}
			finally
			{
				if( outputStream != null )
				{
					try
					{
						outputStream.close();
					}
					catch( Exception exception )
					{
						// Doesn't matter.
					}
				}
			}

			return(output);
		}

		private String[] parseLine( String	text )
		{
			String[]	returnArray = null;

			if( null != text )
			{
				// Splits at the first colon only and trims both sides: "model name\t: ARMv7 rev 1"
				// gives "model name" and "ARMv7 rev 1". Lines with no colon, such as blank
				// separators, give null and are skipped.
				int		index = text.indexOf( ':' );

				if( -1 != index )
				{
					returnArray = new String[2];

					returnArray[ 0 ] = text.substring( 0, index ).trim();
					returnArray[ 1 ] = text.substring( index + 1 ).trim();
				}
			}

			return(returnArray);
		}
		
		/**
		 * The two tags differ only in the case of the first letter, which decides whether a line
		 * feeds the name or the core count.
		 */
		private static final String	CPU_INFO_NAME_TAG = "Processor";
		private static final String	CPU_INFO_PROCESSOR_TAG = "processor";

		private static final String CPU_INFO_SPEED_TAG = "BogoMIPS";
	}

	// =========================================================================
	//
	// Private fields.
	//
	// =========================================================================
	private static final String NETWORK_TYPE_NONE = "none";
	/**
	 * Together with none, these are the only labels getNetworkTypeAsString returns.
	 */
	private static final String NETWORK_TYPE_WWAN = "wwan";
	private static final String NETWORK_TYPE_LAN = "lan";

	/**
	 * Labels returned by getDensityDPI, spelled as here.
	 */
	private static final String DENSITY_DPI_LOW = "low";
	private static final String DENSITY_DPI_MEDIUM = "medium";
	private static final String DENSITY_DPI_HIGH = "high";
	private static final String DENSITY_DPI_XHIGH = "xtrahigh";
	private static final String DENSITY_DPI_UNKNOWN = "unknown";

	/**
	 * A double, so getSecondsSinceLastBoot divides in floating point.
	 */
	private static final double	MILLISECONDS_PER_SECOND = 1000;
	private static final String	BF_SHARED_FOLDER_NAME = "bf_platform_shared";

	/**
	 * Labels from getScreenLayout; isTabletDevice compares against LAYOUT_XTRALARGE.
	 */
	private static final String	LAYOUT_UNKNOWN = "unknown";
	private static final String	LAYOUT_SMALL = "small";
	private static final String	LAYOUT_NORMAL = "normal";
	private static final String	LAYOUT_LARGE = "large";
	private static final String	LAYOUT_XTRALARGE = "xtralarge";

	/**
	 * Created by the first CPU getter call and kept for the life of the class.
	 */
	private static CPUInfo m_cpuInfo	= null;

}
