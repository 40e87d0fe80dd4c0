/*
 * Keeps one application object for the process that loads saved data, counts launches and starts
 * an error reporter in onCreate, and that also sends analytics events. startFlurrySession and
 * closeFlurrySession open and end one Flurry session at a time through static flags. Opening a
 * session first sends any crash record left in SaveData, and the first session of the process also
 * sends a description of the device. Every event goes through postEvent, which queues the Flurry
 * call on the Handler made in onCreate, so onCreate must have run before any event is posted.
 */
package com.alvador.ninjump;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;

import com.eltanix.android.debug.BFSDebug;
import com.alvador.ninjump.platform.SaveData;
import com.flurry.android.FlurryAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;

public class NinjumpApplication extends Application{
	private ErrorReporter errorReporter = null;
	/**
	 * Set in the constructor, so getInstance returns null only before the framework has built the
	 * application object.
	 */
	private static NinjumpApplication m_instance = null;
	/**
	 * Static, so both flags span the whole process: m_flurrySessionOpen blocks a second
	 * onStartSession before onEndSession, and m_firstFlurrySession limits the device report to the
	 * first session opened.
	 */
	private static boolean m_flurrySessionOpen = false;
	private static boolean m_firstFlurrySession = true;
	private Handler m_handler = null;
	private int m_runCount = 0;
	
	public NinjumpApplication() {
		m_instance = this;
	}
	
	public static NinjumpApplication getInstance() {
		return m_instance;
	}
	
	/**
	 * The package counts as installed when the package manager returns its info; the
	 * NameNotFoundException thrown for an unknown name yields false.
	 */
	private boolean isAppInstalled(String uri) {
		PackageManager pm = getPackageManager();
		boolean appInstalled = false;
		try {
			pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
			appInstalled = true;
		} catch (PackageManager.NameNotFoundException e) {
			appInstalled = false;
		}
		return appInstalled;
	}
	
	/**
	 * True only if the package named below is installed and this app's installer name is null or
	 * does not start with "com.android". For example, "com.android.vending" as installer gives
	 * false, and no installer record gives true.
	 */
	public boolean installedViaAmazonAppStore() {
		String packageNameAppStore = "com.amazon.venezia";
		boolean installedByAppStore = false;
		if (isAppInstalled(packageNameAppStore)) {
			PackageManager pm = getPackageManager();
			String installationSource = pm.getInstallerPackageName(getPackageName());
			if (installationSource != null && installationSource.startsWith("com.android")) {
				installedByAppStore = false;
			} else {
				installedByAppStore = true;
			}
		} else {
			installedByAppStore = false;
		}
		return installedByAppStore;
	}
	
	@Override
	public void onCreate(){
		super.onCreate();
		// Created on the thread that runs onCreate, and postEvent runs every Flurry call on it.
		m_handler = new Handler();		
		BFSDebug.i("NinjumpApplication.onCreate");
		
		// SaveData must be set up and loaded before the reads below; a failure is only logged, and
		// the run count is still attempted.
		try{
			SaveData.Init(this);
			SaveData.load();
		}catch(Exception e){
			BFSDebug.e("NinJumpApplication.onCreate()", e);
		}
		
		try{
			// Starts from 0 when no "timesrun" value is stored, so the first launch records 1, and
			// the new count is saved at once.
			m_runCount = SaveData.read(0, "timesrun");
			m_runCount++;
			BFSDebug.i("NinJumpApplication: Run "+m_runCount + " times");
			SaveData.write(m_runCount, "timesrun");
			SaveData.save();
		}catch(Exception e){
			BFSDebug.e("NinJumpApplication.onCreate()", e);
		}
		
		if(errorReporter == null){
			errorReporter = new ErrorReporter();
			errorReporter.Init(this);
		}
	}

	@Override
	public void onLowMemory()
	{
		super.onLowMemory();
		BFSDebug.i("NinjumpApplication.onLowMemory");
	}

	@Override
	public void onTerminate()
	{
		super.onTerminate();
		BFSDebug.i("NinjumpApplication.onTerminate");
	}
	
	public int getRunCount() {
		return m_runCount;
	}
	
	public void startFlurrySession() {
		if( m_flurrySessionOpen == false ) {
			FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
			// Runs on every session opening, so a crash record saved by an earlier run is sent as
			// soon as a session exists.
			checkForErrorLog();
			if(m_firstFlurrySession) {
				m_firstFlurrySession = false;
				// flurry should have an event saying what device they are using.
				try{
					// Any failure while gathering these values, such as a null service, is only
					// logged, and the session is still marked open below.
					PackageManager pm = getPackageManager();
		        	String installationSource = pm.getInstallerPackageName(getPackageName());
		        	
					HashMap<String, String> event = new HashMap<String, String>();
					TelephonyManager mTelephonyMgr = (TelephonyManager)getSystemService(TELEPHONY_SERVICE); 
					String ID = mTelephonyMgr.getDeviceId();
					event.put("ID", ID);
					
			        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			        Display display = wm.getDefaultDisplay();
			        int width = display.getWidth();
			        int height = display.getHeight();
			        event.put("HEIGHT", ""+height);
			        String resolution = ""+width+"x"+height;
			        event.put("WIDTHxHEIGHT", resolution);
        			String PhoneModel = android.os.Build.MODEL;
        			String AndroidVersion = android.os.Build.VERSION.RELEASE;
        			String Fingerprint = android.os.Build.FINGERPRINT;
        			String MyFingerprint = android.os.Build.BRAND + "//" + PhoneModel + "/" + AndroidVersion;
        			event.put("MODEL/OS", "" + PhoneModel +"/" + AndroidVersion);
        			event.put("FINGERPRINT", Fingerprint);
        			event.put("MY_FINGERPRINT", MyFingerprint);
        			if(installationSource != null){
        				event.put("SOURCE", installationSource);
        			}else{
        				event.put("SOURCE", "null");
        			}
        			postEvent("USER_START",event);
        				        
				}catch(Exception ex)
				{
					BFSDebug.e("NinjumpApplication.startFlurrySession(): Reporting device characteristics", ex);
				}
			}
			m_flurrySessionOpen = true;
		}
	}
	
