/*
 * Posts and cancels system notifications through NotificationManager. notifyNow builds one
 * notification from a list of messages that opens a named activity, and either replaces the
 * notification with the given id or takes the next value of a process-wide counter.
 */
package com.eltanix.bf_notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.debug.BFSDebug;

import java.util.List;

public class NotificationUI
{
	/**
	 * Next id for a new notification; as a static field it starts at 0 in each process, and only
	 * the synchronized notifyNow increments it.
	 */
	private static int notificationId = 0;
	
	/**
	 * Uses the main application instance rather than a caller's context.
	 */
	public static void cancel( int notificationId )
	{
		NotificationManager notificationManager = ( NotificationManager ) ApplicationContext.getMainApplicationInstance().getSystemService( Context.NOTIFICATION_SERVICE );
		if ( notificationManager != null )
		{
			notificationManager.cancel( notificationId );
		}
	}
	
	public static void cancelAll()
	{
		NotificationManager notificationManager = ( NotificationManager ) ApplicationContext.getMainApplicationInstance().getSystemService( Context.NOTIFICATION_SERVICE );
		if ( notificationManager != null )
		{
			notificationManager.cancelAll();
		}
	}
	
	/**
	 * messageList needs at least one message, and a negative updateNotificationId requests a new
	 * id. Any exception is logged, and the incoming id, possibly -1, is returned.
	 */
	public static synchronized int notifyNow( Context context, String applicationName, String activityName, int iconResourceId, int largeIconResourceId, List< String > messageList, int updateNotificationId )
	{
		try
		{
			NotificationManager notificationManager = ( NotificationManager ) context.getSystemService( Context.NOTIFICATION_SERVICE );
			if ( notificationManager != null )
			{
				// activityName must name a loadable class, or Class.forName throws and nothing is
				// posted.
				Intent intent = new Intent( context, Class.forName( activityName ) );
				intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

				PendingIntent pendingIntent = PendingIntent.getActivity( context, 0, intent, 0 );
				
				NotificationCompat.Builder builder = new NotificationCompat.Builder( context )
						.setSmallIcon( iconResourceId )
						.setContentTitle( applicationName )
						.setContentText( messageList.get( 0 ) )
						.setWhen( System.currentTimeMillis() )
						.setAutoCancel( true )
						.setContentIntent( pendingIntent );
				
				if ( largeIconResourceId > 0 )
				{
					builder.setLargeIcon( BitmapFactory.decodeResource( context.getResources(), largeIconResourceId ) );
				}
				
				if ( messageList.size() > 1 )
				{
					NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
					
					int i = 0;
					// Shows at most five lines and sets the count to the number of lines added:
					// seven messages give five lines and the number 5.
					for ( ; i < messageList.size() && i < 5; ++i )
					{
						style.addLine( messageList.get( i ) );
					}

					builder.setStyle( style );
					builder.setNumber( i );
				}
				else
				{
					builder.setStyle( new NotificationCompat.BigTextStyle().bigText( messageList.get( 0 ) ) );
				}
				
				Notification notification =  builder.build();
				
				if ( updateNotificationId < 0 )
				{
					// Post-increment, so the first new notification gets 0 and the next gets 1.
					updateNotificationId = notificationId++;
				}
				
				notificationManager.notify( updateNotificationId, notification );
			}
		}
		catch ( Exception exception )
		{
			BFSDebug.e( "NotificationUI.notifyNow()", exception );			
		}
		
		return updateNotificationId;
	}
}
