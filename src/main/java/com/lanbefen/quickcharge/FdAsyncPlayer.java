package com.lanbefen.quickcharge;

import android.content.Context;

/**
 * The player that QcJNICallbacks.getPlayer hands to the native core, made once for the context,
 * its QcHandler and a tag. The core's calls on it are not seen from the Java side.
 */
public class FdAsyncPlayer
{
    private Context   m_context;
    private QcHandler m_handler;
    private String    m_tag;

    public FdAsyncPlayer(Context context, QcHandler handler, String tag)
    {
        m_context = context;
        m_handler = handler;
        m_tag = tag;
    }
}
