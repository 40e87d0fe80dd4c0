/*
 * Caches integer versions keyed by type and id, and fetches unknown ones from the server in
 * batches. getVersion answers from the cache or queues a request, and poll moves queued requests
 * to an in-flight list and sends them, with at most ten in flight. handleServerResponse stores the
 * reply's version, drops the request from both lists and calls the listeners registered for that
 * type and id. A lost connection returns in-flight requests to the queue, and close unregisters
 * from Papaya.papaya and empties every list.
 */
package com.jalvedex.core;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.util.SparseIntArray;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

public final class VersionCache implements ConnectionListener, SessionListener, ServerResponseHandler {
    /**
     * Requests sent by poll and not yet answered; pendingRequests holds those still waiting to be
     * sent.
     */
    private ArrayList<Request> activeRequests = new ArrayList<Request>(10);
    private SparseArray<DelegateMap<Integer, ImageUpdateListener>> delegates = new SparseArray<DelegateMap<Integer, ImageUpdateListener>>();
    private long lastPollTime;
    private LinkedList<Request> pendingRequests = new LinkedList<Request>();
    /**
     * Versions by type, then by id; -1 means unknown, so a stored version of -1 reads as missing.
     */
    private SparseArray<SparseIntArray> versions = new SparseArray<SparseIntArray>();

    /**
     * Returning true removes the listener after the call, and so does a null entry; a listener
     * stays registered only while it returns false.
     */
    public interface ImageUpdateListener {
        boolean onImageUpdated(int type, int id, int version);
    }

    public static final class Request {
        int id;
        int type;

        private Request() {
        }

        Request(int type, int id) {
            this(type, id, (byte) 0);
        }

        private Request(int type, int id, byte b) {
            this.type = type;
            this.id = id;
        }

        public static String getAppId() {
            return null;
        }

        public static String getAccessToken() {
            return null;
        }

        public static boolean isSessionValid() {
            return false;
        }

        public static void initialize(Context context) {
        }

        public static void logout() {
        }

        public static void login(Activity activity) {
        }
    }

    /**
     * Registers for command 24, the only reply handleServerResponse accepts; if Papaya.papaya is
     * null nothing is registered and no replies arrive.
     */
    public VersionCache() {
        if (Papaya.papaya != null) {
            Papaya.papaya.addConnectionDelegate(this);
            Papaya.papaya.registerCmds(this, 24);
        } else {
            Logger.e("Papaya.papaya is null");
        }
    }

    /**
     * Does nothing when the request is already in flight. A pending request is inserted again at
     * the head of the queue so poll sends it sooner, and a new one goes to the tail.
     */
    private void addRequest(int type, int id) {
        if (findRequest(activeRequests, type, id) == -1) {
            int index = findRequest(pendingRequests, type, id);
            if (index != -1) {
                pendingRequests.addFirst(pendingRequests.get(index));
            } else {
                pendingRequests.add(new Request(type, id));
            }
        }
    }

    private int findRequest(List<Request> list, int type, int id) {
        for (int index = 0; index < list.size(); index++) {
            Request request = list.get(index);
            if (request.type == type && request.id == id) {
                return index;
            }
        }
        return -1;
    }

    private void fireUpdate(int type, int id, int version) {
        DelegateMap delegateMap = this.delegates.get(type);
        if (delegateMap != null) {
            DelegateList delegateList = delegateMap.getList(Integer.valueOf(id));
            if (delegateList != null) {
                delegateList.trimGarbage();
                Iterator it = delegateList.iterator();
                while (it.hasNext()) {
                    ImageUpdateListener imageUpdateListener = (ImageUpdateListener) it.next();
                    if (imageUpdateListener == null || imageUpdateListener.onImageUpdated(type, id, version)) {
                        it.remove();
                    }
                }
            }
        }
    }

    private void removeRequest(List<Request> list, int type, int id) {
        int index = findRequest(list, type, id);
        if (index != -1) {
            list.remove(index);
        }
    }

