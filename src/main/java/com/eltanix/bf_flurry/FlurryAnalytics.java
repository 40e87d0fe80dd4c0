/*
 * Wraps the Flurry analytics agent behind a session flag. startSession sets up the agent and opens
 * a session once, stopSession ends it, and logError and logEvent do nothing while the flag is
 * clear. Each instance registers itself with the application's lifecycle provider, and
 * onActivityPause ends the agent session while leaving m_sessionStarted set. All of these lock the
 * instance, so flag checks and agent calls are serialised. Exceptions thrown by the agent are
 * logged through BFSDebug and not rethrown.
 */
package com.eltanix.bf_flurry;

import android.app.Application;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.application.LifecycleProvider;
import com.eltanix.bf_core.debug.BFSDebug;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public final class FlurryAnalytics extends LifecycleListener
{
    public String m_apiKey;
    public boolean m_sessionStarted = false;
    public boolean m_loggingEnabled = false;

    /**
     * Each call builds a new instance and registers it as another lifecycle listener; no instance
     * is reused.
     */
    public static FlurryAnalytics getInstance(String _apiKey, boolean _loggingEnabled)
    {
        LifecycleProvider lifecycleProvider = ApplicationContext.getLifecycleProvider();
        return new FlurryAnalytics(_apiKey, _loggingEnabled, lifecycleProvider);
    }

    private FlurryAnalytics(String _apiKey, boolean _loggingEnabled, LifecycleProvider _lifecycleProvider)
    {
        _lifecycleProvider.addLifecycleListener(this);

        m_apiKey = _apiKey;
        m_loggingEnabled = _loggingEnabled;
    }

    public synchronized void startSession()
    {
        if (!m_sessionStarted)
        {
            // The flag is set before the agent calls. If init throws, the session still counts as
            // started and is not tried again until stopSession clears the flag.
            m_sessionStarted = true;

            Application mainApplicationInstance = ApplicationContext.getMainApplicationInstance();
            try
            {
                FlurryAgent.setLogEnabled(m_loggingEnabled);
                FlurryAgent.init(mainApplicationInstance, m_apiKey);
                FlurryAgent.onStartSession(mainApplicationInstance, m_apiKey);
            }
            catch (Exception e)
            {
                BFSDebug.e("FlurryAnalytics.startSession", e);
            }
        }
    }

    public synchronized void stopSession()
    {
        if (m_sessionStarted)
        {
            m_sessionStarted = false;

            Application mainApplicationInstance = ApplicationContext.getMainApplicationInstance();
            try
            {
                FlurryAgent.onEndSession(mainApplicationInstance);
            }
            catch (Exception e)
            {
                BFSDebug.e("FlurryAnalytics.stopSession()", e);
            }
        }
    }

    public synchronized void logError(String _error, String _message)
    {
        if (m_sessionStarted)
        {
            try
            {
                FlurryAgent.onError(_error, _message, "");
            }
            catch (Exception e)
            {
                BFSDebug.e("FlurryAnalytics.sendError", e);
            }
        }
    }

    /**
     * Keys and values are paired by index, and the count comes from _keys. If _values is shorter,
     * the exception is caught and logged, and no event is sent. A repeated key keeps its last
     * value.
     */
    public synchronized void logEvent(String eventType, String[] _keys, String[] _values)
    {
        if (m_sessionStarted)
        {
            try
            {
                Map<String, String> params = new HashMap<String, String>();

                int dataLength = _keys.length;
                for (int i = 0; i < dataLength; ++i)
                {
                    params.put(_keys[i], _values[i]);
                }

                FlurryAgent.onEvent(eventType, params);
            }
            catch (Exception e)
            {
                BFSDebug.e("FlurryAnalytics.sendEvent(2)", e);
            }
        }
    }

    @Override
    public void onActivityPause()
    {
        synchronized (this)
        {
            if (m_sessionStarted)
            {
                Application mainApplicationInstance = ApplicationContext.getMainApplicationInstance();
                try
                {
                    FlurryAgent.onEndSession(mainApplicationInstance);
                }
                catch (Exception e)
                {
                    BFSDebug.e("FlurryAnalytics.stopSession()", e);
                }
            }
        }
    }

}
