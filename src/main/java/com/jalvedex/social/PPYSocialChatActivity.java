/*
 * Shows one chat conversation and keeps the screen tied to it. onResume picks the card from
 * ChatData.groups using the listIdx and cardIdx intent extras. refreshWithCard is the only place
 * that changes the current card: it moves the monitor registration and active flag from the old
 * card to the new one, rebuilds the member action sheet for chatrooms, then refreshes the top bar
 * and message list. onDataStateChanged calls back into it whenever the watched card changes, so
 * sends, system messages and private-chat toggles reach the screen by firing data-state changes.
 * The options menu is rebuilt from the card's type each time it opens, and its items lead to
 * dialogs made in onCreateDialog or to ChatData and ChatConnection calls in onMenuItemSelected.
 */
package com.jalvedex.social;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvedex.si.ActionSheet;
import com.jalvedex.si.CardList;
import com.jalvedex.si.ChatCard;
import com.jalvedex.si.ChatConnection;
import com.jalvedex.si.ChatConnectionListener;
import com.jalvedex.si.ChatData;
import com.jalvedex.si.ChatInput;
import com.jalvedex.si.ChatTopBar;
import com.jalvedex.si.ChatroomCard;
import com.jalvedex.si.ChatroomUsersView;
import com.jalvedex.si.ConnectionDelegates;
import com.jalvedex.si.DataMonitor;
import com.jalvedex.si.EmoticonPanel;
import com.jalvedex.si.FriendCard;
import com.jalvedex.si.MemberCard;
import com.jalvedex.si.MessageListAdapter;
import com.jalvedex.si.MonitoredData;
import com.jalvedex.si.R;
import com.jalvedex.si.ResourceConsumer;
import com.jalvedex.si.SdkActivity;
import com.jalvedex.si.SdkDialog;
import com.jalvedex.si.SdkLog;
import com.jalvedex.si.SdkStrings;
import com.jalvedex.si.SharedResource;
import com.jalvedex.si.SocialNavigator;
import com.jalvedex.si.StrangerCard;
import com.jalvedex.si.StringUtils;
import com.jalvedex.si.UiUtils;

