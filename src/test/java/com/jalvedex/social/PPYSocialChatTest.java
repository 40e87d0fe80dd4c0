/*
 * Drives the social friend list and chat screens against SocialServer, which registers, logs in
 * and connects users and passes packets between them. Setup starts the SDK, befriends two users,
 * opens a chatroom that a third user has joined and reads the app user's id from a 600 reply. The
 * listeners given to connect collect every packet delivered to Bob and Carol. friends() opens the
 * list and waits for ChatData to hold the user, chat() taps a card and builds the chat from the
 * resulting Intent, and lines() reads the messages back as strings. Server replies are handled
 * asynchronously, so tests use waitFor or idle the main looper before asserting.
 */
package com.jalvedex.social;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alvador.ninjump.TestHost;
import com.jalvedex.core.Papaya;
import com.jalvedex.server.SocialServer;
import com.jalvedex.si.ChatCard;
import com.jalvedex.si.ChatData;
import com.jalvedex.si.ChatInput;
import com.jalvedex.si.ChatTopBar;
import com.jalvedex.si.ChatroomUsersView;
import com.jalvedex.si.EmoticonPanel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The friend list and chat screens on the server stand-in: Bob is an online friend, Ann an offline one, Carol a stranger in a chatroom. */
@RunWith(RobolectricTestRunner.class)
public class PPYSocialChatTest extends TestHost
{
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each packet the server delivers to Bob or Carol is appended here in arrival order.
	 */
	private final List<Vector<Object>> toBob = new ArrayList<>(), toCarol = new ArrayList<>();
	/**
	 * Hold what SocialServer.login returned for each user. These values are passed as the sender
	 * to SocialServer.send.
	 */
	private String bob, ann, carol;
	/**
	 * me is element 1 of the app user's 600 reply, and room is the id that openChatroom returned.
	 */
	private int me, room;

	@Before
	public void startSdkWithFriendsAndAChatroom()
	{
		// Starting the SDK gives the app its own session, and its id is then befriended with Bob
		// and Ann.
		PPYSocial.showSocial(app, 0);
		String mine = PPYSession.getInstance().getSid();
		bob = SocialServer.login(SocialServer.register("Bob"));
		ann = SocialServer.login(SocialServer.register("Ann"));
		SocialServer.befriend(mine, bob);
		SocialServer.befriend(mine, ann);
		room = SocialServer.openChatroom("Lobby");
		// Bob connects and so counts as online. Ann is logged in but never connected.
		SocialServer.connect(bob, toBob::add);
		carol = SocialServer.login(SocialServer.register("Carol"));
		SocialServer.connect(carol, toCarol::add);
		// Carol sends a 604 packet naming the room, and the chatroom test later finds her first of
		// its two members.
		SocialServer.send(carol, packet(604, room));
		me = (Integer)SocialServer.send(mine, packet(600)).get(1);
	}

	/**
	 * Clears the SDK started in setup so that each test begins without it.
	 */
	@After
	public void stopSdk()
	{
		Papaya.papaya = null;
	}

	/**
	 * Assertions compare packets with equals, so the order and boxed types of the values must
	 * match exactly.
	 */
	static Vector<Object> packet(Object... values)
	{
		return new Vector<>(Arrays.asList(values));
	}

	private PPYSocialFriendsActivity friends()
	{
		PPYSocialFriendsActivity friends = Robolectric.buildActivity(PPYSocialFriendsActivity.class).setup().get();
		// The list is usable only once ChatData has the user's own card, which arrives
		// asynchronously.
		waitFor(() -> ChatData.getInstance().self != null);
		return friends;
	}

	/** Taps the card in the friend list, and opens the chat that the tap started. */
	private PPYSocialChatActivity chat(int group, int child)
	{
		PPYSocialFriendsActivity friends = friends();
		ExpandableListView list = (ExpandableListView)friends.findViewById("friendlist");
		list.expandGroup(group);
		// The group is expanded first, because the flat position counts the expanded rows above
		// the card.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		Intent intent = shadowOf(friends).getNextStartedActivity();
		// The started Intent carries the group as listIdx and the child as cardIdx.
		assertEquals(group, intent.getIntExtra("listIdx", -1));
		assertEquals(child, intent.getIntExtra("cardIdx", -1));
		return Robolectric.buildActivity(PPYSocialChatActivity.class, intent).setup().get();
	}

	private static List<String> lines(PPYSocialChatActivity chat)
	{
		ListAdapter messages = ((ListView)chat.findViewById("messagelist")).getAdapter();
		List<String> lines = new ArrayList<>();
		for (int i = 0; i < messages.getCount(); i++)
		{
			View line = messages.getView(i, null, null);
			// Any row that is not a TextView is recorded as "photo".
			lines.add(line instanceof TextView ? ((TextView)line).getText().toString() : "photo");
		}
		return lines;
	}

