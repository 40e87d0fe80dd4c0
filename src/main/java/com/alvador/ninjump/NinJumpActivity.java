/*
 * Builds the quickcharge view with NinJump as its event target, then creates five addons (email,
 * Facebook, MoPub banners, Papaya interstitial, Twitter). Every lifecycle callback and activity
 * result is forwarded to them in list order. NinJump calls back into the public methods to switch
 * between the two banner sets, show the social intro, and post a score through Facebook, email or
 * Twitter, each using the same formatted score text. A Flurry session opens in onStart and closes
 * in onStop, and saved data is flushed on every pause.
 */
package com.alvador.ninjump;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import com.alvador.ninjump.platform.SaveData;
import com.eltanix.android.email.BFSEmailActivityAddon;
import com.eltanix.android.engine.app.BFSActivityAddon;
import com.eltanix.android.engine.app.addons.BFSBannerAdActivityAddon.BannerPosition;
import com.eltanix.android.facebook.BFSFacebookAddon;
import com.eltanix.android.mopub.BFSMoPubBannerAdsAddon;
import com.eltanix.android.papaya.BFSPapayaStaticInterstitialAdAddon;
import com.eltanix.android.twitter.BFSTwitterAddon;
import com.jalvedex.core.Papaya;
import com.lanbefen.quickcharge.QcHandler;
import com.lanbefen.quickcharge.QcView;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The older version's main activity: the quickcharge GL view driven by NinJump, whose messages
 * reach the addons hosted here. All GL work runs on this activity's handler. Its lifecycle,
 * results and keys are passed on to the addons. The game view holds the focus, in touch mode too,
 * so keys reach the engine first. The embedded social SDK starts with the activity.
 */
public class NinJumpActivity extends Activity implements QcHandler
{
	private static final String FACEBOOK_APP_ID = "YOUR_FACEBOOK_APP_ID";
	private static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
	private static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
	private static final String MENU_ADS = "menu";
	private static final String GAMEPLAY_ADS = "gameplay";

	private Handler m_handler;
	private QcView m_view;
	private NinJump m_ninJump;
	private SensorManager m_sensorManager;
	private BFSEmailActivityAddon m_email;
	private BFSFacebookAddon m_facebook;
	private BFSMoPubBannerAdsAddon m_banners;
	private BFSPapayaStaticInterstitialAdAddon m_interstitial;
	/**
	 * This list is filled once in onCreate, so every forwarded callback reaches the same five
	 * addons in the same order.
	 */
	private final ArrayList<BFSActivityAddon> m_addons = new ArrayList<BFSActivityAddon>();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_handler = new Handler();
		m_view = new QcView(this);
		m_ninJump = new NinJump(this);
		m_view.setEventDispatch(m_ninJump);
		setContentView(m_view);
		m_view.setFocusableInTouchMode(true);
		m_view.requestFocus();
		Papaya.start(this);
		m_sensorManager = (SensorManager)getSystemService(SENSOR_SERVICE);

