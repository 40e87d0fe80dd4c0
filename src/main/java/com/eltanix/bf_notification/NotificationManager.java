/*
 * Schedules, stores, posts and consumes local and remote notifications. Each one is kept as a JSON
 * string in a BFSSimpleSecureDataStore under its identifier, next to a per-type set of
 * identifiers. notifyAt and notifyIn cache a local notification and call setAlarm, which arms one
 * AlarmManager wake-up for the earliest unfired local notification. That alarm starts ServiceImpl,
 * which posts due notifications grouped by category through notifyNow, marks them fired with a
 * shared system notification id, and re-arms the alarm. The flush methods hand fired records to
 * native code once a main activity exists, and the consume methods delete records and cancel their
 * system notifications.
 */
package com.eltanix.bf_notification;

import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.BFSApplicationResources;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.data.BFSSimpleSecureDataStore;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_notification.Notification.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

public class NotificationManager extends LifecycleListener
{
	/**
	 * Result codes double as indexes into m_platformErrorMessages, so their values and that
	 * array's order must stay in step.
	 */
	public final static int JavaResult_Success = 0;
	public final static int JavaResult_RequestInFlight = 1;
	public final static int JavaResult_NotAvailable = 2;
	public final static int JavaResult_TokenRefreshFailed = 3;
	public final static int JavaResult_InternalError = 4;
	public final static int JavaResult_PlatformError = 5;
	
	/**
	 * String.split drops the trailing empty string produced by the final "/", so this yields
	 * exactly six messages at indexes 0 to 5; any other result code makes createPlatformError
	 * throw ArrayIndexOutOfBoundsException.
	 */
	public final static String[] m_platformErrorMessages =
		("OK" +
		 "/Request In Flight" +
		 "/Not Available" +
		 "/Token Refresh Failed" +
		 "/Internal Error" +
		 "/Platform Error" +
		 "/").split("/");
	
	public static PlatformError createPlatformError(int p_resultCode)
	{
		return new PlatformError("notification", m_platformErrorMessages[p_resultCode], p_resultCode);
	}
	/**
	 * For example, code 5 with "AlarmManager is null." produces the message "Platform Error:
	 * AlarmManager is null.".
	 */
	public static PlatformError createPlatformError(int p_resultCode, String p_additionalMessage)
	{
		return new PlatformError("notification", m_platformErrorMessages[p_resultCode] + ": " + p_additionalMessage, p_resultCode);
	}
	
