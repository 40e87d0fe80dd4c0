package com.eltanix.bf_twitter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.information.Information;
import com.eltanix.bf_core.jni.NativeHandle;

import java.io.File;

/**
 * Shares text, and optionally an image, through the Twitter app and reports each outcome to native
 * code via nativeTwitterCallback.
 */
public class Twitter extends LifecycleListener
{
	private static final String TWITTER_PACKAGE_NAME	= "com.twitter.android";
	private static final String TWITTER_CLASS_NAME		= "com.twitter.android.composer.ComposerActivity";
	/**
	 * Must match the request code checked in onActivityResult; other results are ignored.
	 */
	private static final int TWITTER_REQUEST_CODE		= 45322;

	/** Custom callback interface for sending response to scripts */
	public interface ResponseCallback
	{
		public void call(int rc, Exception e);
	};
	/** Function to send response to script */
	public static native void nativeTwitterCallback(PlatformError errors, final long requestCookie);

	/** NativeHandle to ensure only one request is in flight */
	private NativeHandle m_handle = new NativeHandle();

	/**	Tracks if an image is being shared or not.	Used to clean up the image. */
	private boolean m_imageIncluded = false;
	private String m_provider_authority = null;

	public Twitter()
	{
		// Need to set up manifest and file_paths to allow someone else to access this app's file(s).
		Activity currentActivity = ApplicationContext.getMainActivityInstance();
		if( currentActivity != null )
		{
			// The package name is used as the file provider authority.
			m_provider_authority = currentActivity.getPackageName();

			// Make sure none hanging around.
			currentActivity.revokeUriPermission(getSharedImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
	}

	private String getSharedImagePath()
	{
		String path = Information.getApplicationFileSharePath();
		path += File.separator + "tweetImage.png";
		return path;
	}

	private Uri getSharedImageUri()
	{
		Uri fileUri = null;
		Activity currentActivity = ApplicationContext.getMainActivityInstance();
		if( currentActivity != null )
		{
			File file = new File(getSharedImagePath());
			// The authority is the package name, so the manifest's provider must be declared with
			// that same authority.
			fileUri = FileProvider.getUriForFile(currentActivity, m_provider_authority, file);
		}
		return fileUri;
	}

	/**
	 * Helper to determine if the Twitter application is installed.
	 * @return true if the Twitter application is installed
	 */
	public boolean canTweet()
	{
		boolean available = false;
		Activity currentActivity = ApplicationContext.getMainActivityInstance();
		if (currentActivity != null)
		{
			PackageManager packageManager = currentActivity.getPackageManager();
			try
			{
				// Only checks that the package is installed, not that the composer activity
				// exists.
				packageManager.getPackageInfo(TWITTER_PACKAGE_NAME, PackageManager.GET_META_DATA);
				available = true;
			}
			catch (PackageManager.NameNotFoundException e) {}
		}
		return available;
	}

	/** Attempts to Tweet the given String; will open the Twitter application if installed */
	public void tweet(String text, long requestCookie)
	{
		doTweet(text, null, false, requestCookie);
	}
	
	/**
	 * Tweets the given String with the given Image and Url
	 * Will open the Twitter application if installed
	 * 
	 * @param text text to pass in
	 * @param url link to pass in
	 * @param imageIncluded whether to include the shared image in the tweet
	 * @param requestCookie unique identifier to determine the response to use in callback()
	 */
	public void tweet(String text, String url, boolean imageIncluded, long requestCookie)
	{
		doTweet(text, url, imageIncluded, requestCookie);
	}
	
	private void doTweet(final String text, final String url, final boolean imageIncluded, final long requestCookie)
	{
		// m_handle accepts one cookie at a time; a second request while one is pending is answered
		// with REQUEST_IN_FLIGHT.
		if( !m_handle.set(requestCookie) )
		{
			nativeTwitterCallback(TwitterResponse.createPlatformError(TwitterResponse.REQUEST_IN_FLIGHT, "Request In Flight"), requestCookie);
		}
		else if( !canTweet() )
		{
			nativeTwitterCallback(TwitterResponse.createPlatformError(TwitterResponse.NOT_INSTALLED, "Twitter App not found"), m_handle.swap().get());
		}
		else
		{
			m_imageIncluded = imageIncluded;

			// Launch the share intent on the main thread.
			final Activity currentActivity = ApplicationContext.getMainActivityInstance();
			if( currentActivity != null )
			{
				// Registered before launching so the result reaches onActivityResult; it is
				// removed there, or when the launch fails.
				ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
				ApplicationContext.runOnMainThread(new Runnable()
				{
					@Override
					public void run()
					{
						try {
							final Intent shareIntent = new Intent(Intent.ACTION_SEND);
							shareIntent.setType("image/*");
							// Use the composer class name to enforce that only Twitter can handle the intent
							shareIntent.setClassName(TWITTER_PACKAGE_NAME, TWITTER_CLASS_NAME);

							String fullText = "";
							if( text != null )
							{
								fullText += text;
							}
							// An empty url is ignored; text "Hi" with url "u" gives "Hi u", and a
							// null text gives just "u".
							if( url != null && !url.isEmpty() )
							{
								if( text != null )
								{
									fullText += " ";
								}
								fullText += url;
							}
							shareIntent.putExtra(Intent.EXTRA_TEXT, fullText);
							if( imageIncluded )
							{
								Uri fileUri = getSharedImageUri();
								// Read access is granted both to the package and through the
								// intent flag; both are revoked in onActivityResult, or when the
								// launch fails.
								currentActivity.grantUriPermission(TWITTER_PACKAGE_NAME, fileUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
								shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
								shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							currentActivity.startActivityForResult(shareIntent, TWITTER_REQUEST_CODE);
						}
						catch (ActivityNotFoundException e)
						{
							ApplicationContext.getLifecycleProvider().removeLifecycleListener(Twitter.this);
							if( imageIncluded )
							{
								currentActivity.revokeUriPermission(getSharedImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);
							}
							// Just in case the previous check lied.
							nativeTwitterCallback(TwitterResponse.createPlatformError(TwitterResponse.NOT_INSTALLED, "Twitter App not found"), m_handle.swap().get());
						}
					}
				});
			}
			else
			{
				nativeTwitterCallback(TwitterResponse.createPlatformError(TwitterResponse.PLATFORM_ERROR, "Twitter Share Intent failed"), m_handle.swap().get());
			}
		}
	}

	/**
	 * LifecycleListener interface.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (requestCode == TWITTER_REQUEST_CODE)
		{
			ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
			// The shared image is deleted whatever the result, so a failed share cannot be retried
			// with the same file.
			if( m_imageIncluded )
			{
				Activity currentActivity = ApplicationContext.getMainActivityInstance();
				if( currentActivity != null )
				{
					currentActivity.revokeUriPermission(getSharedImageUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION);

					File shared_file = new File(getSharedImagePath());
					if (shared_file.exists())
					{
						// Doesn't matter what twitter says, this file is now out of bounds.
						shared_file.delete();
					}
				}
			}
			switch (resultCode)
			{
			case Activity.RESULT_OK:
				nativeTwitterCallback(null, m_handle.swap().get());
				break;
			default:
				nativeTwitterCallback(TwitterResponse.createPlatformError(TwitterResponse.PLATFORM_ERROR,
						"Twitter Share Intent returned with resultCode: " + resultCode),
						m_handle.swap().get());
				break;
			}
		}
	}
}
