/*
 * Schedules and posts local notifications by keeping each one in a BFSSimpleSecureDataStore named
 * after this class. A set stored under TAG_PENDING lists the identifiers, and each identifier is
 * the key of its own LocalNotification record. notifyAt stores a record and calls setAlarm, which
 * aims one wake-up alarm at the earliest unfired record. When that alarm goes off, ServiceImpl
 * posts every due record, merges records that share a category into one shown notification, marks
 * them fired and re-arms the alarm. Fired records stay stored until
 * cancelScheduledLocalNotification removes them, and the record helpers are static synchronized,
 * so they serialize on the class.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSApplicationResources;
import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class LocalNotificationManager
{
	/**
	 * Key of the HashSet holding the identifier of every stored record, fired or not.
	 */
	private static final String				TAG_PENDING					= "pending";
	/**
	 * These four keys cache the values that notifyNow needs, so ServiceImpl reads them from the
	 * store rather than from application resources.
	 */
	private static final String				TAG_APPLICATION_NAME		= "application_name";
	private static final String				TAG_ACTIVITY_NAME			= "activity_name";
	private static final String				TAG_ICON_RESOURCE_ID		= "icon_resource_id";
	private static final String				TAG_LARGE_ICON_RESOURCE_ID	= "large_icon_resource_id";

	/**
	 * Rewrites all four cached values whether or not they are present, whereas getData writes them
	 * only when one is missing.
	 */
	public static void cacheNotificationResources()
	{
		BFSSimpleSecureDataStore data = new BFSSimpleSecureDataStore( ApplicationContext.getMainApplicationInstance(), LocalNotificationManager.class.getName() );

		writeNotificationResourcesToSecureData( data );

		data.close();
	}

	/**
	 * Does nothing for an unknown identifier. Records merged by category share one fired id, so
	 * cancelling one of them also clears the notification shown for the others, while their
	 * records stay stored.
	 */
	public static void cancelScheduledLocalNotification( String identifier )
	{
		Application application = ApplicationContext.getMainApplicationInstance();

		LocalNotification notification = LocalNotificationManager.getPendingNotification( application, identifier );
		if ( notification != null )
		{
			if ( notification.getFiredNotificationId() != -1 )
			{
				NotificationUI.cancel( notification.getFiredNotificationId() );
			}

			LocalNotificationManager.removePendingNotification( application, notification );
		}
	}

	/**
	 * Started by the alarm that setAlarm schedules; IntentService runs onHandleIntent on a worker
	 * thread, one intent at a time.
	 */
	static public class ServiceImpl extends IntentService
	{
		public ServiceImpl()
		{
			super( "LocalNotificationManager$ServiceImpl" );
		}

		@Override
		protected void onHandleIntent( Intent intent )
		{
			List< LocalNotification > notifications;
			// The list is loaded once and its objects are stamped with their fired id below, so
			// records already merged into an earlier post count as fired when the outer loop
			// reaches them and are not posted twice.
			notifications = LocalNotificationManager.getPendingNotifications( this );

			long currentTime = System.currentTimeMillis();

			// Opened through getData so the four cached resource values exist before notifyNow
			// reads them.
			BFSSimpleSecureDataStore data = LocalNotificationManager.getData( this );

			for ( int i = 0; i < notifications.size(); ++i )
			{
				LocalNotification notification = notifications.get( i );

				// Only a record that is due and has never been shown starts a new post.
				if ( notification.getExpiration() <= currentTime && notification.getFiredNotificationId() == -1 )
				{
					List< LocalNotification > collapsedList = new ArrayList< LocalNotification >();
					List< NotificationTimeMessagePair > messages = new ArrayList< NotificationTimeMessagePair >();
					// -1 asks notifyNow for a new id; it is replaced by the id of an already shown
					// notification in the same category, so that notification is updated instead
					// of a second one being added.
					int updateNotificationId = -1;

					NotificationTimeMessagePair pair = new NotificationTimeMessagePair();
					pair.m_expiration = notification.getExpiration();
					pair.m_message = notification.getMessage();
					messages.add( pair );
					
					// we are ready to fire this notification baby!
					if ( !notification.getCategory().isEmpty() )
					{
						// if this category has an id lets look through and see if anything wants to be updated
						for ( int j = 0; j < notifications.size(); ++j )
						{
							LocalNotification notification2 = notifications.get( j );
							// Matches records in the same category, other than this one, that are
							// either already shown or also due; future records wait for a later
							// alarm. Example: A due, B shown with id 3, C due, D due in an hour,
							// all in one category, give the messages of A, B and C, update id 3,
							// and leave D alone.
							if ( notification2.getCategory().equals( notification.getCategory() ) && (notification2.getFiredNotificationId() != -1 || notification2.getExpiration() <= currentTime) && notification2 != notification )
							{
								// grab this message and queue up the id to be updated
								pair = new NotificationTimeMessagePair();
								pair.m_expiration = notification2.getExpiration();
								pair.m_message = notification2.getMessage();
								messages.add( pair );
								collapsedList.add( notification2 );
								
								if ( notification2.getFiredNotificationId() != -1 )
								{
									// If several matches were already shown, the last one found
									// supplies the id.
									updateNotificationId = notification2.getFiredNotificationId();
								}
							}
						}
					}
					
					Collections.sort( messages );
					
					List< String > sortedMessages = new ArrayList< String >();
					for ( int j = 0; j < messages.size(); ++j )
					{
						sortedMessages.add( messages.get( j ).m_message );
					}

					// Returns the id the notification was posted under: 3 in the example above,
					// otherwise a newly allocated id.
					int notificationId = NotificationUI.notifyNow( this, data.readString( TAG_APPLICATION_NAME ), data.readString( TAG_ACTIVITY_NAME ), data.readInt( TAG_ICON_RESOURCE_ID ), data.readInt( TAG_LARGE_ICON_RESOURCE_ID ), sortedMessages, updateNotificationId );
					
					for ( int j = 0; j < collapsedList.size(); ++j )
					{
						LocalNotification notification2 = collapsedList.get( j );
						
						// Every merged record, including one shown earlier under another id, is
						// stamped with the returned id, so a later cancel targets the notification
						// now on screen.
						notification2.setFiredNotificationId( notificationId );
						LocalNotificationManager.commitPendingNotification( this, notification2 );
					}
					
					notification.setFiredNotificationId( notificationId );
					LocalNotificationManager.commitPendingNotification( this, notification );
				}
			}

			data.close();

			// Re-arms for the next unfired record; the records stamped above are skipped by
			// getNextPendingNotification.
			LocalNotificationManager.setAlarm( this );
		}

		private class NotificationTimeMessagePair implements Comparable< NotificationTimeMessagePair >
		{
			public String m_message;
			public long m_expiration;
			
			/**
			 * Equal expirations return 0, and Collections.sort is stable, so ties keep insertion
			 * order with the due record first. Example: expirations 100, 300 and 200 sort to 300,
			 * 200, 100.
			 */
			@Override
			public int compareTo( NotificationTimeMessagePair other )
			{
				// Sort by expiration, latest first
				return m_expiration > other.m_expiration ? -1 : (m_expiration == other.m_expiration ? 0 : 1);
			}
		}
	}

	/**
	 * Re-arms the alarm from the stored records on any broadcast it receives, without posting
	 * anything itself.
	 */
	static public class ReceiverImpl extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			LocalNotificationManager.setAlarm( context );
		}
	}

	private static native void onLocalNotificationTriggered( String remoteIdentifier, String message, String[] userData );

	////////////////////// LOCAL DATA /////////////////////
	private static synchronized void commitPendingNotification( Context context, LocalNotification notification )
	{
		// Works as insert or overwrite: the set ignores a duplicate identifier, and the record
		// under that identifier is replaced, which is how ServiceImpl saves a fired id.
		BFSSimpleSecureDataStore data = getData( context );

		Object ret = data.readObject( TAG_PENDING );
		HashSet< String > identifiers;
		if ( ret == null )
		{
			identifiers = new HashSet< String >();
		}
		else
		{
			identifiers = ( HashSet< String > ) ret;
		}

		if ( !identifiers.contains( notification.getIdentifier() ) )
		{
			identifiers.add( notification.getIdentifier() );
		}

		data.writeObject( TAG_PENDING, identifiers );
		data.writeObject( notification.getIdentifier(), notification );
		// Flush persists both writes, and the method opens and closes its own store, so callers
		// hold no store.
		data.flush();
		data.close();
	}

	/**
	 * Opens the store and writes all four cached values if any one is missing; the caller owns the
	 * returned store and must close it.
	 */
	private static BFSSimpleSecureDataStore getData( Context context )
	{
		BFSSimpleSecureDataStore data = new BFSSimpleSecureDataStore( context, LocalNotificationManager.class.getName() );

		String applicationName = data.readString( TAG_APPLICATION_NAME );
		String activityName = data.readString( TAG_ACTIVITY_NAME );
		Integer iconResourceId = data.readInt( TAG_ICON_RESOURCE_ID );
		Integer largeIconResourceId = data.readInt( TAG_LARGE_ICON_RESOURCE_ID );

		// for almost every reason that we may have to access this guy we also need to verify that some top level data is in the store as well
		if ( applicationName == null || activityName == null || iconResourceId == null || largeIconResourceId == null )
		{
			writeNotificationResourcesToSecureData( data );
		}

		return data;
	}

	/**
	 * Scans every listed record for the unfired one with the smallest expiration. A tie keeps the
	 * first in set iteration order, and null means nothing is waiting.
	 */
	private static synchronized LocalNotification getNextPendingNotification( Context context )
	{
		LocalNotification notification = null;

		BFSSimpleSecureDataStore data = getData( context );

		Object ret = data.readObject( TAG_PENDING );
		if ( ret != null )
		{
			HashSet< String > identifiers = ( HashSet< String > ) ret;

			LocalNotification currentNotification;
			Iterator< String > iterator = identifiers.iterator();
			while ( iterator.hasNext() )
			{
				String currentIdentifier = iterator.next();

				currentNotification = ( LocalNotification ) data.readObject( currentIdentifier );

				if ( currentNotification.getFiredNotificationId() == -1)
				{
					if ( notification == null || currentNotification.getExpiration() < notification.getExpiration() )
					{
						notification = currentNotification;
					}
				}
			}
		}

		data.close();

		return notification;
	}

	private static synchronized LocalNotification getPendingNotification( Context context, String identifier )
	{
		LocalNotification notification = null;

		BFSSimpleSecureDataStore data = getData( context );

		// Reads the record directly by its key without checking the identifier set.
		notification = ( LocalNotification ) data.readObject( identifier );

		data.close();

		return notification;
	}

	/**
	 * Skips identifiers whose record reads as null. The result includes fired records and is a new
	 * list, empty when nothing is stored.
	 */
	private static synchronized ArrayList< LocalNotification > getPendingNotifications( Context context )
	{
		ArrayList< LocalNotification > notificationList = new ArrayList< LocalNotification >();

		BFSSimpleSecureDataStore data = getData( context );
		Object ret = data.readObject( TAG_PENDING );
		if ( ret != null )
		{
			HashSet< String > identifiers = ( HashSet< String > ) ret;
			Iterator< String > iterator = identifiers.iterator();
			while ( iterator.hasNext() )
			{
				String identifier = iterator.next();

				LocalNotification notification = ( LocalNotification ) data.readObject( identifier );
				if ( notification != null )
				{
					notificationList.add( notification );
				}
			}
		}

		data.close();

		return notificationList;
	}

	/**
	 * Returns the identifiers of all stored records, shown ones included, as an empty array when
	 * there are none.
	 */
	public static String[] getScheduledLocalNotifications()
	{
		String[] identifiers = null;

		List< LocalNotification > notifications = getPendingNotifications( ApplicationContext.getMainApplicationInstance() );
		if ( notifications != null )
		{
			identifiers = new String[ notifications.size() ];

			int i = 0;
			Iterator< LocalNotification > iterator = notifications.iterator();
			while ( iterator.hasNext() )
			{
				LocalNotification notification = iterator.next();

				identifiers[ i ] = notification.getIdentifier();
				++i;
			}
		}

		return identifiers;
	}

	public static LocalNotification getScheduledLocalNotification( String identifier )
	{
		return getPendingNotification( ApplicationContext.getMainApplicationInstance(), identifier );
	}

	/**
	 * timestamp is wall-clock milliseconds, compared against System.currentTimeMillis when the
	 * service runs; the method returns true in every case.
	 */
	public static boolean notifyAt(String message, String category, String[] userData, long timestamp)
	{
		Application application = ApplicationContext.getMainApplicationInstance();

		// A random UUID is the identifier, so repeated calls with the same message create separate
		// records.
		LocalNotification notification = new LocalNotification( UUID.randomUUID().toString(), category, message, userData, timestamp );
		LocalNotificationManager.commitPendingNotification( application, notification );
		LocalNotificationManager.setAlarm( application );

		return true;
	}

	public static boolean notifyIn( String message, String category, String[] userData, long milliseconds )
	{
		// Example: 60000 schedules the notification one minute after now.
		return LocalNotificationManager.notifyAt( message, category, userData, System.currentTimeMillis() + milliseconds );
	}

	private static synchronized void removePendingNotification( Context context, LocalNotification notification )
	{
		// Writes nothing when the identifier is not in the set; otherwise it drops the identifier
		// from the set and writes null over its record key.
		BFSSimpleSecureDataStore data = getData( context );

		Object ret = data.readObject( TAG_PENDING );
		HashSet< String > identifiers;
		if ( ret != null )
		{
			identifiers = ( HashSet< String > ) ret;
			if ( identifiers.contains( notification.getIdentifier() ) )
			{
				identifiers.remove( notification.getIdentifier() );

				data.writeObject( TAG_PENDING, identifiers );
				data.writeObject( notification.getIdentifier(), null );
				data.flush();
			}
		}

		data.close();
	}

	private static void setAlarm( Context context )
	{
		// The same ServiceImpl intent with request code 0 is used every time, so each call
		// replaces the earlier alarm rather than adding one. When no unfired record exists, no
		// alarm is set.
		AlarmManager alarmManager = ( AlarmManager ) context.getSystemService( Context.ALARM_SERVICE );
		if ( alarmManager != null )
		{
			LocalNotification pendingNotification = getNextPendingNotification( context );
			if ( pendingNotification != null )
			{  
				PendingIntent pendingIntent = PendingIntent.getService(context, 0, new Intent(context, ServiceImpl.class), 0);
				// RTC_WAKEUP uses wall-clock time and wakes the device, and a time already passed
				// makes the alarm go off at once.
				alarmManager.set( AlarmManager.RTC_WAKEUP, pendingNotification.getExpiration(), pendingIntent );
			}
		}
	}

	/**
	 * Writes only when both the application and its resources are available; otherwise the keys
	 * stay missing and getData writes them on a later open. It flushes but leaves closing to the
	 * caller.
	 */
	private static void writeNotificationResourcesToSecureData( BFSSimpleSecureDataStore data )
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		BFSApplicationResources applicationResource = ApplicationContext.getApplicationResources();
		if ( applicationResource != null && application != null )
		{
			// it is totally valid to have this not be set, but if you are using local notification APIs
			// you should really care about this stuff
			data.writeString( TAG_APPLICATION_NAME, application.getString( applicationResource.getResourceId( BFSApplicationResources.ResourceType.ResourceType_ApplicationName ) ) );
			data.writeInt( TAG_ICON_RESOURCE_ID, applicationResource.getResourceId( BFSApplicationResources.ResourceType.ResourceType_NotificationIconSmall ) );
			data.writeInt( TAG_LARGE_ICON_RESOURCE_ID, applicationResource.getResourceId( BFSApplicationResources.ResourceType.ResourceType_NotificationIconLarge ) );
			data.writeString( TAG_ACTIVITY_NAME, applicationResource.getClass( BFSApplicationResources.ClassType.ClassType_MainActivity ).getName() );

			data.flush();
		}
	}
}
