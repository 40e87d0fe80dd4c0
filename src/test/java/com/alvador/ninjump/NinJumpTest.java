/*
 * Each test drives NinJumpActivity by handing it message strings the way the engine does, then
 * checks started intents, view visibility, log output and recorded events. The @Before method
 * makes a fresh activity and clears started intents, events and logs, so each test sees only what
 * its own messages cause.
 */
package com.alvador.ninjump;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.alvador.ninjump.platform.SaveData;
import com.eltanix.android.email.BFSEmailActivityAddon;
import com.eltanix.android.engine.app.BFSActivityAddon;
import com.eltanix.android.papaya.BFSPapayaStaticInterstitialActivity;
import com.eltanix.android.twitter.BFSTweetActivity;
import com.jalvedex.social.PPYSocialActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** NinJump's messages, as the engine sends them, and what NinJumpActivity does for each. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NinjumpApplication.class)
public class NinJumpTest extends OldHost
{
	private NinJumpActivity activity;

	@Before
	public void launch()
	{
		// Each test gets a newly set-up activity; exitAndQuitFinishTheActivity calls this again in
		// mid-test to get one that is not finishing.
		activity = Robolectric.buildActivity(NinJumpActivity.class).setup().get();
		shadowOf(activity.getApplication()).clearNextStartedActivities();
		// The result is discarded, so the events the launch itself records are left out of later
		// checks.
		events();
		ShadowLog.clear();
	}

	private String send(String message)
	{
		// The answer is the reply the engine would get, e.g. the stored score as text for "score".
		String answer = view(activity).getEventDispatch().handleMessage(message);
		// Idling runs whatever handling the activity posted to the main thread before the test
		// asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return answer;
	}

