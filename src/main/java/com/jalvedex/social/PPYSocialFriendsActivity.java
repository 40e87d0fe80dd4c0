package com.jalvedex.social;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.jalvedex.si.M;
import com.jalvedex.si.N;
import com.jalvedex.si.R;
import com.jalvedex.si.Y;
import com.jalvedex.si.aJ;
import com.jalvedex.si.aM;
import com.jalvedex.si.ad;
import com.jalvedex.si.at;
import com.jalvedex.si.au;
import com.jalvedex.si.bc;
import com.jalvedex.si.i;
import com.jalvedex.si.o;
import com.jalvedex.si.y;

/**
 * Friend list screen. Connection status is shown in one reusable toast built in onCreate.
 */
public class PPYSocialFriendsActivity extends o implements aJ, at {

    private ad adapter;
    private bc toast;

    /**
     * toast is null before onCreate, after onDestroy, and when onCreate finished early.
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
        // A non-null session id hides the status toast. A null one leaves it showing.
        if (sessionID != null) {
            hideConnectionToast();
        }
    }

    @Override
    public void onConnecting() {
        showConnectionToast(y.getString("tip.connecting"));
    }

    @Override
    public void onConnectionEstablished() {
    }

    @Override
    public void onConnectionLost() {
        showConnectionToast(y.getString("tip.connection.lost"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!N.getInstance().isInitialized()) {
        	aM.toast(this, y.getString("tip.sdk.not.initialized"), false);
            finish();
        }
        else {
            // One toast is reused, so each status change replaces its text rather than adding
            // another.
            toast = new bc(this, "", 0);
            au.addConnectionDelegate(this);

            N webCache = N.getInstance();
            webCache.getWebCache().registerResourceConsumer(this);

            M papayaConn = M.getInstance();
            papayaConn.registerResourceConsumer(this);

            ExpandableListView friendList = (ExpandableListView) this.findViewById("friendlist");
            friendList.setDivider(R.drawable("line"));
            friendList.setChildDivider(R.drawable("line"));
            friendList.setDividerHeight(1);

            adapter = new ad(this);
            friendList.setAdapter(adapter);
            friendList.setGroupIndicator(null);
            friendList.setOnChildClickListener(adapter);
            // Expanding the user group is best effort. A failure leaves the list collapsed.
            try {
                friendList.expandGroup(adapter.userGroupIndex());
            }
            catch (Exception e) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        i.createOptionsMenu(menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Failures here are printed, so super.onDestroy still runs.
        try {
            au.removeConnectionDelegate(this);

            N webCache = N.getInstance();
            webCache.getWebCache().unregisterResourceConsumer(this);

            M papayaConn = M.getInstance();
            papayaConn.unregisterResourceConsumer(this);

            hideConnectionToast();
            // Cleared so later connection callbacks show nothing after destroy.
            toast = null;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        N.getInstance().onMenuItemSelected(this, item);
        return true;
    }

    /**
     * Y.ao and the adapter pause with the screen and resume in onResume.
     */
    @Override
    protected void onPause() {
        super.onPause();
        Y.ao.unregisterResourceConsumer(this);
        adapter.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Y.ao.registerResourceConsumer(this);
        adapter.setPaused(false);
    }

    void showConnectionToast(String text) {
        if (toast != null) {
            toast.setText(text);
            toast.show();
        }
    }
}
