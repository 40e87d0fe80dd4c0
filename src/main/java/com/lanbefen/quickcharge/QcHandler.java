package com.lanbefen.quickcharge;

import android.os.Handler;

public interface QcHandler
{
    /*
    ** The GLSurfaceViewMono uses this to collaborate with the main thread.
    */
    public Handler getHandler();
}
