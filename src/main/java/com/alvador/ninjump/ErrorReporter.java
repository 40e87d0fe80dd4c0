/*
 * Installed once through Init, it saves a crash summary into SaveData and flushes it to disk with
 * SaveData.save before passing the exception on. The summary holds the first 250 characters of the
 * stack trace, up to 250 characters starting at the first "Caused by", device and OS details, heap
 * sizes and the full trace.
 */
package com.alvador.ninjump;

import android.content.Context;
import android.os.Build;

import com.alvador.ninjump.platform.SaveData;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Records an uncaught exception in the saved data's "CRASH" group, which
 * NinjumpApplication.checkForErrorLog posts on the next Flurry session, then hands the exception
 * on to the handler that was there before.
 */
public class ErrorReporter implements Thread.UncaughtExceptionHandler
{
	private Thread.UncaughtExceptionHandler m_previousHandler = null;

	public void Init(Context context)
	{
		// Keeps the handler that was installed before this one, so the platform's own crash
		// handling still runs after the report is written.
		m_previousHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex)
	{
		StringWriter report = new StringWriter();
		ex.printStackTrace(new PrintWriter(report));
		String trace = report.toString();
		// This is -1 when the trace has no cause section, and the cause entry then stores "empty".
		int causedBy = trace.indexOf("Caused by");
		Runtime runtime = Runtime.getRuntime();

		// Math.min keeps substring in range for short traces; a 100-character trace is stored
		// whole here.
		SaveData.write(trace.substring(0, Math.min(250, trace.length())), "trace", "CRASH");
		SaveData.write(causedBy < 0 ? "empty" : trace.substring(causedBy, Math.min(causedBy + 250, trace.length())), "cause", "CRASH");
		SaveData.write(Build.MODEL, "model", "CRASH");
		SaveData.write(Build.VERSION.RELEASE, "os", "CRASH");
		SaveData.write(String.valueOf(runtime.freeMemory()), "freeMem", "CRASH");
		SaveData.write(String.valueOf(runtime.totalMemory()), "TotalMem", "CRASH");
		SaveData.write(Build.BRAND + "//" + Build.MODEL + "/" + Build.VERSION.RELEASE, "myFingerprint", "CRASH");
		SaveData.write(trace, "Report", "CRASH");
		// The data is flushed before delegating, because the previous handler may end the process.
		SaveData.save();

		if (m_previousHandler != null)
			m_previousHandler.uncaughtException(thread, ex);
	}
}