	private static MenuItem item(Activity activity, String title)
	{
		// Has the activity fill a fresh menu and returns the first item with exactly this title,
		// or null if there is none. Tests use the null to show that an item is absent.
		RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(title))
				return menu.getItem(i);
		return null;
	}

	private static void select(Activity activity, String title)
	{
		activity.onMenuItemSelected(0, item(activity, title));
	}

	/** Taps the item of the latest dialog's list. */
	private static void choose(int position)
	{
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The ListView is searched for anywhere under the dialog's decor view.
		ListView list = find(dialog.getWindow().getDecorView(), ListView.class);
		list.performItemClick(null, position, 0);
	}

	private static <T> T find(View view, Class<T> type)
	{
		// Depth-first search: returns the view itself if it matches, otherwise the first match
		// among its children in order, and null when nothing matches.
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup)view).getChildCount(); i++)
		{
			T found = find(((ViewGroup)view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	private static void send(PPYSocialChatActivity chat, String text)
	{
		ChatInput input = (ChatInput)chat.findViewById("chatinput");
		input.setText(text);
		// Sends through the editor's send action, as the keyboard's send key would.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
	}

	@Test
	public void friendListShowsTheUserAndFriendsAndOpensTheChatOfATappedCard()
	{
		PPYSocialLocationActivity social = Robolectric.buildActivity(PPYSocialLocationActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(social);
		social.onCreateOptionsMenu(menu);
		// The fifth item of the location screen's options menu is Friends, and selecting it starts
		// the friend list.
		assertEquals("Friends", menu.getItem(4).getTitle());
		social.onMenuItemSelected(0, menu.getItem(4));
		assertEquals(PPYSocialFriendsActivity.class.getName(), shadowOf(social).getNextStartedActivity().getComponent().getClassName());

		ExpandableListView list = (ExpandableListView)friends().findViewById("friendlist");
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A line from Bob opens one chat, and the Friends group is expanded.
		SocialServer.send(bob, packet(602, 0, me, "hi"));
		waitFor(() -> ChatData.getInstance().openChats.size() == 1);
		assertTrue(list.isGroupExpanded(0));
		assertEquals("Friends", ((TextView)adapter.getGroupView(0, true, null, list)).getText());
		List<String> names = new ArrayList<>();
		for (int i = 0; i < adapter.getChildrenCount(0); i++)
			names.add(((TextView)adapter.getChildView(0, i, false, null, list)).getText().toString());
		// The user's own card comes first, then the friends, with Bob's unread count in brackets.
		assertEquals(Arrays.asList("user" + me, "Bob (1)", "Ann"), names);
		// The second group lists chatrooms, and child room - 1 is the one opened in setup.
		assertEquals("Lobby", adapter.getChild(1, room - 1).toString());
		assertEquals("Bob", ((TextView)chat(0, 1).findViewById("chat_top")).getText());
	}

	@Test
	public void aLineSentBeforeTheListFirstOpensIsCountedAndShown()
	{
		SocialServer.send(bob, packet(602, 0, me, "early bird"));
		// The line arrives before any list exists, and idling the main looper lets the app handle
		// it first.
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = (ExpandableListView)friends().findViewById("friendlist");
		assertEquals("Bob (1)", ((TextView)list.getExpandableListAdapter().getChildView(0, 1, false, null, list)).getText());
		assertEquals(Arrays.asList("Bob: early bird"), lines(chat(0, 1)));
	}

	@Test
	public void textSentWithTheSendActionAndEnterReachesTheFriendAndTheReplyComesBack()
	{
		PPYSocialChatActivity chat = chat(0, 1);
		send(chat, "hi");
		ChatInput input = (ChatInput)chat.findViewById("chatinput");
		input.setText("again");
		// Pressing Enter, down then up, also sends, and the input is cleared.
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("", input.getText().toString());
		// Each line reaches Bob as a 602 packet holding me twice, then the user's name and the
		// text.
		assertEquals(Arrays.asList(packet(602, 0, me, me, "user" + me, "hi"), packet(602, 0, me, me, "user" + me, "again")), toBob);
		SocialServer.send(bob, packet(602, 0, me, "hello"));
		waitFor(() -> lines(chat).size() == 3);
		assertEquals(Arrays.asList("user" + me + ": hi", "user" + me + ": again", "Bob: hello"), lines(chat));
		((ListView)chat.findViewById("messagelist")).performItemClick(null, 2, 0);
		// Tapping Bob's line starts a screen for Bob's id, which is read from his own 600 reply.
		assertEquals(SocialServer.send(bob, packet(600)).get(1), shadowOf(chat).getNextStartedActivity().getIntExtra("uid", -1));
	}

	@Test
	public void toAnOfflineFriendNothingIsSentAndTheChatSaysSo()
	{
		PPYSocialChatActivity chat = chat(0, 2);
		send(chat, "hi");
		// Nothing reaches an offline friend: the chat shows a notice and the text stays in the
		// input.
		assertEquals(Arrays.asList("Ann is offline"), lines(chat));
		assertEquals("hi", ((ChatInput)chat.findViewById("chatinput")).getText().toString());
	}

	@Test
	public void aFriendWhoLogsInCanBeWrittenToAndOneWhoLogsOutShowsOffline()
	{
		PPYSocialChatActivity chat = chat(0, 2);
		List<Vector<Object>> toAnn = new ArrayList<>();
		SocialServer.connect(ann, toAnn::add);
		// Idling lets the app learn that Ann came online before the send.
		shadowOf(Looper.getMainLooper()).idle();
		send(chat, "hi");
		assertEquals("hi", toAnn.get(0).get(5));
		// After Ann logs out, the next line gets the offline notice and her card in the list is
		// disabled.
		SocialServer.logout(ann);
		shadowOf(Looper.getMainLooper()).idle();
		send(chat, "there?");
		assertEquals(Arrays.asList("user" + me + ": hi", "Ann is offline"), lines(chat));
		ExpandableListView list = (ExpandableListView)friends().findViewById("friendlist");
		assertFalse(list.getExpandableListAdapter().getChildView(0, 2, false, null, list).isEnabled());
	}

	@Test
	public void anEmoticonIsAddedToTheInput()
	{
		PPYSocialChatActivity chat = chat(0, 1);
		((ChatInput)chat.findViewById("chatinput")).setText("hi ");
		// Picking the fourth emoticon appends ":D" to the existing text and closes the panel.
		chat.findViewById("emoticon_btn").performClick();
		Dialog panel = ShadowDialog.getLatestDialog();
		find(panel.getWindow().getDecorView(), EmoticonPanel.class).performItemClick(null, 3, 0);
		assertEquals("hi :D", ((ChatInput)chat.findViewById("chatinput")).getText().toString());
		assertFalse(panel.isShowing());
	}

	@Test
	public void aPhotoFromTheGalleryIsSentAsJpegAndOneThatFailsIsToldOf()
	{
		PPYSocialChatActivity chat = chat(0, 1);
		Uri uri = Uri.parse("content://media/external/images/media/1");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 480 × 320 PNG is registered as the gallery item so that the content resolver can open
		// the URI.
		Bitmap.createBitmap(480, 320, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(app.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		select(chat, "Send photo");
		// The second entry of the Send photo dialog starts ACTION_PICK for a result.
		choose(1);
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		// The photo reaches Bob as bytes at index 5 with "jpg" at index 6, so the PNG was
		// re-encoded.
		byte[] jpeg = (byte[])toBob.get(0).get(5);
		assertEquals("jpg", toBob.get(0).get(6));
		// The first two bytes are combined low byte first, so this needs 0xff followed by 0xd8.
		assertEquals(0xd8ff, (jpeg[0] & 0xff) | (jpeg[1] & 0xff) << 8);
		assertEquals(Arrays.asList("photo"), lines(chat));

		// A URI with nothing registered fails: a toast appears and Bob gets nothing more.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/none")));
		assertEquals("Failed to send the photo", ShadowToast.getTextOfLatestToast());
		assertEquals(1, toBob.size());
	}

	@Test
	public void aChatroomListsItsMembersAndAMemberSheetOpensAPrivateChat()
	{
		// The server keeps the chatrooms of earlier tests; the list shows them by id.
		PPYSocialChatActivity chat = chat(1, room - 1);
		// Allowing private chat adds a notice line, and the menu then offers the opposite item.
		select(chat, "Allow private chat");
		assertEquals(Arrays.asList("Private chat is on."), lines(chat));
		assertNotNull(item(chat, "Disallow private chat"));
		select(chat, "Users");
		// The users dialog holds its list under id 100, with two members and Carol first.
		ChatroomUsersView users = (ChatroomUsersView)ShadowDialog.getLatestDialog().findViewById(100);
		assertEquals(2, users.getCount());
		assertEquals("Carol", users.getItemAtPosition(0).toString());
		// Tapping Carol opens a sheet whose second entry switches the chat to a private one with
		// her.
		users.performItemClick(null, 0, 0);
		choose(1);
		assertEquals("Carol", ((ChatTopBar)chat.findViewById("chat_top")).getText());
		send(chat, "psst");
		assertEquals("psst", toCarol.get(0).get(5));

		// Carol's private messages arrive while allowed, and no longer once disallowed.
		SocialServer.send(carol, packet(602, 0, me, "hey"));
		// The first of Carol's messages arrives while private chat is allowed.
		waitFor(() -> lines(chat).size() == 2);
		select(chat, "Disallow private chat");
		SocialServer.send(carol, packet(602, 0, me, "still there?"));
		shadowOf(Looper.getMainLooper()).idle();
		// After disallowing, the second message does not appear, and the list ends with the off
		// notice.
		assertEquals(Arrays.asList("user" + me + ": psst", "Carol: hey", "Private chat is off."), lines(chat));
		// The top bar switches to the other open chat.
		chat.findViewById("chat_top").performClick();
		assertEquals("Lobby", ((ChatTopBar)chat.findViewById("chat_top")).getText());
		// The room keeps its own lines, so only its earlier notice shows.
		assertEquals(Arrays.asList("Private chat is on."), lines(chat));
	}

	@Test
	public void aMemberChosenAgainForPrivateChatKeepsOneCardThatGetsTheirMessages()
	{
		PPYSocialChatActivity chat = chat(1, room - 1);
		// Choosing Carol twice still leaves only the room and one card for her. Her message lands
		// in that card.
		for (int i = 0; i < 2; i++)
		{
			chat.findViewById("chat_top").performClick();
			select(chat, "Users");
			((ChatroomUsersView)ShadowDialog.getLatestDialog().findViewById(100)).performItemClick(null, 0, 0);
			choose(1);
		}
		SocialServer.send(carol, packet(602, 0, me, "hey"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("Carol: hey"), lines(chat));
		assertEquals(2, ChatData.getInstance().openChats.size());
	}

	@Test
	public void removingAFriendAfterConfirmingAndClosingAChatEndTheScreen()
	{
		// Child 0 of the Friends group is the user's own card, which offers no Delete item but has
		// a home entry and Close.
		PPYSocialChatActivity self = chat(0, 0);
		assertNull(item(self, "Delete"));
		select(self, "user" + me + "'s home");
		assertEquals(me, shadowOf(self).getNextStartedActivity().getIntExtra("uid", -1));
		select(self, "Close");
		assertTrue(self.isFinishing());

		PPYSocialChatActivity chat = chat(0, 1);
		select(chat, "Delete");
		AlertDialog confirm = (AlertDialog)ShadowDialog.getLatestDialog();
		assertEquals("Are you sure you want to remove Bob from your friend list?", shadowOf(confirm).getMessage());
		// Confirming removes Bob on both sides. ChatData no longer finds him, the list at index 3
		// of Bob's 600 reply is empty and no chat stays open.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(chat.isFinishing());
		assertNull(ChatData.getInstance().friends.findByUID((Integer)SocialServer.send(bob, packet(600)).get(1)));
		assertEquals(0, ((List<?>)SocialServer.send(bob, packet(600)).get(3)).size());
		assertTrue(ChatData.getInstance().openChats.isEmpty());
	}

	@Test
	public void aLostConnectionIsShownOnTheFriendListAndClosesTheChat()
	{
		PPYSocialChatActivity chat = chat(0, 1);
		ConnectivityManager network = app.getSystemService(ConnectivityManager.class);
		NetworkInfo up = network.getActiveNetworkInfo();
		// Clearing the active network and broadcasting the change makes the chat close with a
		// toast and the session log out.
		shadowOf(network).setActiveNetworkInfo(null);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(chat::isFinishing);
		assertEquals("Connection lost", ShadowToast.getTextOfLatestToast());
		assertFalse(PPYSession.getInstance().isLoggedIn());

		// Restoring the saved network info reconnects, and the Connecting… toast is cancelled once
		// the session is logged in.
		shadowOf(network).setActiveNetworkInfo(up);
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		waitFor(() -> PPYSession.getInstance().isLoggedIn());
		Toast toast = ShadowToast.getLatestToast();
		assertEquals("Connecting…", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(toast).isCancelled());
	}

	@Test
	public void withoutTheSdkBothScreensSaySoAndClose()
	{
		// With Papaya cleared, each screen shows a toast and finishes during create.
		Papaya.papaya = null;
		ActivityController<PPYSocialFriendsActivity> friends = Robolectric.buildActivity(PPYSocialFriendsActivity.class).create();
		assertTrue(friends.get().isFinishing());
		assertEquals("The social SDK is not initialised", ShadowToast.getTextOfLatestToast());
		ActivityController<PPYSocialChatActivity> chat = Robolectric.buildActivity(PPYSocialChatActivity.class).create();
		assertTrue(chat.get().isFinishing());
		friends.destroy();
		chat.destroy();
	}
}
