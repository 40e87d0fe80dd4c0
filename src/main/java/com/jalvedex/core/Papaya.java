package com.jalvedex.core;

import android.content.Context;

import com.jalvedex.server.SocialServer;
import com.jalvedex.social.PPYSession;

import java.util.Collections;
import java.util.Vector;

/**
 * The SDK's connection to its server (the in-process stand-in), and the session it logged in
 * with. papaya is null until the SDK has started.
 */
public final class Papaya {
	public static volatile Papaya papaya;

	private final PPYSession session = new PPYSession();
	private final DelegateList<ConnectionListener> connectionDelegates = new DelegateList<ConnectionListener>();
	private final DelegateMap<Integer, ServerResponseHandler> handlers = new DelegateMap<Integer, ServerResponseHandler>();

	private Papaya() {
	}

	/**
	 * Sets the SDK up for the application and logs in, once.
	 */
	public static synchronized void start(Context context) {
		if (papaya != null) {
			return;
		}
		SdkSetup.setup(context);
		Papaya connection = new Papaya();
		connection.session.login(context.getApplicationContext());
		papaya = connection;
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