public final class PPYSocialChatActivity
    extends SdkActivity
    implements DialogInterface.OnClickListener,
               ActionSheet.Delegate, ChatTopBar.Delegate, ChatConnectionListener,
               ChatroomUsersView.Delegate, EmoticonPanel.Delegate, ResourceConsumer, DataMonitor {

    /**
     * Options-menu item ids. onPrepareOptionsMenu adds items under these ids and
     * onMenuItemSelected dispatches on them, so the values only need to differ from each other.
     */
    private static final int ADD_ACTION_SEND_PHOTO = 1;
    private static final int ADD_ACTION_VISIT_HOME = 2;
    private static final int ADD_ACTION_CLOSE_CHAT = 3;
    private static final int ADD_ACTION_QUERY_MEMBERS = 4;
    private static final int ADD_ACTION_DISABLE_PRIVATE_CHAT = 5;
    private static final int ADD_ACTION_ENABLE_PRIVATE_CHAT = 6;
    private static final int ADD_ACTION_REMOVE_FRIEND = 7;
    /**
     * Action ids for the chatroom member sheet built in refreshWithCard. onActionSelected has
     * cases for ACTION_VISIT_HOME and ACTION_PRIVATE_CHAT only.
     */
    private static final int ACTION_VISIT_HOME = 1;
    private static final int ACTION_PRIVATE_CHAT = 2;
    private static final int ACTION_KICK_OUT = 3;
    /**
     * Ids passed to showDialog. onCreateDialog builds each dialog once, and onPrepareDialog
     * updates the chatroom-users and confirm-remove dialogs before every showing.
     */
    private static final int DIALOG_ID_EMOTICON = 0;
    private static final int DIALOG_ID_CHATROOM_USERS = 1;
    private static final int DIALOG_ID_IMAGE_SOURCE = 2;
    private static final int DIALOG_ID_CONFIRM_REMOVE = 3; // For friend chat
    /**
     * Request codes that let onActivityResult tell a camera capture from a gallery pick. onClick
     * starts one or the other.
     */
    private static final int REQUEST_CODE_CAMERA = 1;
    private static final int REQUEST_CODE_PHOTOS = 2;

    /**
     * Views and helpers set up in onCreate. They stay null if onCreate finished early because
     * SocialNavigator was not initialized.
     */
    private ChatTopBar topBar;
    private ActionSheet actionMenu;
    private ImageButton emoticonButton;
    private ListView messageList;
    private MessageListAdapter messageAdapter;
    private ChatInput inputField;
    /**
     * The conversation currently on screen and the card this activity monitors. It is null until
     * the first refreshWithCard and is changed only there.
     */
    private ChatCard card;

    @Override
	public boolean isRunInMainThread() {
		return true;
	}

	/**
	 * Inflates the "imchat" layout through R.layout. onCreate then looks up "chat_top",
	 * "messagelist", "chatinput" and "emoticon_btn" in it.
	 */
	@Override
    protected View myLayout() {
        return R.layout(this, "imchat");
    }

	/**
	 * Handles a choice from the member sheet. The member is read back from subject, which
	 * onChatroomUserSelected set just before opening the sheet.
	 */
	@Override
	public void onActionSelected(ActionSheet actionSheet, ActionSheet.Action action) {
        // A null subject skips every action.
        MemberCard selectedUser = (MemberCard) actionSheet.subject;
        ChatData app = ChatData.getInstance();
        if (selectedUser != null) {
            switch (action.id) {
                case ACTION_VISIT_HOME:
                    SocialNavigator.getInstance().showHome(this, selectedUser.uid);
                    break;
                case ACTION_PRIVATE_CHAT:
                    // The member list is closed before the screen switches to the private card.
                    dismissDialog(DIALOG_ID_CHATROOM_USERS);
                    // enable private chat
                    app.privateChatUids.add(selectedUser.uid);
                    // Reuses the card already held for this UID, a friend's or a stranger's.
                    // Otherwise a StrangerCard is built from the member's uid, name and bd and
                    // added to app.strangers.
                    ChatCard privateCard = app.friends.findByUID(selectedUser.uid);
                    if (privateCard == null) {
                        privateCard = app.strangers.findByUID(selectedUser.uid);
                    }
                    if (privateCard == null) {
                        StrangerCard stranger = new StrangerCard();
                        stranger.uid = selectedUser.uid;
                        stranger.name = selectedUser.name;
                        stranger.bd = selectedUser.bd;
                        app.strangers.add(stranger);
                        privateCard = stranger;
                    }
                    // The card joins app.openChats unless already open, and becomes current. Then both
                    // the card and app fire data-state changes.
                    if (!app.openChats.contains(privateCard)) {
                        app.openChats.add(privateCard);
                    }
                    // false makes refreshWithCard refresh the top bar with the new card too, since
                    // this switch did not start in the top bar.
                    refreshWithCard(privateCard, false);
                    privateCard.fireDataStateChanged();
                    app.fireDataStateChanged();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Turns the captured or picked image into JPEG bytes and sends them to the current card. A
     * camera result carries a bitmap in the "data" extra. A gallery pick is loaded from its URI
     * and scaled to fit a 240 by 240 bound. Any exception thrown along the way ends in the failure
     * toast.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            Bitmap bitmap = null;
            // If the pick was cancelled or failed, bitmap stays null and nothing is compressed or
            // sent.
            if (resultCode == RESULT_OK) {
                switch (requestCode) {
                    case REQUEST_CODE_CAMERA:
                        Bundle bundle = data.getExtras();
                        bitmap = (Bitmap) bundle.get("data");
                        break;
                    case REQUEST_CODE_PHOTOS:
                        Uri uri = data.getData();
                        bitmap = UiUtils.createScaledBitmap(
                            getContentResolver(), uri, 240, 240, true);
                        break;
                }
            }
            if (bitmap != null) {
                // JPEG quality 35 on the 0 to 100 scale gives a small byte array at the cost of
                // image detail.
                byte[] imageData = UiUtils.compressBitmap(
                    bitmap, Bitmap.CompressFormat.JPEG, 35);
                if (imageData != null && imageData.length > 0) {
                    ChatConnection papayaConn = ChatConnection.getInstance();
                    papayaConn.sendPhoto(card, imageData, "jpg");
                }
                // The bitmap is recycled whether or not the bytes were sent, which frees its pixel
                // memory. It must not be used after this line.
                bitmap.recycle();
            }
        }
        catch (Exception e) {
            UiUtils.toast(SdkStrings.getString("tip.fail.send.photo"), false);
        }
    }

    /**
     * The top bar already shows the new card, so true stops refreshWithCard from refreshing the
     * top bar again.
     */
    @Override
    public void onCardSwitched(ChatCard currentCard) {
        refreshWithCard(currentCard, true);
    }

    @Override
    public void onChatSessionIDUpdated(String oldID, String newID) {
    }

    /**
     * Stores the picked member on the sheet, then opens it. onActionSelected reads the member back
     * from subject.
     */
    @Override
    public void onChatroomUserSelected(ChatroomUsersView chatroomUsers, MemberCard user) {
        actionMenu.subject = user;
        actionMenu.onClick(actionMenu);
    }

    /**
     * Handles the image-source list. Index 0 is the camera entry and any other index is the
     * gallery, matching the order of options in onCreateDialog.
     */
    @Override
    public void onClick(DialogInterface dialog, int option) {
        if (option == 0) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            startActivityForResult(intent, REQUEST_CODE_CAMERA);
        }
        else {
            Intent intent = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(intent, REQUEST_CODE_PHOTOS);
        }
    }

    @Override
    public void onConnectionEstablished() {
    }

    @Override
    public void onConnecting() {
    }
    
    @Override
    public void onConnectionLost() {
    	finish();
    }

    /**
     * If SocialNavigator is not initialized, the activity toasts and finishes, and none of the registrations
     * below happen.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SocialNavigator.getInstance().isInitialized()) {
        	UiUtils.toast(this, SdkStrings.getString("tip.sdk.not.initialized"), false);
            finish();
        }
        else {
            // These registrations are undone in onDestroy. SharedResource.images is the exception: onPause removes
            // it and onResume adds it again.
            ConnectionDelegates.addConnectionDelegate(this);

            SocialNavigator navigator = SocialNavigator.getInstance();
            navigator.getWebCache().registerResourceConsumer(this);

            ChatConnection papayaConn = ChatConnection.getInstance();
            papayaConn.registerResourceConsumer(this);

            SharedResource.images.registerResourceConsumer(this);

            // This final reference lets the anonymous listeners below call back into the activity.
            final PPYSocialChatActivity activity = this;
            topBar = (ChatTopBar) findViewById("chat_top");
            topBar.setDelegate(this);

            actionMenu = new ActionSheet(activity);
            actionMenu.setActionDelegate(activity);

            messageList = (ListView) findViewById("messagelist");
            messageAdapter = new MessageListAdapter(activity);
            messageList.setAdapter(messageAdapter);
            messageList.setOnItemClickListener(messageAdapter);

            inputField = (ChatInput) findViewById("chatinput");
            // when the IME send action is triggered
            inputField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEND) {
                        activity.sendText();
                    }
                    // Returns true for every action id, so other IME actions are consumed without
                    // sending.
                    return true;
                }
            });
            // when the Enter or D-pad center key is pressed
            inputField.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||
                        keyCode == KeyEvent.KEYCODE_ENTER))
                    {
                        activity.sendText();
                    }
                    // Returns false so the key event continues to the field's default handling,
                    // even after a send.
                    return false;
                };
            });

            emoticonButton = (ImageButton) findViewById("emoticon_btn");
            emoticonButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.showDialog(DIALOG_ID_EMOTICON);
                }
            });
        }
    }

    /**
     * Runs on the first showDialog call for each id; Android reuses the dialog after that. Content
     * that must change per showing is set in onPrepareDialog.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_ID_EMOTICON:
                EmoticonPanel emoticonPanel = (EmoticonPanel) R.layout(this, "emoticon_panel");
                emoticonPanel.setDelegate(this);
                SdkDialog emoticonDialog = new SdkDialog.Builder(this).setView(emoticonPanel).create();
                emoticonDialog.setCanceledOnTouchOutside(true);
                return emoticonDialog;
            case DIALOG_ID_CHATROOM_USERS:
                ChatroomUsersView usersPanel = new ChatroomUsersView(this);
                usersPanel.setId(100); // used by findViewById()
                usersPanel.setDelegate(this);
                SdkDialog chatroomUsersDialog = new SdkDialog.Builder(this).setView(usersPanel).create();
                chatroomUsersDialog.setCanceledOnTouchOutside(true);
                return chatroomUsersDialog;
            case DIALOG_ID_IMAGE_SOURCE:
                CharSequence[] options = { R.string("web_up_photo_camera"),
                                           R.string("web_up_photo_pictures") };
                SdkDialog imageSourceDialog = new SdkDialog.Builder(this).setItems(options, this).create();
                imageSourceDialog.setCanceledOnTouchOutside(true);
                return imageSourceDialog;
            // The dialog is built only when the card is a FriendCard. Otherwise control falls through to
            // default and the superclass handles the id.
            case DIALOG_ID_CONFIRM_REMOVE:
                if (card instanceof FriendCard) {
                	SdkDialog confirmDialog = new SdkDialog.Builder(this)
                        .setIcon(R.drawable("alert_icon_warning"))
                        .setTitle(SdkStrings.getString("dlg.title.delete.friend"))
                        .setMessage(SdkStrings.getString("dialog.msg.delete"))
                        .setPositiveButton(SdkStrings.getString("button.delete"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
                            // card is read when the button is pressed, not when the dialog was
                            // built, so its type is checked again here.
                            if (card instanceof FriendCard) {
                                ChatData app = ChatData.getInstance();
                                ChatConnection papayaConn = ChatConnection.getInstance();
                                // The next card to show is the one just before the removed card,
                                // or the first card if there is none before it. For example,
                                // removing index 2 of four shows the old index 1. Removing index 0
                                // gives -1, which is raised to 0, and after removal that is the
                                // old second card. A card missing from openChats gives -2, which
                                // also becomes 0.
                                int index = app.openChats.indexOf(card);
                                index--;
                                if (index < 0) {
                                    index = 0;
                                }
                                app.openChats.remove(card);
                                app.friends.remove(card);
                                papayaConn.send(601, card.uid);
                                // update screen
                                if (app.openChats.size() == 0) {
                                    // With no open chats left there is nothing to show, so the
                                    // screen closes.
                                    finish();
                                }
                                else {
                                    refreshWithCard(app.openChats.get(index));
                                }
                            }
						}
					})
                    .setNegativeButton(SdkStrings.getString("button.cancel"), null)
                    .create();
                confirmDialog.setCanceledOnTouchOutside(true);
                	return confirmDialog;
                }
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    /**
     * Any change on the watched card redraws that same card. Because the card is unchanged,
     * refreshWithCard skips re-registration and only resets the active flag, the top bar and the
     * messages.
     */
    @Override
    public boolean onDataStateChanged(MonitoredData notification) {
        refreshWithCard(card, false);
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases the card the same way refreshWithCard does when switching away: the card
        // becomes inactive and is no longer monitored. card is null if no card was ever shown.
        if (card != null) {
            card.setChatActive(false);
            card.unregisterMonitor(this);
        }
        ConnectionDelegates.removeConnectionDelegate(this);

        SocialNavigator navigator = SocialNavigator.getInstance();
        navigator.getWebCache().unregisterResourceConsumer(this);

        ChatConnection papayaConn = ChatConnection.getInstance();
        papayaConn.unregisterResourceConsumer(this);

        super.onDestroy();
    }

    @Override
    public void onEmoticonSelected(EmoticonPanel panel, int index, String emoticon) {
        // TextView.append adds the emoticon at the end of the text, not at the cursor.
        this.inputField.append(emoticon);
        dismissDialog(DIALOG_ID_EMOTICON);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        ChatData app = ChatData.getInstance();
        switch (itemId) {
            case ADD_ACTION_SEND_PHOTO:
                showDialog(DIALOG_ID_IMAGE_SOURCE);
                break;
            case ADD_ACTION_VISIT_HOME:
                // 0 means no UID was found, so card types other than FriendCard, StrangerCard or MemberCard open no home page.
                int userId = 0;
                if (card instanceof FriendCard) {
                    userId = card.uid;
                }
                else if (card instanceof StrangerCard) {
                    userId = card.uid;
                }
                else if (card instanceof MemberCard) {
                    userId = card.uid;
                }
                if (userId != 0) {
                    SocialNavigator.getInstance().showHome(this, userId);
                }
                break;
            case ADD_ACTION_CLOSE_CHAT:
                app.closeChat(card);
                finish();
                break;
            case ADD_ACTION_QUERY_MEMBERS:
                // onPrepareDialog fills the users panel from the current chatroom each time this
                // dialog opens.
                showDialog(DIALOG_ID_CHATROOM_USERS);
                break;
            case ADD_ACTION_DISABLE_PRIVATE_CHAT:
                // For a chatroom, the flag privateChatAllowed and every member's uid in
                // app.privateChatUids change together. The StrangerCard branch changes only its
                // own uid.
                if (card instanceof ChatroomCard) {
                    ChatroomCard chatroom = (ChatroomCard) card;
                    chatroom.addSystemMessage(R.string("privateoff_info"));
                    chatroom.privateChatAllowed = false;
                    for (int i = 0; i < chatroom.members.size(); i++) {
                        app.privateChatUids.remove(chatroom.members.get(i).uid);
                    }
                    card.fireDataStateChanged();
                }
                else if (card instanceof StrangerCard) {
                    StrangerCard privateChat = (StrangerCard) card;
                    privateChat.addSystemMessage(R.string("chat.msg.sys.private.chat.off"));
                    // disable private chat
                    app.privateChatUids.remove(privateChat.uid);
                }
                break;
            case ADD_ACTION_ENABLE_PRIVATE_CHAT:
                if (card instanceof ChatroomCard) {
                    ChatroomCard chatroom = (ChatroomCard) card;
                    chatroom.addSystemMessage(R.string("privateon_info"));
                    chatroom.privateChatAllowed = true;
                    for (int i = 0; i < chatroom.members.size(); i++) {
                        app.privateChatUids.add(chatroom.members.get(i).uid);
                    }
                    card.fireDataStateChanged();
                }
                else if (card instanceof StrangerCard) {
                    // onPrepareOptionsMenu reads privateChatUids again each time, so the next menu
                    // shows the disable toggle.
                    StrangerCard privateChat = (StrangerCard) card;
                    privateChat.addSystemMessage(R.string("chat.msg.sys.private.chat.on"));
                    // enable private chat
                    app.privateChatUids.add(privateChat.uid);
                }
                break;
            case ADD_ACTION_REMOVE_FRIEND:
                showDialog(DIALOG_ID_CONFIRM_REMOVE);
                break;

            default:
                break;
        }
        // Returns true for every item id, including unknown ones, so the selection always counts
        // as handled.
        return true;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only stores the new intent. onResume runs next, reads listIdx and cardIdx from it and
        // switches to that card.
        setIntent(intent);
    }

    /**
     * SharedResource.images and the adapter pause here and resume in onResume, so they stay in step with
     * visibility.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedResource.images.unregisterResourceConsumer(this);
        messageAdapter.setPaused(true);
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        if (id == DIALOG_ID_CHATROOM_USERS) {
            // Finds the panel by the id 100 that onCreateDialog gave it.
            ChatroomUsersView usersPanel = (ChatroomUsersView) dialog.findViewById(100);
            // the users dialog is only offered for chatrooms
            usersPanel.refreshWithCard((ChatroomCard) card);
        } else if (id == DIALOG_ID_CONFIRM_REMOVE) {
            // Replaces the generic delete message set at creation with one that names this friend.
            if (card instanceof FriendCard) {
                ((SdkDialog) dialog).setMessage(
                    "Are you sure you want to remove " +
                    card.name + " from your friend list?");
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and rebuilt each time it opens, so its items follow the current
        // card's type and private-chat state.
        menu.clear();
        if (card instanceof FriendCard) {
            menu.add(0, ADD_ACTION_SEND_PHOTO, 0, SdkStrings.getString("menu.send.photo"))
                .setIcon(R.drawable("ic_menu_send", true));
            menu.add(0, ADD_ACTION_VISIT_HOME, 0, card.name + SdkStrings.getString("menu.home.suffix"))
                .setIcon(R.drawable("ic_menu_home", true));
            // No delete entry when the card's uid equals ChatData's self.uid.
            if (card.uid != ChatData.getInstance().self.uid) {
            	menu.add(0, ADD_ACTION_REMOVE_FRIEND, 0, SdkStrings.getString("menu.delete"))
                .setIcon(R.drawable("ic_menu_delete", true));
            }
        }
        else if (card instanceof ChatroomCard) {
            menu.add(0, ADD_ACTION_QUERY_MEMBERS, 0, SdkStrings.getString("menu.users"))
                .setIcon(R.drawable("ic_menu_allfriends", true));

            ChatroomCard chatroom = (ChatroomCard) card;
            // privateChatAllowed decides which of the two toggles appears, and onMenuItemSelected flips it.
            if (chatroom.privateChatAllowed) {
                menu.add(0, ADD_ACTION_DISABLE_PRIVATE_CHAT, 0,
                    SdkStrings.getString("menu.disallow"))
                    .setIcon(R.drawable("ic_menu_block", true));
            }
            else {
                menu.add(0, ADD_ACTION_ENABLE_PRIVATE_CHAT, 0,
                    SdkStrings.getString("menu.allow"))
                    .setIcon(R.drawable("ic_menu_unblock", true));
            }
        }
        else if (card instanceof StrangerCard) {
            StrangerCard privateChat = (StrangerCard) card;

            menu.add(0, ADD_ACTION_VISIT_HOME, 0, privateChat.name + SdkStrings.getString("menu.home.suffix"))
                .setIcon(R.drawable("ic_menu_home", true));

            ChatData app = ChatData.getInstance();
            // For a StrangerCard, the toggle follows whether app.privateChatUids holds its uid.
            if (app.privateChatUids.contains(privateChat.uid)) {
                menu.add(0, ADD_ACTION_DISABLE_PRIVATE_CHAT, 0,
                    SdkStrings.getString("menu.disallow"))
                    .setIcon(R.drawable("ic_menu_block", true));
            }
            else {
                menu.add(0, ADD_ACTION_ENABLE_PRIVATE_CHAT, 0,
                    SdkStrings.getString("menu.allow"))
                    .setIcon(R.drawable("ic_menu_unblock", true));
            }
        }

        // Close is added for every card type, as the last item.
        menu.add(0, ADD_ACTION_CLOSE_CHAT, 0, SdkStrings.getString("menu.close"))
            .setIcon(R.drawable("ic_menu_end_conversation", true));
        return true;
    }

    /**
     * listIdx and cardIdx pick the card from app.groups. A missing extra (-1) or a lookup that
     * throws marks the intent invalid.
     */
    @Override
    protected void onResume() {
        // Runs on every resume, including after onNewIntent, so the card shown follows the latest
        // intent's extras.
        Intent intent = getIntent();
        int listIndex = intent.getIntExtra("listIdx", -1);
        int cardIndex = intent.getIntExtra("cardIdx", -1);
        boolean invalidCard = false;

        if (listIndex != -1 && cardIndex != -1) {
            try {
                ChatData app = ChatData.getInstance();
                CardList cards = app.groups.get(listIndex);
                ChatCard aCard = cards.get(cardIndex);
                refreshWithCard(aCard, false);
            } catch (Exception e) {
                invalidCard = true;
            }
        }
        else {
            invalidCard = true;
        }

        // super.onResume runs after the card refresh. Image registration and unpausing of the
        // adapter also happen when the card is invalid.
        super.onResume();
        SharedResource.images.registerResourceConsumer(this);
        messageAdapter.setPaused(false);

        if (invalidCard) {
            // no valid card to show, close this Activity
            final PPYSocialChatActivity activity = this;
            // finish is handed to UiUtils.post instead of being called inside onResume.
            UiUtils.post(new Runnable() {
				public void run() {
                    activity.finish();
				}
			});
        }
    }

    /**
     * Same as the two-argument form with fromTopBar false, so the top bar is refreshed as well.
     */
    public void refreshWithCard(ChatCard aCard) {
        refreshWithCard(aCard, false);
    }

    /**
     * When aCard differs from card, the monitor and active flag move from the old card to aCard,
     * and the member action sheet is rebuilt. A chatroom gets visit home and private chat; any
     * other card type leaves the sheet empty. Passing the card already shown skips all of that and
     * only refreshes. Exceptions are logged, not thrown, so state stays as far as it got.
     */
    public void refreshWithCard(ChatCard aCard, boolean fromTopBar) {
        try {
            if (card != aCard) {
                if (card != null) {
                    card.unregisterMonitor(this);
                    card.setChatActive(false);
                }
                card = aCard;
                card.registerMonitor(this);

                actionMenu.clearActions();
                if (card instanceof ChatroomCard) {
                    ChatroomCard chatroom = (ChatroomCard) card;
                    actionMenu.addAction(new ActionSheet.Action(ACTION_VISIT_HOME,
                        null, SdkStrings.getString("action.visit.home")));
                    actionMenu.addAction(new ActionSheet.Action(ACTION_PRIVATE_CHAT,
                        	null, SdkStrings.getString("action.private.chat")));
                    // Kick out is listed only when canKick is set.
                    if (chatroom.canKick) {
                        actionMenu.addAction(new ActionSheet.Action(ACTION_KICK_OUT,
                        	null, SdkStrings.getString("action.kick.out")));
                    }
                }
            }
            // The active flag is set on every call, also when the card is unchanged.
            card.setChatActive(true);

            // fromTopBar true means the top bar started the switch and already shows aCard.
            if (fromTopBar == false) {
                topBar.refreshWithCard(aCard);
            }
            messageAdapter.refreshWithCard(card);
        } catch (Exception e) {
        	SdkLog.Errors.e(e, "Failed to refresh chat with card: " + e);
        }
    }

    /**
     * Sends the text in input field to Papaya framework.
     */
    protected final void sendText() {
        // Called from both the IME send action and the Enter or D-pad centre key.
        Editable messageText = inputField.getText();
        String message = null;
        if (messageText != null) {
            message = messageText.toString();
        }

        // Nothing happens unless StringUtils.isNotEmpty accepts the text.
        if (StringUtils.isNotEmpty(message)) {
            // A state of 0 blocks sending. For a FriendCard, a system line reports it offline and
            // the typed text stays in the field.
            if (card.state != 0) {
                card.addSelfMessage(message);
                ChatConnection papayaConn = ChatConnection.getInstance();
                papayaConn.sendChatMessage(card, message);
                card.fireDataStateChanged();
                // The field is cleared only after the message was added and sent.
                inputField.setText(null);
            }
            else if (card instanceof FriendCard) {
                card.addSystemMessage(card.name + R.string("base_status_offline"));
                card.fireDataStateChanged();
            }
        }
    }
}