	/**
	 * Re-arms the alarm for the earliest unfired local notification on any broadcast it receives;
	 * the intent's contents are ignored.
	 */
	public static class ReceiverImpl extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context p_context, Intent p_intent)
		{
			NotificationManager.setAlarm(p_context);
		}
	}
	
	/**
	 * Started by the PendingIntent that setAlarm registers; IntentService runs onHandleIntent on a
	 * worker thread, so the storage calls here happen off the main thread.
	 */
	public static class ServiceImpl extends IntentService
	{
		public ServiceImpl()
		{
			super("NotificationManager$ServiceImpl");
		}

		@Override
		protected void onHandleIntent(Intent p_intent)
		{
			// The list is read once, so the fired ids written by cacheNotification later in this
			// loop do not show up in these in-memory objects.
			List<Notification> notifications = NotificationManager.getNotifications(this, Type.LOCAL);
			long timeNow = System.currentTimeMillis();
			
			for (Notification currentNotification : notifications)
			{
				// A fired id of -1 marks a notification that has not been posted yet; only those
				// whose time has passed are handled.
				if (currentNotification.getExpiration() <= timeNow && currentNotification.getFiredNotificationId() == -1)
				{
					List<NotificationTimeMessagePair> groupedNotifications = new ArrayList<NotificationTimeMessagePair>();
					// Stays -1 unless a same-category notification has already been posted, in
					// which case its system id is reused so the existing entry is replaced rather
					// than duplicated.
					int notificationId = -1;
					NotificationTimeMessagePair current = new NotificationTimeMessagePair();
					current.m_message = currentNotification.getMessage();
					current.m_expiration = currentNotification.getExpiration();
					groupedNotifications.add(current);
					List<Notification> otherNotifications = new ArrayList<Notification>();
					
					String category = currentNotification.getCategory();
					// An empty category means no grouping: the posted notification carries only
					// this message.
					if (!category.isEmpty())
					{
						for (int checkNotificationIndex = 0; checkNotificationIndex < notifications.size(); checkNotificationIndex++)
						{
							Notification checkNotification = notifications.get(checkNotificationIndex);
							
							if (checkNotification.getCategory().equals(category))
							{
								// A same-category record joins the group if it was already posted
								// or is also due now; still-future ones are left for a later
								// alarm.
								if (checkNotification.getFiredNotificationId() != -1 || checkNotification.getExpiration() <= timeNow)
								{
									if (checkNotification != currentNotification)
									{
										NotificationTimeMessagePair currentCheck = new NotificationTimeMessagePair();
										currentCheck.m_message = checkNotification.getMessage();
										currentCheck.m_expiration = checkNotification.getExpiration();
										groupedNotifications.add(currentCheck);
										otherNotifications.add(checkNotification);
										
										// If group members carry different fired ids, the last one
										// met in iteration order wins.
										if (checkNotification.getFiredNotificationId() != -1)
										{
											notificationId = checkNotification.getFiredNotificationId();
										}
									}
								}
							}
						}
					}
					
					// compareTo orders newest expiration first. For example, expirations 100, 300,
					// 200 become 300, 200, 100, so message 0, which notifyNow uses as the content
					// text, is the latest.
					Collections.sort(groupedNotifications);
					List<String> messages = new ArrayList<String>();
					for (int groupMessageIndex = 0; groupMessageIndex < groupedNotifications.size(); groupMessageIndex++)
					{
						messages.add(groupedNotifications.get(groupMessageIndex).m_message);
					}
					
					if (notificationId == -1)
					{
						notificationId = NotificationManager.getNextNotificationId();
					}
					// The sound comes from the notification that triggered this pass, not from the
					// other group members.
					NotificationManager.notifyNow(this, messages, notificationId, currentNotification.getIdentifier(), currentNotification.getSoundResourceFileName());
					
					// Every group member is stored with the same system id, so consuming any one
					// of them later cancels the shared system notification.
					for (int otherNotificationIndex = 0; otherNotificationIndex < otherNotifications.size(); otherNotificationIndex++)
					{
						Notification otherNotification = otherNotifications.get(otherNotificationIndex);
						otherNotification.setFiredNotificationId(notificationId);
						cacheNotification(this, otherNotification);
					}
					currentNotification.setFiredNotificationId(notificationId);
					cacheNotification(this, currentNotification);
					// Re-caches the record and pushes unsent records to native code; that push
					// only happens while a main activity exists.
					NotificationManager.onNotificationReceived(currentNotification);
				}
			}
			
			// Re-arms even when nothing was due, so an alarm whose target was cancelled still
			// leads to the next pending one being scheduled.
			NotificationManager.setAlarm(this);
		}
		
		private class NotificationTimeMessagePair implements Comparable<NotificationTimeMessagePair>
		{
			public String m_message;
			public long m_expiration;
			
			@Override
			public int compareTo(NotificationTimeMessagePair p_otherNotificationTimeMessage)
			{
				// Returns -1 when this pair expires later, which gives a descending sort.
				return m_expiration > p_otherNotificationTimeMessage.m_expiration ? -1 : m_expiration == p_otherNotificationTimeMessage.m_expiration ? 0 : 1;
			}
		}
	}
	
	/**
	 * SharedPreferences file and key that hold the last system notification id handed out.
	 */
	private final static String NOTIFICATION_ID_STORE = "com.eltanix.bf_notification.NOTIFICATION_ID_STORE";
	private final static String NOTIFICATION_ID = "NOTIFICATION_ID";
	/**
	 * Key of the legacy identifier set; records under it are LocalNotification objects, unlike the
	 * JSON records under the per-type sets.
	 */
	private static final String TAG_PENDING = "pending";
	
	/**
	 * Removes the stored record, cancelling its system notification if it had fired, but leaves
	 * the armed alarm alone; when that alarm runs, ServiceImpl finds nothing due and schedules the
	 * next one.
	 */
	public static void cancelScheduledLocalNotification(String p_identifier)
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		
		Notification notification = getNotification(application, p_identifier);
		if (notification != null)
		{
			removeNotification(application, notification);
		}
		clearNotificationId();
	}
	
	/**
	 * Resets the counter to 10000 only when no fired local records and no remote records remain,
	 * so the next id handed out is 10001; with anything left, ids keep counting up.
	 */
	public static synchronized void clearNotificationId()
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		ArrayList<Notification> receivedNotifications = getReceivedNotifications(application, Type.LOCAL);
		List<Notification> remoteNotifications = getNotifications(application, Type.REMOTE);
		
		if (remoteNotifications.size() == 0 && receivedNotifications.size() == 0)
		{
			SharedPreferences sharedPreferences = application.getSharedPreferences(NotificationManager.NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);
			Editor editor = sharedPreferences.edit();
			editor.putInt(NotificationManager.NOTIFICATION_ID, 10000);
			editor.commit();
		}
	}
	
	/**
	 * Only fired local records are removed; scheduled ones stay and keep their alarm.
	 */
	public static void consumeAllReceivedLocalNotifications()
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		List<Notification> notifications = getNotifications(application, Type.LOCAL);
		for (Notification notification : notifications)
		{
			if (notification.getFiredNotificationId()!= -1)
			{
				removeNotification(application, notification);
			}
		}
		clearNotificationId();
	}
	
	/**
	 * Removes every remote record whether fired or not.
	 */
	public static void consumeAllReceivedRemoteNotifications()
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		List<Notification> notifications = getNotifications(application, Type.REMOTE);
		for (Notification notification : notifications)
		{
			removeNotification(application, notification);
		}
		clearNotificationId();
	}
	
	/**
	 * Only a fired record is removed; an unfired identifier is left scheduled, and
	 * cancelScheduledLocalNotification is the call that drops those.
	 */
	public static void consumeReceivedNotification(String p_identifier)
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		Notification notification = getNotification(application, p_identifier);
		if (notification != null)
		{
			if (notification.getFiredNotificationId() != -1)
			{
				removeNotification(application, notification);
			}
		}
		clearNotificationId();
	}
	
	/**
	 * Returns an intent aimed at the main activity class, or null with a logged error when
	 * application resources are unavailable; the five-argument notifyNow then posts nothing.
	 */
	public static Intent createIntent()
	{
		Intent intent = null;
		
		Application application = ApplicationContext.getMainApplicationInstance();
		BFSApplicationResources applicationResources = ApplicationContext.getApplicationResources();
		
		if (applicationResources == null)
		{
			String additionalText = "NotificationManager.notifyNow: ApplicationContext application resouces not valid. Aborting notification request.";
			PlatformError platformError = NotificationManager.createPlatformError(JavaResult_PlatformError, additionalText);
			BFSDebug.e(platformError.toString());
		}
		else
		{
			intent = new Intent(application, applicationResources.getClass(BFSApplicationResources.ClassType.ClassType_MainActivity));
		}
		
		return intent;
	}
	
	/**
	 * p_time is wall-clock milliseconds, since setAlarm passes it to AlarmManager with RTC_WAKEUP.
	 * A random UUID identifies the record. The result is setAlarm's error, which is null on
	 * success.
	 */
	public static PlatformError notifyAt(String category, String p_message, String[] p_parameters, long p_time)
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		Notification notification = new Notification(Type.LOCAL, UUID.randomUUID().toString(), p_message, "", p_parameters, category, p_time);
		cacheNotification(application, notification);
		return setAlarm(application);
	}
	
	/**
	 * The delay is in milliseconds; for example, 60000 schedules the notification one minute after
	 * the current clock time.
	 */
	public static PlatformError notifyIn(String category, String p_message, String[] p_parameters, long p_delay)
	{
		return notifyAt(category, p_message, p_parameters, System.currentTimeMillis() + p_delay);
	}
	
	public static void notifyNow(Context p_context, List<String> p_message, int p_notificationId, String p_identifier, String p_soundName)
	{
		Intent intent = createIntent();
		
		if (intent != null)
		{
			NotificationManager.notifyNow(p_context, p_message, p_notificationId, p_identifier, p_soundName, intent);
		}
	}
	
	/**
	 * Any exception thrown while building or posting is caught and logged, so callers such as
	 * ServiceImpl still go on to mark records fired.
	 */
	public static void notifyNow(Context p_context, List<String> p_message, int p_notificationId, String p_identifier, String p_soundName, Intent p_intent)
	{
		try
		{
			android.app.NotificationManager notificationManager = (android.app.NotificationManager)p_context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (notificationManager != null)
			{
				Application application = ApplicationContext.getMainApplicationInstance();
				BFSApplicationResources applicationResources = ApplicationContext.getApplicationResources();
			
				if (applicationResources == null)
				{
					String additionalText = "NotificationManager.notifyNow: ApplicationContext application resouces not valid. Aborting notification request.";
					PlatformError platformError = NotificationManager.createPlatformError(JavaResult_InternalError, additionalText);
					BFSDebug.e(platformError.toString());
				}
				else
				{
					String applicationName = application.getString(applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_ApplicationName));
					String mainActivityName = applicationResources.getClass(BFSApplicationResources.ClassType.ClassType_MainActivity).getName();
					int smallIconResourceId = applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_NotificationIconSmall);
					int largeIconResourceId = applicationResources.getResourceId(BFSApplicationResources.ResourceType.ResourceType_NotificationIconLarge);
					
					// CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front
					// instead of stacking a new one; the identifier extra is what onHandleIntent
					// below reads back.
					p_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					p_intent.putExtra("notification_identifier", p_identifier);
					p_intent.setAction(Intent.ACTION_VIEW);
					// Using the notification id as request code gives each system notification its
					// own PendingIntent; FLAG_UPDATE_CURRENT refreshes the extras when a group
					// reuses an id.
					PendingIntent pendingIntent = PendingIntent.getActivity(p_context, p_notificationId, p_intent, PendingIntent.FLAG_UPDATE_CURRENT);
					Uri sound = null;
					// Null or empty means no sound is set. "default" selects the system
					// notification tone. Any other name is looked up as a raw resource of this
					// package.
					if (p_soundName != null && !p_soundName.isEmpty())
					{
						if (p_soundName.equals("default"))
						{
							sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
						}
						else
						{
							String packageName = p_context.getApplicationContext().getPackageName();
							sound = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + p_soundName);
						}
					}
					
					// An empty message list makes get(0) throw, which the catch below logs, and
					// nothing is posted.
					NotificationCompat.Builder builder = new NotificationCompat.Builder(p_context)
						.setSmallIcon(smallIconResourceId)
						.setContentTitle(applicationName)
						.setContentText(p_message.get(0))
						.setWhen(System.currentTimeMillis())
						.setAutoCancel(true)
						.setContentIntent(pendingIntent);
					
					if (sound != null)
					{
						builder.setSound(sound);
					}
					// The large icon is only decoded for a positive resource id, so a resource id
					// of 0 skips it.
					if (largeIconResourceId > 0)
					{
						builder.setLargeIcon(BitmapFactory.decodeResource(p_context.getResources(), largeIconResourceId));
					}
					// Inbox style shows at most five lines, and the badge number counts shown
					// lines, not total messages; seven messages give five lines and number 5.
					if (p_message.size() > 1)
					{
						NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
						int lines = 0;
						for (int messageIndex = 0; messageIndex < p_message.size() && messageIndex < 5; messageIndex++)
						{
							lines++;
							style.addLine(p_message.get(messageIndex));
						}
						builder.setStyle(style);
						builder.setNumber(lines);
					}
					else
					{
						final NotificationCompat.BigTextStyle bigNotificationStyle = new NotificationCompat.BigTextStyle();
						bigNotificationStyle.bigText(p_message.get(0));
						builder.setStyle(bigNotificationStyle);
					}
					
					// Posting with an id that is already showing replaces that notification, which
					// is how grouped updates appear as one entry.
					notificationManager.notify(p_notificationId, builder.build());
				}
			}
		}
		catch (Exception e)
		{
			String additionalText = "NotificationManager.notifyNow: " + e.toString();
			PlatformError platformError = NotificationManager.createPlatformError(JavaResult_PlatformError, additionalText);
			BFSDebug.e(platformError.toString());
		}
	}
	
	public static synchronized void onNotificationReceived(Notification p_notification)
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		cacheNotification(application, p_notification);
		flushLocalNotificationCahce();
		flushRemoteNotificationCahce();
	}
	
	/**
	 * Flushes cached records first, so native code has received pending notifications before it
	 * records the launch.
	 */
	public static synchronized void onRecordLaunchFromNotification(String p_identifier)
	{
		flushLocalNotificationCahce();
		flushRemoteNotificationCahce();
		nativeOnRecordLaunchFromNotification(p_identifier);
	}
	
	/**
	 * Adds the identifier to its type's key set, where a set keeps it unique, and overwrites the
	 * JSON stored under the identifier. Calling it again for an existing record therefore updates
	 * that record in place. Each call opens, flushes and closes its own store.
	 */
	private static synchronized void cacheNotification(Context p_context, Notification p_notification)
	{
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_notification.getType());
		if (keys == null)
		{
			keys = new HashSet<String>();
		}
		if (!keys.contains(p_notification.getIdentifier()))
		{
			keys.add(p_notification.getIdentifier());
		}
		data.writeObject(p_notification.getType(), keys);
		data.writeObject(p_notification.getIdentifier(), p_notification.toJSONString());
		data.flush();
		data.close();
	}
	
	/**
	 * While a main activity exists, each local record that should go to native code and has not
	 * yet been sent is passed once, then stored with sentToNative set so later flushes skip it.
	 * With no activity, records wait for a later flush.
	 */
	static synchronized void flushLocalNotificationCahce()
	{
		if (ApplicationContext.getMainActivityInstance() != null)
		{
			Application application = ApplicationContext.getMainApplicationInstance();
			List<Notification> notifications = getNotifications(application, Type.LOCAL);
			for (Notification currentNotification : notifications)
			{
				boolean shouldSendToNative = false;
			
				shouldSendToNative = currentNotification.getShouldBeSentToNative() && !currentNotification.getSentToNative();
			
				if (shouldSendToNative)
				{
					nativeOnNotificationReceived(currentNotification);
					currentNotification.setSentToNative(true);
					cacheNotification(application, currentNotification);
				}
			}
		}
	}
	
	static synchronized void flushRemoteNotificationCahce()
	{
		if (ApplicationContext.getMainActivityInstance() != null)
		{
			Application application = ApplicationContext.getMainApplicationInstance();
			List<Notification> notifications = getNotifications(application, Type.REMOTE);
			for (Notification currentNotification : notifications)
			{
				boolean shouldSendToNative = false;
			
				shouldSendToNative = currentNotification.getShouldBeSentToNative() && !currentNotification.getSentToNative();
			
				if (shouldSendToNative)
				{
					nativeOnNotificationReceived(currentNotification);
					currentNotification.setSentToNative(true);
					cacheNotification(application, currentNotification);
				}
			}
		}
	}
	
	/**
	 * Each call opens a new store named after this class; callers close it when done.
	 */
	private static BFSSimpleSecureDataStore getData(Context p_context)
	{
		return new BFSSimpleSecureDataStore(p_context, NotificationManager.class.getName());
	}
	
	/**
	 * Reads a manifest meta-data string and parses it as a JSON array of strings. It returns null
	 * with a logged error when the value is missing or empty, fails to parse, or the package
	 * lookup fails; "[]" gives an empty list.
	 */
	private static ArrayList<String> getKeys(String p_metaDataKey)
	{
		ArrayList<String> keys = null;
		try
		{
			Application application = ApplicationContext.getMainApplicationInstance();
			ApplicationInfo applicationInfo = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
			String jsonKeys = applicationInfo.metaData == null ? null : applicationInfo.metaData.getString(p_metaDataKey);
			
			if (jsonKeys == null || jsonKeys.isEmpty())
			{
				String additionalText = "NotificationManager.getKeys: " + p_metaDataKey + " is missing from the manifest or empty.";
				PlatformError platformError = NotificationManager.createPlatformError(JavaResult_InternalError, additionalText);
				BFSDebug.e(platformError.toString());
			}
			else
			{
				try
				{
					JSONArray array = new JSONArray(jsonKeys);
					keys = new ArrayList<String>();
					for (int index = 0; index < array.length(); index++)
					{
						keys.add(array.getString(index));
					}
				}
				catch(JSONException e)
				{
					String additionalText = "NotificationManager.getKeys: " + e.toString();
					PlatformError platformError = NotificationManager.createPlatformError(JavaResult_InternalError, additionalText);
					BFSDebug.e(platformError.toString());
					keys = null;
				}

			}
		}
		catch(PackageManager.NameNotFoundException e)
		{
			String additionalText = "NotificationManager.getKeys: " + e.toString();
			PlatformError platformError = NotificationManager.createPlatformError(JavaResult_PlatformError, additionalText);
			BFSDebug.e(platformError.toString());
		}
		return keys;
	}

	/**
	 * Reads every legacy record listed under TAG_PENDING, skipping identifiers whose record is
	 * null.
	 */
	private static synchronized ArrayList<LocalNotification> getLocalNotifications(Context p_context)
	{
		ArrayList<LocalNotification> localNotifications = new ArrayList<LocalNotification>();
		BFSSimpleSecureDataStore data = getData(p_context);
		// TAG_PENDING names the old storage location, whose records are LocalNotification objects rather
		// than JSON.
		HashSet<String> keys = (HashSet<String>)data.readObject(TAG_PENDING);
		if (keys != null)
		{
			for (String key : keys)
			{
				LocalNotification localNotification = (LocalNotification)data.readObject(key);
				if (localNotification != null)
				{
					localNotifications.add(localNotification);
				}
			}
		}
		data.close();
		return localNotifications;
	}
	
	public static ArrayList<String> getMessageKeys()
	{
		return getKeys("com.eltanix.bf_notification.NotificationManager.MESSAGE_KEYS");
	}
	
	/**
	 * Increments the stored counter and returns the new value; after a reset the first call
	 * returns 10001. commit writes synchronously before the id is used.
	 */
	public static synchronized int getNextNotificationId()
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		SharedPreferences sharedPreferences = application.getSharedPreferences(NotificationManager.NOTIFICATION_ID_STORE, Context.MODE_PRIVATE);
		int value = sharedPreferences.getInt(NotificationManager.NOTIFICATION_ID, 10000) + 1;
		
		Editor editor = sharedPreferences.edit();
		editor.putInt(NotificationManager.NOTIFICATION_ID, value);
		editor.commit();
		
		return value;
	}
	
	/**
	 * Picks the unfired record with the smallest expiration; on a tie, the first one in the set's
	 * iteration order is kept.
	 */
	private static synchronized Notification getNextPendingNotification(Context p_context, Type p_type)
	{
		Notification next = null;
		
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_type.toString());
		if (keys != null)
		{
			for (String key : keys)
			{
				Notification notification = Notification.fromJSONString((String)data.readObject(key));
				if (notification != null)
				{
					if (notification.getFiredNotificationId() == -1)
					{
						if (next == null || notification.getExpiration() < next.getExpiration())
						{
							next = notification;
						}
					}
				}
			}
		}
		
		data.close();
		
		return next;
	}
	
	/**
	 * Returns null when no JSON is stored under the identifier.
	 */
	private static synchronized Notification getNotification(Context p_context, String p_identifier)
	{
		BFSSimpleSecureDataStore data = getData(p_context);
		String json = (String)data.readObject(p_identifier);
		Notification notification = (json == null) ? null : Notification.fromJSONString(json);
		data.close();
		return notification;
	}
	
	/**
	 * Returns every record of the type that parses, fired or not; entries that fail to parse are
	 * skipped.
	 */
	private static synchronized ArrayList<Notification> getNotifications(Context p_context, Type p_type)
	{
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_type.toString());
		if (keys != null)
		{
			for (String key : keys)
			{
				Notification notification = Notification.fromJSONString((String)data.readObject(key));
				if (notification != null)
				{
					notifications.add(notification);
				}
			}
		}
		data.close();
		return notifications;
	}
	
	/**
	 * Pending means not yet fired, whether or not its time has already passed.
	 */
	private static synchronized ArrayList<Notification> getPendingNotifications(Context p_context, Type p_type)
	{
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_type.toString());
		if (keys != null)
		{
			for (String key : keys)
			{
				Notification notification = Notification.fromJSONString((String)data.readObject(key));
				if (notification != null)
				{
					if (notification.getFiredNotificationId() == -1)
					{
						notifications.add(notification);
					}
				}
			}
		}
		data.close();
		return notifications;
	}
	
	public static Notification[] getReceivedLocalNotifications()
	{
		ArrayList<Notification> notifications = getReceivedNotifications(ApplicationContext.getMainApplicationInstance(), Type.LOCAL);
		Notification[] notificationArray = new Notification[notifications.size()];
		notifications.toArray(notificationArray);
		return notificationArray;
	}
	
	/**
	 * Received means fired, so the record's fired id is anything but -1.
	 */
	private static synchronized ArrayList<Notification> getReceivedNotifications(Context p_context, Type p_type)
	{
		ArrayList<Notification> notifications = new ArrayList<Notification>();
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_type.toString());
		if (keys != null)
		{
			for (String key : keys)
			{
				Notification notification = Notification.fromJSONString((String)data.readObject(key));
				if (notification != null)
				{
					if (notification.getFiredNotificationId() != -1)
					{
						notifications.add(notification);
					}
				}
			}
		}
		data.close();
		return notifications;
	}
	
	public static Notification[] getReceivedRemoteNotifications()
	{
		ArrayList<Notification> notifications = getReceivedNotifications(ApplicationContext.getMainApplicationInstance(), Type.REMOTE);
		Notification[] notificationArray = new Notification[notifications.size()];
		notifications.toArray(notificationArray);
		return notificationArray;
	}
	
	public static Notification[] getScheduledLocalNotifications()
	{
		List<Notification> notifications = getPendingNotifications(ApplicationContext.getMainApplicationInstance(), Type.LOCAL);
		Notification[] notificationArray = new Notification[notifications.size()];
		notifications.toArray(notificationArray);
		return notificationArray;
	}
	
	public static ArrayList<String> getSoundKeys()
	{
		return getKeys("com.eltanix.bf_notification.NotificationManager.SOUND_KEYS");
	}
	
	/**
	 * Each call uses request code 0 and the same service intent, so AlarmManager keeps one alarm
	 * that every call replaces. It returns an error when no unfired local record exists. A time
	 * already in the past fires straight away.
	 */
	private static PlatformError setAlarm(Context p_context)
	{
		PlatformError error = null;
		
		AlarmManager alarmManager = (AlarmManager)p_context.getSystemService(Context.ALARM_SERVICE);
		if (alarmManager != null)
		{
			Notification notification = getNextPendingNotification(p_context, Type.LOCAL);
			if (notification != null)
			{
				Intent intent = new Intent(p_context, ServiceImpl.class);
				PendingIntent pendingIntent = PendingIntent.getService(p_context, 0, intent, 0);
				alarmManager.set(AlarmManager.RTC_WAKEUP, notification.getExpiration(), pendingIntent);
			}
			else
			{
				error = createPlatformError(JavaResult_PlatformError, "No Pending Local Notifications.");
			}
		}
		else
		{
			error = createPlatformError(JavaResult_PlatformError, "AlarmManager is null.");
		}
		
		return error;
	}
	
	/**
	 * Each legacy record is converted and stored through onNotificationReceived, which also pushes
	 * it to native code when possible, and then the legacy records and their key set are deleted.
	 */
	private static void migrateNotificationDataStorage()
	{
		Application application = ApplicationContext.getMainApplicationInstance();
		
		// Take local notifications from old storage location and
		// transfer them to new location.
		ArrayList<LocalNotification> notifications = getLocalNotifications(application);
		for (LocalNotification notification : notifications)
		{
			onNotificationReceived(Notification.fromLocalNotification(notification));
		}
		removeLocalNotifications(application);
	}
	
	static native void nativeOnNotificationReceived(Notification p_notification);
	static native void nativeOnRecordLaunchFromNotification(String p_identifier);
	
	/**
	 * Removes one legacy record by dropping it from the TAG_PENDING set and writing null under its
	 * identifier; nothing is written if the identifier is not in the set.
	 */
	private static synchronized void removeLocalNotification(Context p_context, LocalNotification p_localNotification)
	{
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(TAG_PENDING);
		if (keys != null)
		{
			if (keys.contains(p_localNotification.getIdentifier()))
			{
				keys.remove(p_localNotification.getIdentifier());
				data.writeObject(TAG_PENDING, keys);
				data.writeObject(p_localNotification.getIdentifier(), null);
				data.flush();
			}
		}
		data.close();
	}
	
	/**
	 * Legacy records are removed one by one before the key set itself is cleared, so no orphaned
	 * record entries remain.
	 */
	private static synchronized void removeLocalNotifications(Context p_context)
	{
		// Remove all old local notifications.
		ArrayList<LocalNotification> notifications = getLocalNotifications(p_context);
		for (LocalNotification notification : notifications)
		{
			removeLocalNotification(p_context, notification);
		}
		
		// Remove key to old storage location.
		BFSSimpleSecureDataStore data = getData(p_context);
		data.writeObject(TAG_PENDING, null);
		data.flush();
		data.close();
	}
	
	/**
	 * Grouped records share a system id, so removing any one fired member cancels the single
	 * notification the whole group displays.
	 */
	private static synchronized void removeNotification(Context p_context, Notification p_notification)
	{
		if (p_notification.getFiredNotificationId() != -1)
		{
			cancel(p_notification.getFiredNotificationId());
		}
		
		BFSSimpleSecureDataStore data = getData(p_context);
		HashSet<String> keys = (HashSet<String>)data.readObject(p_notification.getType());
		if (keys != null)
		{
			if (keys.contains(p_notification.getIdentifier()))
			{
				keys.remove(p_notification.getIdentifier());
				data.writeObject(p_notification.getType(), keys);
				data.writeObject(p_notification.getIdentifier(), null);
				data.flush();
			}
		}
		data.close();
	}
	
	public static void cancel(int p_id)
	{
		android.app.NotificationManager notificationManager = (android.app.NotificationManager)ApplicationContext.getMainApplicationInstance().getSystemService(Context.NOTIFICATION_SERVICE);
		if (notificationManager != null)
		{
			notificationManager.cancel(p_id);
		}
	}
	
	/**
	 * Order matters: the listener is registered first, cached records are flushed, and the
	 * migration runs last, pushing migrated records through onNotificationReceived.
	 */
	private NotificationManager()
	{
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);
		
		// Flush any cached notifications.
		flushLocalNotificationCahce();
		flushRemoteNotificationCahce();
		
		// Migrate notifications from the old storage location.
		NotificationManager.migrateNotificationDataStorage();
	}
	
	public void dispose()
	{
		ApplicationContext.getLifecycleProvider().removeLifecycleListener(this);
	}
	
	/**
	 * Reads the identifier extra that notifyNow attached to the launch intent and records that the
	 * app was opened from that notification.
	 */
	@Override
	public void onHandleIntent(Intent p_intent)
	{
		Bundle extra = p_intent.getExtras();
		if (extra != null)
		{
			if (extra.containsKey("notification_identifier"))
			{
				NotificationManager.onRecordLaunchFromNotification(extra.getString("notification_identifier"));
			}
		}
	}
}