    public final void addDelegate(ImageUpdateListener imageUpdateListener, int type, int id) {
        DelegateMap delegateMap = this.delegates.get(type);
        if (delegateMap == null) {
            delegateMap = new DelegateMap();
            this.delegates.put(type, delegateMap);
        }
        delegateMap.put(Integer.valueOf(id), imageUpdateListener);
    }

    /**
     * Clears the lists only when Papaya.papaya is non-null, the same condition under which the
     * constructor registered.
     */
    public final void close() {
        if (Papaya.papaya != null) {
            Papaya.papaya.removeConnectionDelegate(this);
            Papaya.papaya.unregisterCmd(this, 24);
            this.activeRequests.clear();
            this.pendingRequests.clear();
            this.delegates.clear();
        }
    }

    /**
     * Returns -1 without queueing again while the key is queued or in flight. Otherwise it returns
     * the cached version, or -1 after queueing a request, so callers ask again later or wait
     * through addDelegate.
     */
    public final int getVersion(int type, int id) {
        int version = -1;
        if (!(findRequest(activeRequests, type, id) == -1 && findRequest(pendingRequests, type, id) == -1)) {
            return -1;
        }
        SparseIntArray sparseIntArray = this.versions.get(type);
        if (sparseIntArray != null) {
            version = sparseIntArray.get(id, -1);
        }
        if (version != -1) {
            return version;
        }
        addRequest(type, id);
        return version;
    }

    @Override
    public final void handleServerResponse(Vector<Object> packet) {
        // Fields 1 to 3 hold type, id and version; any command other than 24 is logged and
        // ignored.
        int cmd = PacketUtils.sgetInt(packet, 0);
        if (cmd != 24) {
            Logger.e("unknown cmd: " + cmd);
            return;
        }
        int type = PacketUtils.sgetInt(packet, 1);
        int id = PacketUtils.sgetInt(packet, 2);
        int version = PacketUtils.sgetInt(packet, 3);
        removeRequest(activeRequests, type, id);
        removeRequest(pendingRequests, type, id);
        putVersion(type, id, version);
        fireUpdate(type, id, version);
    }

    @Override
    public final void onConnectionEstablished() {
    }

    @Override
    public final void onConnectionLost() {
        // Unanswered requests go back to the tail of the queue, so the next poll sends them again.
        this.pendingRequests.addAll(this.activeRequests);
        this.activeRequests.clear();
    }

    public final void poll() {
        // Runs the sending at most once per 2000 ms; the work itself runs on the handler thread
        // and only while the session is logged in.
        if (System.currentTimeMillis() - this.lastPollTime > 2000) {
            this.lastPollTime = System.currentTimeMillis();
            ThreadHelper.runInHandlerThread(new Runnable() {
                @Override
                public final void run() {
                    if (Papaya.getSession().isLoggedIn()) {
                        // keep at most 10 requests in flight
                        int size = 10 - VersionCache.this.activeRequests.size();
                        if (size > 0 && !VersionCache.this.pendingRequests.isEmpty()) {
                            // For example, with 7 requests in flight and 5 queued, 3 are moved and
                            // sent and 2 stay queued.
                            size = Math.min(size, VersionCache.this.pendingRequests.size());
                            for (int i = 0; i < size; i++) {
                                Request request = VersionCache.this.pendingRequests.removeFirst();
                                VersionCache.this.activeRequests.add(request);
                                Papaya.send(321, Integer.valueOf(request.type), Integer.valueOf(request.id));
                            }
                        }
                    }
                }
            });
        }
    }

    public final void putVersion(int type, int id, int version) {
        SparseIntArray sparseIntArray = this.versions.get(type);
        if (sparseIntArray == null) {
            sparseIntArray = new SparseIntArray();
            this.versions.put(type, sparseIntArray);
        }
        sparseIntArray.put(id, version);
    }

    public final void removeDelegate(ImageUpdateListener imageUpdateListener, int type, int id) {
        DelegateMap delegateMap = this.delegates.get(type);
        if (delegateMap != null) {
            delegateMap.remove(Integer.valueOf(id), imageUpdateListener);
        }
    }
}