	public void closeFlurrySession() {
		if( m_flurrySessionOpen == true ) {
			FlurryAgent.onEndSession(this);
			m_flurrySessionOpen = false;
		}
	}
	
	public Handler getHandler() {
		return m_handler;
	}
	
	/**
	 * Sends the record in the "CRASH" group, with any missing field sent as "empty", then deletes
	 * the group and saves so the record is reported only once.
	 */
	private   void checkForErrorLog() {
		if( SaveData.groupExists("CRASH") ) {
			String trace = SaveData.read("empty", "trace", "CRASH");
			String cause = SaveData.read("empty", "cause" , "CRASH");
			String model = SaveData.read("empty", "model" , "CRASH");
			String os	 = SaveData.read("empty", "os"    , "CRASH");
			String freeMem = SaveData.read("empty", "freeMem" , "CRASH");
			String totalMem = SaveData.read("empty", "TotalMem",  "CRASH");
			String myFingerprint = SaveData.read("empty", "myFingerprint" , "CRASH");

			BFSDebug.i("NinJumpApplication: Found crash report: "+ trace+ cause+ model+os+freeMem+totalMem);
			
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("Trace", trace);
			event.put("Cause", cause);
			event.put("Model", model);
			event.put("OS", os);
			event.put("FreeMem", freeMem);
			event.put("TotalMem", totalMem);
			event.put("Model/OS", model + "/" + os);
			event.put("MyFingerprint", myFingerprint);
			
			postEvent("POST_UNCAUGHT_EXCEPTION",event);
			if(SaveData.keyExists("Report", "CRASH")){
				String Report = SaveData.read("", "Report", "CRASH");
				int reportNumber = 0;
				HashMap<String, String> eventReport = new HashMap<String, String>();
				// split the report into at most 10 chunks of 250 characters
				while((Report.length()>0) && (reportNumber < 10)){
					// For example, a 600-character report gives chunks "0" and "1" of 250
					// characters and "2" of 100; anything past 2500 characters is not sent.
					int theLength = Math.min(250, Report.length());
					String thisReport = Report.substring(0, theLength);
					Report = Report.substring(theLength);
					eventReport.put(""+reportNumber, thisReport);
					reportNumber++;
				}
				postEvent("VIEW_ERROR", eventReport);
			}
			SaveData.deleteGroup("CRASH");
			SaveData.save();
		}
	}
	
	/**
	 * Builds a report from the exception's stack trace followed by those of its causes, then sends
	 * its first 250 characters as Trace and the 250 characters starting at the first "Caused by"
	 * as Cause. For example, with a 1000-character report and "Caused by" at index 400, Cause
	 * holds characters 400 to 649; with no match it stays "empty".
	 */
	static public void logErrorWithFlurry(String methodName, Exception e) {
		try {
			String Report = "";
			String stacktrace;
			Writer result = new StringWriter();
			PrintWriter printWriter = new PrintWriter(result);
			e.printStackTrace(printWriter);
			stacktrace = result.toString();
			Report +=stacktrace;
			Report +="\nCause : \n";
			Throwable cause = e.getCause();
			while(cause != null){
				cause.printStackTrace(printWriter);
				stacktrace = result.toString();
				Report +=stacktrace;
				cause = cause.getCause();
			}
			printWriter.close();
			String topLine = Report;
			String cause250= "empty";
			int checkCause = Report.indexOf("Caused by");
			if(checkCause >= 0){
				int notThisLongInLength = Math.min(checkCause+250, Report.length());
				cause250 = Report.substring(checkCause, notThisLongInLength);
			}
			topLine = Report.substring(0, Math.min(250, Report.length()) );
			HashMap<String, String> event = new HashMap<String, String>();
			event.put("Trace", topLine);
			event.put("Cause", cause250);
			event.put("In method", methodName);
			postEvent("NINJUMP_ERROR",event);
		}catch(Exception ex)
		{
			BFSDebug.e("NinjumpApplication.logErrorWithFlurry", e);

		}
	}
	
	/**
	 * Callable from any thread: the Flurry call runs later on the handler from onCreate, and it
	 * reads the map at that time, so later changes to the map can show up in the event.
	 */
	static public void postEvent(String event, HashMap<String, String> map) {
		getInstance().getHandler().post(new Runnable() {
			@Override
			public void run() {
				FlurryAgent.onEvent(event, map);
			}
		});
	}
	
	static public void postEvent(String event) {
		postEvent(event, new HashMap<String, String>());
	}

}
