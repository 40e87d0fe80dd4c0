/*
 * A GL surface view that passes Android input, sensor readings, window focus and lifecycle events
 * on to QcEventDispatch and its static native-side methods. The constructor records which sensors,
 * keyboard and touchscreen the device has. setEventDispatch installs the dispatcher and callbacks
 * and reports that hardware once. Because most handlers dereference m_eventDispatch,
 * setEventDispatch has to be called before input or lifecycle events arrive. surfaceCreated starts
 * the native thread with the screen density, and surfaceDestroyed pauses and stops it.
 */
package com.lanbefen.quickcharge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.widget.TextView;

public class QcView extends GLSurfaceViewMono implements SurfaceHolder.Callback, SensorEventListener {
    private QcEventDispatch m_eventDispatch;
    private QcJNICallbacks  m_callbacks;
    private TextView        m_statusText;
    private SensorManager   m_sensorManager;
	private Activity        m_activity;
	/**
	 * Each flag is set only in the constructor and all of them go to qcSetHWInfo. Only the
	 * accelerometer and magnetometer flags have getters.
	 */
	private boolean m_haveAccel   = false;
	private boolean m_haveMag     = false;
	private boolean m_haveGyro    = false;
	private boolean m_haveLight   = false;
	private boolean m_haveProximity = false;
	private boolean m_haveTouch   = false;
	private boolean m_haveTemp    = false;
    private boolean m_haveHWkbd   = false;


    public QcEventDispatch getEventDispatch()
    {
    	return m_eventDispatch;
    	
    }
    
    public QcView(Activity activity) {
        super(activity);
        Log.v("QcView", "New View Created");
        m_activity = activity;
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);                       
        setFocusable(true);
        // A flag is true when at least one sensor of that type exists. The constructor does not
        // register for sensor events.
        m_sensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
        if (m_sensorManager.getSensorList(Sensor.TYPE_MAGNETIC_FIELD).size() > 0) {
            m_haveMag = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER).size() > 0) {
            m_haveAccel = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_GYROSCOPE).size() > 0) {
            m_haveGyro  = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_LIGHT).size() > 0) {
            m_haveLight = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_PROXIMITY).size() > 0) {
            m_haveProximity = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_LIGHT).size() > 0) {
            m_haveLight = true;
        }
        if (m_sensorManager.getSensorList(Sensor.TYPE_TEMPERATURE).size() > 0) {
            m_haveTemp = true;
        }

        m_haveHWkbd = m_activity.getResources().getConfiguration().keyboard == Configuration.KEYBOARD_QWERTY;
        // Touch counts as present unless the configuration reports TOUCHSCREEN_NOTOUCH.
        m_haveTouch = !(m_activity.getResources().getConfiguration().touchscreen == Configuration.TOUCHSCREEN_NOTOUCH);
    }
    
    public boolean hasAccel() { return m_haveAccel; }
    public boolean hasMag()   { return m_haveMag; }
    
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    	
    }

    /**
     * Only accelerometer events are forwarded; events from any other sensor are ignored.
     */
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
        	m_eventDispatch.onAccelerationEvent(event);
        }
    }

    public void setEventDispatch(QcEventDispatch eventDispatch) {
    	Log.v("QcView", "setEventDispatch");
    	// setRenderer runs on every call, but the dispatcher, callbacks and hardware info are set
    	// only the first time a non-null dispatcher is passed; later calls never replace it.
    	setRenderer(eventDispatch);
    	if (m_eventDispatch == null && eventDispatch != null) {
    		Log.v("QcView", "setting ed");
    		m_eventDispatch = eventDispatch;
    		Log.v("QcView", "creating callbacks");
    		m_callbacks = new QcJNICallbacks(m_activity, m_eventDispatch);
    		Log.v("QcView", "setting callbacks");
    		m_eventDispatch.setCallbacks(m_callbacks);
    		// The hardware info is sent after the callbacks are installed and before the
    		// dispatcher gets this view.
    		QcEventDispatch.qcSetHWInfo(m_haveAccel, m_haveMag, m_haveGyro, m_haveLight, m_haveProximity, m_haveTouch, m_haveTemp, m_haveHWkbd);
    		Log.v("QcView", "setting view");
    		eventDispatch.setView(this);
    	}
    }
    
    @Override
    public boolean onKeyDown(int keycode, KeyEvent mesg) {
    	// Key handling goes through static methods, so it does not depend on m_eventDispatch being
    	// set.
    	return QcEventDispatch.onKeyDown(keycode, mesg);
    }
    @Override
    public boolean onKeyUp(int keycode, KeyEvent mesg) {
    	return QcEventDispatch.onKeyUp(keycode, mesg);
    }

    @Override
    public void onWindowFocusChanged (boolean hasWindowFocus) {
    	Log.i("QcView", "WindowFocus " + hasWindowFocus);
    	// Losing window focus pauses the dispatcher and regaining it resumes it.
    	m_eventDispatch.pause(!hasWindowFocus);
    }
    
    public void setTextView(TextView textView) {
        m_statusText = textView;
    }
    
	public void surfaceCreated(SurfaceHolder holder) {
		Log.i("QcView", "surfaceCreated");
        super.surfaceCreated(holder);
        DisplayMetrics metrics = new DisplayMetrics();
        m_activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Starts the native thread once the superclass has set up the surface, passing the density
		// in dots per inch.
		QcEventDispatch.qcStartThread(metrics.densityDpi);
	}
    public void surfaceDestroyed(SurfaceHolder holder) {
    	Log.i("QcView", "surfaceDestroyed");
    	// Pauses first, then stops the native side, and calls the superclass last.
    	m_eventDispatch.pause(true);
        QcEventDispatch.qcStop();
        super.surfaceDestroyed(holder);
	}

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// Touches the dispatcher does not handle fall back to the default view handling.
    	return m_eventDispatch.onTouchEvent(event) ? true : super.onTouchEvent(event);
    }

    
	@Override
    public void onPause() {
        super.onPause();
        m_eventDispatch.pause(true);
        // The callbacks are paused here, but onResume does not resume them.
        m_callbacks.pause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        m_eventDispatch.pause(false);
    }

    /**
     * Not a framework override; the owner has to call it to shut down the dispatcher and abort the
     * callbacks.
     */
    public void onDestroy() {
    	Log.v("QcView", "onDestroy");
    	m_eventDispatch.shutDown();
    	m_callbacks.abort();
    }
    
}
