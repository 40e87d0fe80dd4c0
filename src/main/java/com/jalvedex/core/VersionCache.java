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
    private ArrayList<Request> activeRequests = new ArrayList<Request>(10);
    private SparseArray<DelegateMap<Integer, ImageUpdateListener>> delegates = new SparseArray<DelegateMap<Integer, ImageUpdateListener>>();
    private long lastPollTime;
    private LinkedList<Request> pendingRequests = new LinkedList<Request>();
    private SparseArray<SparseIntArray> versions = new SparseArray<SparseIntArray>();

    public interface ImageUpdateListener {
        boolean onImageUpdated(int i, int i2, int i3);
    }

    public static final class Request {
        int id;
        int type;

        private Request() {
        }

        Request(int i, int i2) {
            this(i, i2, (byte) 0);
        }

        private Request(int i, int i2, byte b) {
            this.type = i;
            this.id = i2;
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

    public VersionCache() {
        if (Papaya.papaya != null) {
            Papaya.papaya.addConnectionDelegate(this);
            Papaya.papaya.registerCmds(this, 24);
        } else {
            Logger.e("Papaya.papaya is null");
        }
    }

    private void addRequest(int i, int i2) {
        if (findRequest(activeRequests, i, i2) == -1) {
            int findRequest = findRequest(pendingRequests, i, i2);
            if (findRequest != -1) {
                pendingRequests.addFirst((Request) pendingRequests.get(findRequest));
            } else {
                pendingRequests.add(new Request(i, i2));
            }
        }
    }

    private int findRequest(List<Request> list, int i, int i2) {
        for (int i3 = 0; i3 < list.size(); i3++) {
            Request request = (Request) list.get(i3);
            if (request.type == i && request.id == i2) {
                return i3;
            }
        }
        return -1;
    }

    private void fireUpdate(int i, int i2, int i3) {
        DelegateMap delegateMap = (DelegateMap) this.delegates.get(i);
        if (delegateMap != null) {
            DelegateList delegateList = delegateMap.getList(Integer.valueOf(i2));
            if (delegateList != null) {
                delegateList.trimGarbage();
                Iterator it = delegateList.iterator();
                while (it.hasNext()) {
                    ImageUpdateListener imageUpdateListener = (ImageUpdateListener) it.next();
                    if (imageUpdateListener == null || imageUpdateListener.onImageUpdated(i, i2, i3)) {
                        it.remove();
                    }
                }
            }
        }
    }

    private void removeRequest(List<Request> list, int i, int i2) {
        int findRequest = findRequest(list, i, i2);
        if (findRequest != -1) {
            list.remove(findRequest);
        }
    }

    public final void addDelegate(ImageUpdateListener imageUpdateListener, int i, int i2) {
        DelegateMap delegateMap = (DelegateMap) this.delegates.get(i);
        if (delegateMap == null) {
            delegateMap = new DelegateMap();
            this.delegates.put(i, delegateMap);
        }
        delegateMap.put(Integer.valueOf(i2), imageUpdateListener);
    }

    public final void close() {
        if (Papaya.papaya != null) {
            Papaya.papaya.removeConnectionDelegate(this);
            Papaya.papaya.unregisterCmd(this, 24);
            this.activeRequests.clear();
            this.pendingRequests.clear();
            this.delegates.clear();
        }
    }

    public final int getVersion(int i, int i2) {
        int i3 = -1;
        if (!(findRequest(activeRequests, i, i2) == -1 && findRequest(pendingRequests, i, i2) == -1)) {
            return -1;
        }
        SparseIntArray sparseIntArray = (SparseIntArray) this.versions.get(i);
        if (sparseIntArray != null) {
            i3 = sparseIntArray.get(i2, -1);
        }
        if (i3 != -1) {
            return i3;
        }
        addRequest(i, i2);
        return i3;
    }

    @Override
    public final void handleServerResponse(Vector<Object> vector) {
        int sgetInt = PacketUtils.sgetInt(vector, 0);
        if (sgetInt != 24) {
            Logger.e("unknown cmd: " + sgetInt);
            return;
        }
        int sgetInt2 = PacketUtils.sgetInt(vector, 1);
        int sgetInt3 = PacketUtils.sgetInt(vector, 2);
        int sgetInt4 = PacketUtils.sgetInt(vector, 3);
        removeRequest(activeRequests, sgetInt2, sgetInt3);
        removeRequest(pendingRequests, sgetInt2, sgetInt3);
        putVersion(sgetInt2, sgetInt3, sgetInt4);
        fireUpdate(sgetInt2, sgetInt3, sgetInt4);
    }

    @Override
    public final void onConnectionEstablished() {
    }

    @Override
    public final void onConnectionLost() {
        this.pendingRequests.addAll(this.activeRequests);
        this.activeRequests.clear();
    }

    public final void poll() {
        if (System.currentTimeMillis() - this.lastPollTime > 2000) {
            this.lastPollTime = System.currentTimeMillis();
            ThreadHelper.runInHandlerThread(new Runnable() {
                @Override
                public final void run() {
                    if (Papaya.getSession().isLoggedIn()) {
                        // keep at most 10 requests in flight
                        int size = 10 - VersionCache.this.activeRequests.size();
                        if (size > 0 && !VersionCache.this.pendingRequests.isEmpty()) {
                            size = Math.min(size, VersionCache.this.pendingRequests.size());
                            for (int i = 0; i < size; i++) {
                                Request request = (Request) VersionCache.this.pendingRequests.removeFirst();
                                VersionCache.this.activeRequests.add(request);
                                Papaya.send(321, Integer.valueOf(request.type), Integer.valueOf(request.id));
                            }
                        }
                    }
                }
            });
        }
    }

    public final void putVersion(int i, int i2, int i3) {
        SparseIntArray sparseIntArray = (SparseIntArray) this.versions.get(i);
        if (sparseIntArray == null) {
            sparseIntArray = new SparseIntArray();
            this.versions.put(i, sparseIntArray);
        }
        sparseIntArray.put(i2, i3);
    }

    public final void removeDelegate(ImageUpdateListener imageUpdateListener, int i, int i2) {
        DelegateMap delegateMap = (DelegateMap) this.delegates.get(i);
        if (delegateMap != null) {
            delegateMap.remove(Integer.valueOf(i2), imageUpdateListener);
        }
    }
}
