package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;

/**
 * A full-screen player started for result from the main activity. Playback ends on completion, a
 * tap or back, and each of these goes through finishVideoPlayback to report to native.
 */
public class VideoActivity extends Activity implements MediaPlayer.OnCompletionListener, View.OnClickListener
{
	/* An arbitrarily selected, stupid request code that is used to identify VideoActivity requests */
	private static final int VIDEO_ACTIVITY_RESULT = 100001337;

	private static final String EXTRA_VIDEO_URI = "EXTRA_VIDEO_URI";

	/* Bundle key for playPosition. */
	private static final String PLAY_POSITION_KEY = "PLAY_POSITION";

	/* Handle to the native part of this activity. */
	private static NativeHandle m_nativeHandle = new NativeHandle();

	/* Current play position of the video, used when activity is transitioned or resumed. */
	private int m_playPosition = 0;

	/* Current video being played. */
	private VideoView m_videoView = null;

	/* Close the activity. */
	private void finishVideoPlayback()
	{
		// Stop the video.
		if(m_videoView != null)
		{
			m_videoView.stopPlayback();
		}

		// Dismiss video player.
		nativeVideoActivityDismissed(null, m_nativeHandle.swap().get());
		finish();
	}

	/*
	 * Native callback signaling that the video activity was dismissed.
	 */
	private static native void nativeVideoActivityDismissed(PlatformError error, long callbackHandle);

	/*
	 * Starts the video activity from the main activity.
	 */
	public static void show(
		final String videoUri,
		final int orientation,
		final long callbackHandle)
	{
		// Store the native handle.
		if(!VideoActivity.m_nativeHandle.set(callbackHandle))
		{
			// When set fails, the request is reported as REQUEST_IN_FLIGHT through this caller's
			// own handle and nothing is shown.
			VideoActivity.nativeVideoActivityDismissed(UIResponse.createError(UIResponse.REQUEST_IN_FLIGHT, "Request in flight."), callbackHandle);
		}
		else
		{
			Activity activity = ApplicationContext.getMainActivityInstance();
			if (null == activity)
			{
				VideoActivity.nativeVideoActivityDismissed(UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity is null"), m_nativeHandle.swap().get());
			}
			else
			{
				//If we detect a file extension, strip it.
				final int extensionIndex = videoUri.lastIndexOf(".");
				// Cuts at the last '.' after the last '/', so "intro.mp4" becomes "intro".
				final String uriPath = (extensionIndex > videoUri.lastIndexOf('/')) ? videoUri.substring(0, extensionIndex) : videoUri;

				Runnable r = new Runnable()
				{
					public void run()
					{
						Intent i = new Intent(activity, VideoActivity.class);
						i.putExtra(EXTRA_VIDEO_URI, uriPath);
						// 0 means portrait, 1 landscape, and anything else uses the full sensor
						// (see onCreate).
						i.putExtra("orientation_extra", orientation);
						activity.startActivityForResult(i, VIDEO_ACTIVITY_RESULT);
					}
				};
				ApplicationContext.runOnMainThread(r);
			}
		}
	}

	@Override
	public void onBackPressed()
	{
		finishVideoPlayback();
		super.onBackPressed();
	}

	@Override
	public void onClick(View v)
	{
		finishVideoPlayback();
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		finishVideoPlayback();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Recover play position if available.
		if(null != savedInstanceState)
		{
			// Restores the position after recreation such as rotation. onResume seeks to it.
			m_playPosition = savedInstanceState.getInt(PLAY_POSITION_KEY, 0);
		}

		// Create the root layout.
		RelativeLayout layout = new RelativeLayout(this);

		// Video player.
		m_videoView = new VideoView(this);

		// Add video player and alignment.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);

		// Video player.
		layout.addView(m_videoView, params);

		// Listen for taps to break from video.
		View videoTouch = new View(this);
		// A blank view added after the video view sits on top of it and receives taps, so any tap
		// ends playback.
		videoTouch.setOnClickListener(this);
		layout.addView(videoTouch, params);

		// Display
		this.setContentView(layout, params);

		// we are expecting an intent
		Intent intent = getIntent();

		// get the player ready for orientation.
		int orientationConstant = intent.getIntExtra("orientation_extra", 2);
		// Orientation codes from show(): 0 portrait, 1 landscape. A missing extra defaults to 2,
		// which uses the full sensor.
		if(0 == orientationConstant)
		{
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		}
		else if(1 == orientationConstant)
		{
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
		else
		{
			super.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		}

		// set video URI.
		String uriString = intent.getStringExtra(EXTRA_VIDEO_URI);
		m_videoView.setVideoURI(Uri.parse(uriString));

		// Allow for notification for video completion.
		m_videoView.setOnCompletionListener(this);

		// Start playing video,
		m_videoView.start();
	}

	@Override
	protected void onPause()
	{
		super.onPause();

		// record play position at the time of transition.
		m_playPosition = m_videoView.getCurrentPosition();

		// pause the video
		m_videoView.pause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// onResume also runs after onCreate, so the first start seeks to the restored position,
		// which is 0 on a fresh launch.
		m_videoView.seekTo(m_playPosition);
		m_videoView.start();
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		outState.putInt(PLAY_POSITION_KEY, m_playPosition);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// only need to change UI visibility if we HAVE focus and we are running API level > 18 
		if((hasFocus) && (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT))
		{
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
					| View.SYSTEM_UI_FLAG_LAYOUT_STABLE
					| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
					| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
					| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation back and home buttons
					| View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
			);
		}
	}
}
