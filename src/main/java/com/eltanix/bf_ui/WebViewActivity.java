/*
 * Shows a full-screen web page whose address comes from the launching intent. Pages prefixed
 * "assets" or "data/" are read through the engine's file readers and loaded as HTML text; other
 * addresses load directly. After each page finishes, the nested client runs the optional script
 * from the intent inside the page.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.filesystem.BFSAssetFile;
import com.eltanix.bf_core.filesystem.BFSDataFile;

public class WebViewActivity extends Activity
{
	/**
	 * Set once in onCreate; Client reads onLoadJavascript after every page load.
	 */
	private WebView webView = null;
	private String pageUrl = null;
	private String onLoadJavascript = null;
	
	/**
	 * Intent extra keys that callers must use when starting this activity.
	 */
	public static final String EXTRA_PAGE_URL = "url_extra";
	public static final String EXTRA_ON_LOAD_JAVASCRIPT = "javascript_extra";
	public static final String EXTRA_ORIENTATION = "orientation_extra";
	
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient( new Client() );
		
		Intent intent = getIntent();
		pageUrl = intent.getStringExtra( EXTRA_PAGE_URL );
		onLoadJavascript = intent.getStringExtra( EXTRA_ON_LOAD_JAVASCRIPT );
		
		// Without a URL, neither orientation nor a content view is set, so the activity shows
		// nothing.
		if( pageUrl != null )
		{
			if( pageUrl.startsWith("assets") )
			{
				try {
					// For example, "assets/help.html" is read as "help.html" from the asset root.
					byte[] bytes = BFSAssetFile.readContentsOfFile( pageUrl.replace("assets/", "") );
					String stringData = new String( bytes );
					webView.loadData( stringData, "text/html", "utf-8" );
				} catch (Exception e) {
					// Read failures are only logged, and the page stays empty.
					BFSDebug.e( e.getMessage() );
				}
			}
			else if( pageUrl.startsWith("data/") )
			{
				try {
					byte[] bytes = BFSDataFile.readContentsOfFile( pageUrl.replace("data/", "") );
					String stringData = new String( bytes );
					webView.loadData( stringData, "text/html", "utf-8" );
				} catch (Exception e) {
					BFSDebug.e( e.getMessage() );
				}
			}
			else
			{
				webView.loadUrl(pageUrl);
			}
			
			// Extra values: 0 = portrait, 1 = landscape, anything else = sensor
			int orientation = intent.getIntExtra( EXTRA_ORIENTATION, 2 );
			if( orientation == 0 )
			{
				super.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
			}
			else if( orientation == 1 )
			{
				super.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
			}
			else
			{
				super.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR );
			}
			
			setContentView(webView, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
		}
		
	}
    
	private class Client extends WebViewClient
	{
		@Override
		public void onPageFinished(WebView view, String url)
		{
			if( onLoadJavascript != null )
			{
				// For example, script "a();" runs as "javascript:(function() { a(); })();".
				view.loadUrl( String.format( "javascript:(function() { %s })();", onLoadJavascript ) );
			}
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			// Returning false lets the WebView follow links itself, inside this activity.
			return false;
		}
	}

}
