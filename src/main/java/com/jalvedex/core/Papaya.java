package com.jalvedex.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.jalvedex.server.SocialServer;
import com.jalvedex.si.ChatConnectionListener;
import com.jalvedex.si.ChatData;
import com.jalvedex.social.PPYSession;

import java.util.Collections;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * The SDK's connection to its server (the in-process stand-in), and the session it logged in
 * with. papaya is null until the SDK has started. The connection is lost with the device's
 * network, and made again, with a new session, when the network is back.
 */
public final class Papaya {
	public static volatile Papaya papaya;

	private final PPYSession session = new PPYSession();
	private final DelegateList<ConnectionListener> connectionDelegates = new DelegateList<ConnectionListener>();
	private final DelegateMap<Integer, ServerResponseHandler> handlers = new DelegateMap<Integer, ServerResponseHandler>();
	private final Context context;
	private final BroadcastReceiver network = new BroadcastReceiver() {
		@Override
		public void onReceive(Context c, Intent intent) {
			NetworkInfo info = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			boolean up = info != null && info.isConnected();
			if (!up && session.isLoggedIn()) {
				lose();
			} else if (up && !session.isLoggedIn()) {
				reconnect();
			}
		}
	};

	private Papaya(Context context) {
		this.context = context;
		context.registerReceiver(network, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/**
	 * Sets the SDK up for the application and logs in, once; the user's chat data (ChatData) takes what
	 * the server sends from then on.
	 */
	public static synchronized void start(Context context) {
		if (papaya != null) {
			return;
		}
		SdkSetup.setup(context);
		Papaya connection = new Papaya(context.getApplicationContext());
		connection.login();
		papaya = connection;
		ChatData.getInstance();
	}

	/**
	 * Logs in, and takes what the server sends to this session on the main thread, as long as it
	 * is the current one.
	 */
	private void login() {
		session.login(context);
		final String sid = session.getSid();
		SocialServer.connect(sid, new Consumer<Vector<Object>>() {
			@Override
			public void accept(final Vector<Object> packet) {
				ThreadHelper.runInHandlerThread(new Runnable() {
					@Override
					public void run() {
						if (sid.equals(session.getSid())) {
							dispatch(packet);
						}
					}
				});
			}
		});
	}

	private void lose() {
		String sid = session.getSid();
		session.logout();
		for (ConnectionListener delegate : connectionDelegates) {
			if (delegate != null) {
				delegate.onConnectionLost();
			}
			if (delegate instanceof ChatConnectionListener) {
				((ChatConnectionListener) delegate).onChatSessionIDUpdated(sid, null);
			}
		}
	}

	/**
	 * Tells the delegates that the connection is being made, then makes it.
	 */
	private void reconnect() {
		for (ConnectionListener delegate : connectionDelegates) {
			if (delegate instanceof ChatConnectionListener) {
				((ChatConnectionListener) delegate).onConnecting();
			}
		}
		ThreadHelper.runInHandlerThread(new Runnable() {
			@Override
			public void run() {
				login();
				for (ConnectionListener delegate : connectionDelegates) {
					if (delegate != null) {
						delegate.onConnectionEstablished();
					}
					if (delegate instanceof ChatConnectionListener) {
						((ChatConnectionListener) delegate).onChatSessionIDUpdated(null, session.getSid());
					}
				}
			}
		});
	}

	public static PPYSession getSession() {
		Papaya connection = papaya;
		return connection == null ? null : connection.session;
	}

	/**
	 * Sends [cmd, args...]; the answer reaches the handlers registered for its command on the
	 * main thread.
	 */
	public static void send(int cmd, Object... args) {
		final Papaya connection = papaya;
		if (connection == null) {
			Logger.e("send %d: the SDK is not initialised", cmd);
			return;
		}
		Vector<Object> packet = new Vector<Object>();
		packet.add(cmd);
		Collections.addAll(packet, args);
		final Vector<Object> answer = SocialServer.send(connection.session.getSid(), packet);
		if (answer != null) {
			ThreadHelper.runInHandlerThread(new Runnable() {
				@Override
				public void run() {
					connection.dispatch(answer);
				}
			});
		}
	}

	private void dispatch(Vector<Object> packet) {
		DelegateList<ServerResponseHandler> list = handlers.getList(PacketUtils.sgetInt(packet, 0));
		if (list != null) {
			for (ServerResponseHandler handler : list) {
				if (handler != null) {
					handler.handleServerResponse(packet);
				}
			}
		}
	}

	public void addConnectionDelegate(ConnectionListener delegate) {
		connectionDelegates.add(delegate);
	}

	public void removeConnectionDelegate(ConnectionListener delegate) {
		connectionDelegates.remove(delegate);
	}

	public void registerCmds(ServerResponseHandler handler, int... cmds) {
		for (int cmd : cmds) {
			handlers.put(cmd, handler);
		}
	}

	public void unregisterCmd(ServerResponseHandler handler, int cmd) {
		handlers.remove(cmd, handler);
	}
}
