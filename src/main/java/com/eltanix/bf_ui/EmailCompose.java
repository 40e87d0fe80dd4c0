/*
 * Builds an email through setters and sends it as an ACTION_SEND intent through a system chooser,
 * reporting the outcome to native code. send stores the callback handle, then on the main thread
 * registers this object as a lifecycle listener and starts the chooser. onActivityResult picks up
 * the matching request code, calls nativeEmailComposeDismissed and unregisters. The setters must
 * be called before send, because the intent is built from the fields when the main-thread task
 * runs.
 */
package com.eltanix.bf_ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.error.PlatformError;

import java.util.ArrayList;

public class EmailCompose extends LifecycleListener
{
    /**
     * Request code for startActivityForResult; onActivityResult ignores results that carry any
     * other code.
     */
    private final static int EMAIL_COMPOSE_RESULT = 19283764;
    private boolean m_isHTML = false;
    private String m_subject = "";
    private String m_body = "";
    /**
     * Stays null until the first recipient is added; while null, the recipient extra is left out
     * of the intent.
     */
    private ArrayList<String> m_toRecipients = null;
    private Uri m_attachmentURI = null;
    private long m_callbackHandle = -1;

    public static native void nativeEmailComposeDismissed(boolean success, PlatformError error, long handle);

    public void addToRecipient(String recipient)
    {
        if (m_toRecipients == null)
        {
            m_toRecipients = new ArrayList<String>();
        }

        m_toRecipients.add(recipient);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, android.content.Intent data)
    {
        if (requestCode == EMAIL_COMPOSE_RESULT)
        {
            // The first argument is whether the result code equals RESULT_CANCELED, and no error
            // object is passed; removing the listener afterwards stops later results from reaching
            // this object.
            nativeEmailComposeDismissed(resultCode == Activity.RESULT_CANCELED, null, m_callbackHandle);

            ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
        }
    }

    public void send(long callbackHandle)
    {
        final Activity activity = ApplicationContext.getMainActivityInstance();

        if (activity == null)
        {
            // Without an activity, the failure goes straight to the caller's handle and the stored
            // handle is left unchanged.
            nativeEmailComposeDismissed(false, UIResponse.createError(UIResponse.INTERNAL_ERROR, "ApplicationContext main activity instance is null."), callbackHandle);
            return;
        }

        m_callbackHandle = callbackHandle;

        ApplicationContext.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

                if (m_isHTML)
                {
                    emailIntent.setType("text/html");
                }
                else
                {
                    emailIntent.setType("text/plain");
                }

                if (m_toRecipients != null)
                {
                    String [] toArray = new String[m_toRecipients.size()];
                    m_toRecipients.toArray(toArray);
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, toArray);
                }

                emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, m_subject);
                // Only an HTML body goes through Html.fromHtml; a plain-text body is sent as it is.
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, m_isHTML ? Html.fromHtml(m_body) : m_body);

                if (m_attachmentURI != null)
                {
                    emailIntent.putExtra(Intent.EXTRA_STREAM, m_attachmentURI);
                }

                // Registered before the chooser starts so that its result can reach
                // onActivityResult.
                ApplicationContext.getLifecycleProvider().addLifecycleListener(EmailCompose.this);
                activity.startActivityForResult(Intent.createChooser(emailIntent, ""), EMAIL_COMPOSE_RESULT);
            }
        });
    }

    public void setAttachmentURI(Uri uri)
    {
        m_attachmentURI = uri;
    }

    public void setHTMLBody(String body)
    {
        m_body = body;
        // Body and format are set together, so whichever of setHTMLBody or setPlainTextBody runs
        // last decides the MIME type.
        m_isHTML = true;
    }

    public void setPlainTextBody(String body)
    {
        m_body = body;
        m_isHTML = false;
    }

    public void setSubject(String subject)
    {
        m_subject = subject;
    }
}