		m_email = new BFSEmailActivityAddon(this);
		m_facebook = new BFSFacebookAddon(this, FACEBOOK_APP_ID);
		m_banners = new BFSMoPubBannerAdsAddon(this);
		m_interstitial = new BFSPapayaStaticInterstitialAdAddon(this);
		// Twitter is a singleton that only exists after init, so its instance can be added to the
		// list only after this call.
		BFSTwitterAddon.init(this, TWITTER_CONSUMER_KEY, TWITTER_CONSUMER_SECRET);
		Collections.addAll(m_addons, m_email, m_facebook, m_banners, m_interstitial, BFSTwitterAddon.getInstance());
		// Both banners are registered before the addons' onCreate runs. They start hidden and are
		// first fetched by onGameReady.
		m_banners.registerAd(MENU_ADS, "YOUR_MOPUB_MENU_AD_UNIT_ID", BannerPosition.BannerPositionTop);
		m_banners.registerAd(GAMEPLAY_ADS, "YOUR_MOPUB_GAMEPLAY_AD_UNIT_ID", BannerPosition.BannerPositionBottom);
		for (BFSActivityAddon addon : m_addons)
			addon.onCreate();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		NinjumpApplication.getInstance().startFlurrySession();
		for (BFSActivityAddon addon : m_addons)
			addon.onStart();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		m_view.onResume();
		// The accelerometer listener is registered at game rate only when the view reports that it
		// uses it. onPause unregisters it either way.
		if (m_view.hasAccel())
			m_sensorManager.registerListener(m_view, m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
		for (BFSActivityAddon addon : m_addons)
			addon.onResume();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		m_view.onPause();
		m_sensorManager.unregisterListener(m_view);
		for (BFSActivityAddon addon : m_addons)
			addon.onPause();
		// Progress is written to disk each time the activity leaves the foreground, after the
		// addons have paused.
		SaveData.save();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		for (BFSActivityAddon addon : m_addons)
			addon.onStop();
		// The session is closed after the addons stop, the reverse of onStart, which opens it
		// before they start.
		NinjumpApplication.getInstance().closeFlurrySession();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		m_view.onDestroy();
		for (BFSActivityAddon addon : m_addons)
			addon.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		for (BFSActivityAddon addon : m_addons)
			addon.onActivityResult(requestCode, resultCode, data);
	}

	/** Keys that the game view leaves go to the addons, then to the activity. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		for (BFSActivityAddon addon : m_addons)
			if (addon.onKeyDown(keyCode, event))
				return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		for (BFSActivityAddon addon : m_addons)
			if (addon.onKeyUp(keyCode, event))
				return true;
		return super.onKeyUp(keyCode, event);
	}

	public Handler getHandler()
	{
		return m_handler;
	}

	/**
	 * Requests both banner sets and the Papaya intro ahead of time, so they are fetched before
	 * they are first shown.
	 */
	public void onGameReady()
	{
		m_banners.prepareAdWithTag(MENU_ADS);
		m_banners.prepareAdWithTag(GAMEPLAY_ADS);
		m_interstitial.prepareAdWithTag(BFSPapayaStaticInterstitialAdAddon.PAPAYA_INTRO_ID);
	}

	public void hideAds()
	{
		m_banners.hideBannerAds();
	}

	/**
	 * Only one banner tag is visible at a time: the other tag is hidden before this one is shown.
	 */
	public void showMenuAds()
	{
		m_banners.hideAdWithTag(GAMEPLAY_ADS);
		m_banners.showAdWithTag(MENU_ADS);
	}

	public void showGameplayAds()
	{
		m_banners.hideAdWithTag(MENU_ADS);
		m_banners.showAdWithTag(GAMEPLAY_ADS);
	}

	/** The social intro, for players who have not yet seen the leaderboards. */
	public void showGameplayInterstitial()
	{
		// false is the default, and SaveData.read returns it unless a Boolean is stored under this
		// key in the "default" group.
		if (!SaveData.read(false, "HAS_SEEN_PAPAYA"))
			m_interstitial.showAdWithTag(BFSPapayaStaticInterstitialAdAddon.PAPAYA_INTRO_ID);
	}

	public void facebookPost(int score)
	{
		String name = getString(R.string.app_name);
		m_facebook.postToFacebook(scoreText(score), name, name, null, scoreText(score), null);
	}

	public void emailPost(int score)
	{
		BFSEmailActivityAddon.Email email = new BFSEmailActivityAddon.Email();
		email.setSubject(getString(R.string.app_name));
		email.setBody(scoreText(score));
		m_email.sendEmail(email);
	}

	public void twitterPost(int score)
	{
		BFSTwitterAddon.getInstance().tweet(scoreText(score));
	}

	private String scoreText(int score)
	{
		// Fills the score_post string resource with the score and the app name as its format
		// arguments; the resource decides where each one appears.
		return getString(R.string.score_post, score, getString(R.string.app_name));
	}
}
