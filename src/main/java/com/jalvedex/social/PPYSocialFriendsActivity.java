/*
 * Shows the friend list in an expandable list and reports chat-connection state through one toast
 * that is reused. onCreate registers the screen as a connection delegate and as a resource
 * consumer of the web cache and ChatConnection, and onDestroy removes these. SharedResource.images
 * and the adapter follow onPause and onResume instead. Connection callbacks put "connecting" or
 * "lost" text in the toast, and a non-null session id hides it. The options menu comes from
 * OptionsMenu, and its selections go to SocialNavigator.
 */
package com.jalvedex.social;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.jalvedex.si.ChatConnection;
import com.jalvedex.si.ChatConnectionListener;
import com.jalvedex.si.ConnectionDelegates;
import com.jalvedex.si.FriendListAdapter;
import com.jalvedex.si.OptionsMenu;
import com.jalvedex.si.R;
import com.jalvedex.si.ResourceConsumer;
import com.jalvedex.si.ReusableToast;
import com.jalvedex.si.SdkActivity;
import com.jalvedex.si.SdkStrings;
import com.jalvedex.si.SharedResource;
import com.jalvedex.si.SocialNavigator;
import com.jalvedex.si.UiUtils;

public class PPYSocialFriendsActivity extends SdkActivity implements ChatConnectionListener, ResourceConsumer {

    /**
     * Both stay null if onCreate stopped early because SocialNavigator was not initialized.
     */
    private FriendListAdapter adapter;
    private ReusableToast toast;

    /**
     * Does nothing when toast is null, that is, before onCreate set it or after onDestroy cleared
     * it.
     */
    void hideConnectionToast() {
        if (toast != null) {
            toast.cancel();
        }
    }

    @Override
	public boolean isRunInMainThread() {
		return true;
	}

	@Override
    protected View myLayout() {
        return R.layout(this, "friend");
    }

    @Override
    public void onChatSessionIDUpdated(String chatUrl, String sessionID) {
        // A null session id leaves the toast as it is. A non-null one hides the connection
        // message.
        if (sessionID != null) {
            hideConnectionToast();
        }
    }

    @Override
    public void onConnecting() {
        showConnectionToast(SdkStrings.getString("tip.connecting"));
    }

    @Override
    public void onConnectionEstablished() {
    }

    @Override
    public void onConnectionLost() {
        showConnectionToast(SdkStrings.getString("tip.connection.lost"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SocialNavigator.getInstance().isInitialized()) {
        	UiUtils.toast(this, SdkStrings.getString("tip.sdk.not.initialized"), false);
            finish();
        }
        else {
            // Starts with empty text. showConnectionToast sets the text before each show.
            toast = new ReusableToast(this, "", Toast.LENGTH_SHORT);
            ConnectionDelegates.addConnectionDelegate(this);

            SocialNavigator navigator = SocialNavigator.getInstance();
            navigator.getWebCache().registerResourceConsumer(this);

            ChatConnection papayaConn = ChatConnection.getInstance();
            papayaConn.registerResourceConsumer(this);

            ExpandableListView friendList = (ExpandableListView) this.findViewById("friendlist");
            friendList.setDivider(R.drawable("line"));
            friendList.setChildDivider(R.drawable("line"));
            friendList.setDividerHeight(1);

            adapter = new FriendListAdapter(this);
            friendList.setAdapter(adapter);
            // null removes the list's default expand indicator from the groups.
            friendList.setGroupIndicator(null);
            friendList.setOnChildClickListener(adapter);
            // Expands the group at userGroupIndex at start. Any exception from this is ignored and
            // the list stays collapsed.
            try {
                friendList.expandGroup(adapter.userGroupIndex());
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        OptionsMenu.createOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Wrapped so that a failure while unregistering is printed and super.onDestroy still runs.
        try {
            ConnectionDelegates.removeConnectionDelegate(this);

            SocialNavigator navigator = SocialNavigator.getInstance();
            navigator.getWebCache().unregisterResourceConsumer(this);

            ChatConnection papayaConn = ChatConnection.getInstance();
            papayaConn.unregisterResourceConsumer(this);

            hideConnectionToast();
            // Cleared so that later connection callbacks find no toast and show nothing.
            toast = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        SocialNavigator.getInstance().onMenuItemSelected(this, item);
        return true;
    }

    /**
     * SharedResource.images and the adapter pause with the screen and resume in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        SharedResource.images.unregisterResourceConsumer(this);
        adapter.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SharedResource.images.registerResourceConsumer(this);
        adapter.setPaused(false);
    }

    /**
     * Does nothing when toast is null; otherwise it replaces the text and shows the toast.
     */
    void showConnectionToast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
}