	private Intent started()
	{
		// Takes the next started intent off the queue, or null when none is left.
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void leaderboardsOpenTheSocialScreenAndScoresGoToIt()
	{
		// "score=N" stores N, and a bare "score" answers with it.
		send("score=250");
		assertEquals("250", send("score"));
		send("leaderboard");
		Intent social = started();
		// "leaderboard" opens the social screen on page 0 and sets the saved flag that is read
		// back here; "leaderboardlevel" opens page 5.
		assertEquals(PPYSocialActivity.class.getName(), social.getComponent().getClassName());
		assertEquals(0, social.getIntExtra("page", -1));
		assertTrue(SaveData.read(false, "HAS_SEEN_PAPAYA"));
		send("leaderboardlevel");
		assertEquals(5, started().getIntExtra("page", -1));
		assertEquals("250", send("score"));
		send("score=300");
		// A non-numeric value is ignored: the score stays 300 and no event is recorded.
		send("score=abc");
		assertEquals("300", send("score"));
		// Only valid score changes and leaderboard openings are recorded; score queries and the
		// bad value leave no event.
		assertEquals(Arrays.asList("SCORE {value=250}", "OPENED_LEADERBOARD {}", "OPENED_LEADERBOARD_FROM_DEATH {}", "SCORE {value=300}"), events());
	}

	@Test
	public void menuGameplayAndHideAdsSwitchTheBanners()
	{
		ViewGroup content = activity.findViewById(android.R.id.content);
		// Child 1 of the content view is the menu banner and child 2 the gameplay banner.
		View menu = content.getChildAt(1), gameplay = content.getChildAt(2);
		send("onGameReady");
		// "onGameReady" logs two ad loads, the first for the menu ad unit.
		assertEquals(2, ShadowLog.getLogsForTag("MoPub").size());
		assertEquals("loadAd YOUR_MOPUB_MENU_AD_UNIT_ID keywords app_version:2.2.1,app_version_code:7030,installer:2", ShadowLog.getLogsForTag("MoPub").get(0).msg);
		// "menu" and "newgame" switch which banner is visible; "hideads" then hides the gameplay
		// one.
		send("menu");
		assertEquals(View.VISIBLE, menu.getVisibility());
		assertEquals(View.GONE, gameplay.getVisibility());
		send("newgame");
		assertEquals(View.GONE, menu.getVisibility());
		assertEquals(View.VISIBLE, gameplay.getVisibility());
		send("hideads");
		assertEquals(View.GONE, gameplay.getVisibility());
		send("options");
		send("tutorial");
		send("credits");
		assertEquals(Arrays.asList("ENTERED_MENU {}", "STARTED_GAME {}", "OPENED_OPTIONS {}", "OPENED_TUTORIAL {}", "OPENED_CREDITS {}"), events());
	}

	@Test
	public void gameplayInterstitialShowsTheSocialIntroUntilTheLeaderboardIsSeen()
	{
		// Until the leaderboard has been opened once, this message starts the static interstitial
		// screen.
		send("gameplay_interstitial");
		assertEquals(BFSPapayaStaticInterstitialActivity.class.getName(), started().getComponent().getClassName());
		send("leaderboard");
		// Discards the social screen's intent, so the final check sees only what the second
		// interstitial message started, which is nothing.
		started();
		send("gameplay_interstitial");
		assertNull(started());
	}

	@Test
	public void sharesReachTheirAddonsAndBadMessagesAreDropped()
	{
		send("email?score=42");
		// The email share starts an intent that wraps the mail intent in EXTRA_INTENT.
		Intent email = started().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("NinJump", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("I scored 42 in NinJump!", email.getStringExtra(Intent.EXTRA_TEXT));
		send("facebook?score=42");
		assertTrue(ShadowLog.getLogsForTag("Facebook").get(0).msg.contains("message=I scored 42 in NinJump!"));
		// When score repeats, the first value (7) is used, and the extra from parameter does not
		// matter.
		send("twitter?from=menu&score=7&score=8");
		Intent tweet = started();
		assertEquals(BFSTweetActivity.class.getName(), tweet.getComponent().getClassName());
		assertEquals("I scored 7 in NinJump!", tweet.getStringExtra(BFSTweetActivity.EXTRA_TWEET_TEXT));

		// Shares with an empty, missing or non-numeric score start nothing and post nothing.
		send("email?score=");
		send("twitter?points=3");
		send("facebook?score=lots");
		send("dance");
		assertNull(started());
		assertEquals(1, ShadowLog.getLogsForTag("Facebook").size());
		// An unknown message is logged under the game tag as unhandled.
		assertTrue(ShadowLog.getLogsForTag("game").stream().anyMatch(item -> item.msg.equals("Unhandled message: dance")));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void keysReachTheEngineThenTheAddonsThenTheActivity() throws Exception
	{
		// Reaches the private add-on list by reflection and puts a test add-on first in it.
		Field addons = NinJumpActivity.class.getDeclaredField("m_addons");
		addons.setAccessible(true);
		List<Integer> kept = new ArrayList<>();
		((List<BFSActivityAddon>)addons.get(activity)).add(0, new BFSEmailActivityAddon(activity)
		{
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				// The add-on records every BACK down it sees but consumes only the first one.
				kept.add(keyCode);
				return kept.size() == 1;
			}
		});
		// Two BACK presses: the add-on consumes the first, and the second reaches the activity,
		// which finishes.
		for (int i = 0; i < 2; i++)
		{
			assertFalse(activity.isFinishing());
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		}
		assertTrue(activity.isFinishing());
		assertEquals(Arrays.asList(KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_BACK), kept);
		// The engine sees every key down and up whether or not an add-on consumed it; only the
		// last up carries 512 as its second argument.
		assertEquals(Arrays.asList("qcKeyDown(4, 0, 0)", "qcKeyUp(4, 0, 0)", "qcKeyDown(4, 0, 0)", "qcKeyUp(4, 512, 0)"),
			log().stream().filter(message -> message.startsWith("qcKey")).collect(Collectors.toList()));
	}

	@Test
	public void exitAndQuitFinishTheActivity()
	{
		send("exit");
		assertTrue(activity.isFinishing());
		// Relaunching gives a fresh activity that is not finishing, so quit can be checked on its
		// own.
		launch();
		send("quit");
		assertTrue(activity.isFinishing());
	}
}
