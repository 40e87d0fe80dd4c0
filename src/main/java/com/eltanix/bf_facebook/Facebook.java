/*
 * Bridges a native game layer to the Facebook Android SDK. Each public request takes a long handle
 * and answers through one of the static native callbacks, with a PlatformError that is null on
 * success. Login, link sharing and app requests keep their handle in the shared m_handle, so only
 * one of them can run at a time; Graph queries for scores, friends and photos carry the handle in
 * their closures instead. Requests that need extra permissions park a PermissionAction in
 * m_permissionAction and start a login, and the single LoginManager callback from setUpCallbacks
 * sends each result either to that action or to the pending login. UI work is posted to the main
 * handler, and onActivityResult must be fed so CallbackManager can deliver dialog and login
 * results.
 */
package com.eltanix.bf_facebook;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.eltanix.bf_core.application.ApplicationContext;
import com.eltanix.bf_core.application.DeepLinkData;
import com.eltanix.bf_core.application.LifecycleListener;
import com.eltanix.bf_core.debug.BFSDebug;
import com.eltanix.bf_core.error.PlatformError;
import com.eltanix.bf_core.jni.NativeHandle;
import com.eltanix.bf_core.utility.BundleToJson;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.ShareApi;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Instances register as lifecycle listeners when constructed. enable must run before logEvent or
 * logPurchase, because m_appEventsLogger is only created there.
 */
@SuppressLint("unused")
public class Facebook extends LifecycleListener
{
	// Natives
    private static native void nativeSDKInitializedCallback();
	/**
	 * Each callback returns the request's handle, with a null error on success. The load callbacks
	 * also carry their result, which is null, or 0 for a score, whenever an error is passed.
	 */
	private static native void nativeLoginCallback(final PlatformError a_error, final long a_handle);
	private static native void nativeResponseCallback(final PlatformError a_error, final long a_handle);
	private static native void nativeLoadMeCallback(final PlatformError a_error, final Person a_person, final PersonExtended a_personExtended, final long a_handle);
	private static native void nativeLoadFriendsCallback(final PlatformError a_error, final Person[] a_friends, final long a_handle);
    private static native void nativeLoadFriendPhotoCallback(final PlatformError a_error, final byte[] a_photoData, final long a_handle);
	private static native void nativeLoadFriendScoresCallback(final PlatformError a_error, final Score[] a_scores, final long a_handle);
	private static native void nativeLoadScoreCallback(final PlatformError a_error, final long a_score, final long a_handle);
	private static native void nativeExecuteGraphActionCallback(final PlatformError a_error, final long a_handle);

	// App Request Filters
	public static final int AppRequestFilterNone = 0;
	/**
	 * Filter codes for sendAppRequest. Any other value, including AppRequestFilterNone, adds no
	 * filter.
	 */
	public static final int AppRequestFilterUsers = 1;
	public static final int AppRequestFilterNonUsers = 2;
    
    // Photo size options.
    public static final String PhotoSizeSquare = "square";
    /**
     * Size names for the string overload of loadFriendPhoto. An unrecognized or null name falls
     * back to small.
     */
    public static final String PhotoSizeSmall = "small";
    public static final String PhotoSizeNormal = "normal";
    public static final String PhotoSizeLarge = "large";

	// Share Link Content Modes
	public static final int ShareLinkContentMode_ShareDialog = 0;
	/**
	 * In shareLinkContent, ShareDialog picks a dialog mode from the priority list and
	 * MessageDialog is answered with NOT_SUPPORTED. NoUI posts directly after asking for
	 * publish_actions.
	 */
	public static final int ShareLinkContentMode_MessageDialog = 1;
	public static final int ShareLinkContentMode_NoUI = 2;

	// Constructor & Initialization
	public Facebook(String a_appId, boolean a_queryBirthday)
	{
		m_appId = a_appId;
		m_queryBirthday = a_queryBirthday;
		// From here on, onActivityResume and onActivityStop are called on this instance.
		ApplicationContext.getLifecycleProvider().addLifecycleListener(this);

        // The SDK is initialized against the main activity, and the native side learns through the
        // InitializeCallback when the SDK reports it is ready.
        FacebookSdk.sdkInitialize(ApplicationContext.getMainActivityInstance(), new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                nativeSDKInitializedCallback();
            }
        });

		// Creates the CallbackManager and the login callback now, so later login and permission
		// requests have somewhere to deliver their results.
		setUpCallbacks();
	}

    public synchronized void disable() {
        // Only turns the SDK's data-usage limit on. The logger and the app-link setup made by
        // enable stay in place.
        FacebookSdk.setLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance(), true);
    }
	
	public synchronized void enable() {
        Activity mainActivity = ApplicationContext.getMainActivityInstance();

		// m_hasBeenEnabled guards the one-time setup: logger creation and the deferred app-link
		// fetch. The activation and limit steps below run on every call.
		if(!m_hasBeenEnabled) {
            m_hasBeenEnabled = true;

            m_appEventsLogger = AppEventsLogger.newLogger(mainActivity);

            // The deferred app link is fetched once per instance. If the SDK returns one, it is
            // turned into a deep link and handed to the lifecycle provider.
            AppLinkData.fetchDeferredAppLinkData(
                    mainActivity,
                    m_appId,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(AppLinkData a_appLinkData) {
                            // A null result means there is no deferred link, and nothing is
                            // delivered.
                            if(a_appLinkData != null) {
                                try {
                                    // The link's argument bundle becomes JSON and is attached,
                                    // encoded with Uri.encode, as the al_applink_data query
                                    // parameter of the target URI. The deep-link handler thus gets
                                    // both the URI and the link arguments in one value.
                                    String appLinkDataJSON = BundleToJson.parseBundle(a_appLinkData.getArgumentBundle()).toString();
                                    Uri linkUri = a_appLinkData.getTargetUri().buildUpon()
                                            .appendQueryParameter("al_applink_data", Uri.encode(appLinkDataJSON))
                                            .build();
                                    ApplicationContext.getLifecycleProvider().onHandleUrl(new DeepLinkData(linkUri));
                                } catch(Exception a_exception) {
                                    // Any failure while building the link, such as a missing
                                    // target URI, is only logged, and no deep link is sent.
                                    BFSDebug.e(a_exception.toString());
                                }
                            }
                        }
                    }
            );
        }

        // Repeated on each call to enable, not only the first, and also after undoing disable.
        AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);

        FacebookSdk.setLimitEventAndDataUsage(mainActivity, false);
	}

	// Properties
	public String getAccessToken()
	{
		String token = null;

		// Without a current access token the method returns null instead of a token string.
		if(isLoggedIn())
		{
			token = AccessToken.getCurrentAccessToken().getToken();
		}

		return token;
	}

    public boolean getLimitEventAndDataUsage() {
        return FacebookSdk.getLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance());
    }

	public boolean isLoggedIn()
	{
		// Login state is judged only by whether a current access token exists, not by its expiry.
		return (AccessToken.getCurrentAccessToken() != null);
	}

	// Query Methods
	public void loadFriendPhoto(final String a_facebookId, final int a_widthPixels, final int a_heightPixels, final long a_handle)
	{
        Bundle parameters = new Bundle();
        // Pixel sizes are sent as string parameters. For example, 200 by 100 becomes width=200 and
        // height=100 on the picture request.
        parameters.putString("width", Integer.toString(a_widthPixels));
        parameters.putString("height", Integer.toString(a_heightPixels));
        _loadFriendPhotoAuthenticated(a_facebookId, parameters, a_handle);
	}

    public void loadFriendPhoto(final String a_facebookId, final String a_type, final long a_handle)
    {
        Bundle parameters = new Bundle();
        // Only square, normal and large pass through unchanged. Any other value, including null or
        // small itself, sends type=small.
        if(PhotoSizeSquare.equals(a_type)) {
            parameters.putString("type", PhotoSizeSquare);
        } else if(PhotoSizeNormal.equals(a_type)) {
            parameters.putString("type", PhotoSizeNormal);
        } else if(PhotoSizeLarge.equals(a_type)) {
            parameters.putString("type", PhotoSizeLarge);
        } else {
            parameters.putString("type", PhotoSizeSmall);
        }
        _loadFriendPhotoAuthenticated(a_facebookId, parameters, a_handle);
    }

  	/**
  	 * Reads /{m_appId}/scores and maps each entry's user id, user name and score into a Score,
  	 * keeping the server's order. A missing field in any one entry fails the whole result with a
  	 * JSON parsing error.
  	 */
  	public void loadFriendScores(final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), null, a_handle);
		}
		else
		{
			GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + m_appId + "/scores",
				new GraphRequest.Callback()
			{
				@Override
				public void onCompleted(GraphResponse a_response)
				{
					if(null == a_response.getError())
					{
						try
						{
							// getJSONArray throws JSONException when the response has no data
							// array, and that is reported below as a parsing failure.
							final JSONArray scoreArray = a_response.getJSONObject().getJSONArray("data");

							final int arrayLength = scoreArray.length();

							final Score[] scores = new Score[arrayLength];
							for(int i = 0; i < arrayLength; ++ i)
							{
								final JSONObject scoreObject = scoreArray.getJSONObject(i);
								final JSONObject userObject = scoreObject.getJSONObject("user");

								final Score score = new Score(
									userObject.getString("id"),
									userObject.getString("name"),
									scoreObject.getInt("score"));
								scores[i] = score;
							}

							nativeLoadFriendScoresCallback(null, scores, a_handle);
						}
						catch(JSONException a_exception)
						{
							nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), null, a_handle);
						}
					}
					else
					{
						nativeLoadFriendScoresCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), null, a_handle);
					}
				}
			});
			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * First ensures user_friends is granted, then fetches the friends list page by page through
	 * processLoadFriendsResponse. That method reports the combined list once, at the end.
	 */
	public void loadFriends(final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), null, a_handle);
		}
		else
		{
			// Runs once the permission outcome is known. A non-null error goes straight to the
			// native friends callback, and no Graph request is made.
			final PermissionAction permissionAction = new PermissionAction() {
				@Override
				public void onComplete(PlatformError a_error) {
					if(a_error == null) {
						final GraphRequest request = GraphRequest.newMyFriendsRequest(
							AccessToken.getCurrentAccessToken(),
								new GraphRequest.GraphJSONArrayCallback()
								{
									@Override
									public void onCompleted(JSONArray a_friends, GraphResponse a_response)
									{
										if(null == a_response.getError())
										{
											// A fresh list is started here and shared by every
											// later page request, so all pages collect into it.
											final List<Person> friends = new ArrayList<Person>();
											processLoadFriendsResponse(a_response, friends, a_handle);
										}
										else
										{
											nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), null, a_handle);
										}
									}
								}
							);

						final Bundle parameters = new Bundle();
						// Friends are asked only for the common fields first_name, last_name, name
						// and id.
						parameters.putString(FieldsKey, MeFieldsValueCommon);
						request.setParameters(parameters);

						GraphRequest.executeBatchAsync(request);
					} else {
						nativeLoadFriendsCallback(a_error, null, a_handle);
					}
				}
			};

			// getPermissions may start a login screen, so the call is posted to the main handler
			// instead of running on the caller's thread.
			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					getPermissions(new String[]{UserFriendsPermission}, permissionAction);
				}
			});
		}
	}

	/**
	 * Fetches the user's profile, builds both Person and PersonExtended from the same JSON, and
	 * keeps the id for later score requests.
	 */
	public void loadMe(final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeLoadMeCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), null, null, a_handle);
		}
		else
		{
			final GraphRequest request = GraphRequest.newMeRequest(
				AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback()
			{
				@Override
				public void onCompleted(JSONObject a_meJSONObject, GraphResponse a_response)
				{
					if(null == a_response.getError())
					{
                        try
                        {
                            Person person = new Person(a_meJSONObject);
                            PersonExtended personExtended = new PersonExtended(a_meJSONObject);
                            // Stored so that loadScore, postScore and deleteScore use /{id}/scores
                            // instead of the default /me/scores.
                            m_myFacebookId = person.getId();
                            nativeLoadMeCallback(null, person, personExtended, a_handle);
                        }
                        catch(JSONException a_exception)
                        {
                            nativeLoadMeCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), null, null, a_handle);
                        }
					}
					else
					{
						nativeLoadMeCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), null, null, a_handle);
					}
				}
			});

			final Bundle parameters = new Bundle();
			String fields = MeFieldsValue;

			// When m_queryBirthday is true, the fields become
			// first_name,last_name,name,id,gender,token_for_business,birthday. The matching
			// user_birthday permission is requested in login.
			if (true == m_queryBirthday)
            {
                fields += "," + MeFieldsValueBirthday;
			}

			parameters.putString(FieldsKey, fields);
			request.setParameters(parameters);

			GraphRequest.executeBatchAsync(request);
		}
	}

	/**
	 * Reads the scores of m_myFacebookId, which stays "me" until loadMe succeeds.
	 */
	public void loadScore(final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), 0, a_handle);
		}
		else
		{
			GraphRequest request = GraphRequest.newGraphPathRequest(
				AccessToken.getCurrentAccessToken(),
				"/" + m_myFacebookId + "/scores",
				new GraphRequest.Callback()
			{
				@Override
				public void onCompleted(GraphResponse a_response)
				{
					if(null == a_response.getError())
					{
						try
						{
							final JSONArray scoreArray = a_response.getJSONObject().getJSONArray("data");
							// Only the first entry counts, and an empty array yields 0. For
							// example, data [] gives 0, and data [{score: 42}] gives 42.
							final long myScore = 0 < scoreArray.length() ? scoreArray.getJSONObject(0).getInt("score") : 0;
							nativeLoadScoreCallback(null, myScore, a_handle);
						}
						catch(JSONException a_exception)
						{
							nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), 0, a_handle);
						}
					}
					else
					{
						nativeLoadScoreCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), 0, a_handle);
					}
				}
			});
			GraphRequest.executeBatchAsync(request);
		}
	}

	public void logEvent(final String a_eventName, final double a_valueToSum, final String[] a_keys, final String[] a_values) {
		// Keys and values are paired by index, so a_values needs at least a_keys.length entries.
		// With no keys, the overload without parameters is used.
		if(a_keys.length > 0) {
			final Bundle parameters = new Bundle();

			for(int i = 0; i < a_keys.length; ++i) {
				parameters.putString(a_keys[i], a_values[i]);
			}

			m_appEventsLogger.logEvent(a_eventName, a_valueToSum, parameters);
		} else {
			m_appEventsLogger.logEvent(a_eventName, a_valueToSum);
		}
	}

	public void logEvent(final String a_eventName, final String[] a_keys, final String[] a_values) {
		// Same key and value pairing as the overload above, but with no value to sum.
		if(a_keys.length > 0) {
			final Bundle parameters = new Bundle();

			for(int i = 0; i < a_keys.length; ++i) {
				parameters.putString(a_keys[i], a_values[i]);
			}

			m_appEventsLogger.logEvent(a_eventName, parameters);
		} else {
			m_appEventsLogger.logEvent(a_eventName);
		}
	}

	/**
	 * The double amount becomes a BigDecimal and the code becomes a Currency. Currency.getInstance
	 * throws IllegalArgumentException for a code it does not recognize.
	 */
	public void logPurchase(final double a_amount, final String a_isoCurrencyCode, final String[] a_keys, final String[] a_values) {
		if(a_keys.length > 0) {
			final Bundle parameters = new Bundle();

			for(int i = 0; i < a_keys.length; ++i) {
				parameters.putString(a_keys[i], a_values[i]);
			}

			m_appEventsLogger.logPurchase(new BigDecimal(a_amount), Currency.getInstance(a_isoCurrencyCode), parameters);
		} else {
			m_appEventsLogger.logPurchase(new BigDecimal(a_amount), Currency.getInstance(a_isoCurrencyCode));
		}
	}

	// Action Methods
	public void login(final long a_handle)
	{
		// An existing token counts as success at once, without claiming m_handle or showing any
		// UI.
		if(true == isLoggedIn())
		{
			nativeLoginCallback(null, a_handle);
		}
		else
		{
			// m_handle.set fails while another login, share or app request holds the slot. The new
			// request is then rejected with REQUEST_IN_FLIGHT and its own handle, and the stored
			// one is left alone.
			if(!m_handle.set(a_handle))
			{
				nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), a_handle);
			}
			else
			{

				// The login UI starts from the main handler. Its outcome arrives later through the
				// LoginManager callback in setUpCallbacks, which returns the stored handle.
				ApplicationContext.getMainHandlerInstance().post(new Runnable() {
					@Override
					public void run() {

						final List<String> permissions;

						if (m_queryBirthday)
						{
							// Only user_birthday is requested explicitly, and only when birthdays
							// are queried.
							permissions = Arrays.asList(UserBirthdayPermission);
						}
						else
						{
							permissions = null;
						}

						LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), permissions);
					}
				});



			}
		}
	}

	public void logout()
	{
		// No native callback follows a logout; it is only queued on the main handler.
		ApplicationContext.getMainHandlerInstance().post(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().logOut();
			}
		});
	}

	/**
	 * Needs publish_actions first. It then posts the score to /{m_myFacebookId}/scores and reports
	 * with the caller's handle, not m_handle.
	 */
	public void postScore(final long a_score, final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), a_handle);
		}
		else
		{
			final PermissionAction permissionAction = new PermissionAction() {
				@Override
				public void onComplete(PlatformError a_error) {
					if(a_error == null) {
						try
						{
							final JSONObject parameters = new JSONObject();
							// The long score is narrowed to int before it is sent, so only values
							// within int range arrive unchanged.
							parameters.put("score", new Integer((int)a_score));
							final GraphRequest request = GraphRequest.newPostRequest(
									AccessToken.getCurrentAccessToken(),
									"/" + m_myFacebookId + "/scores",
									parameters,
									new GraphRequest.Callback()
									{
										@Override
										public void onCompleted(GraphResponse a_response)
										{
											if(null == a_response.getError())
											{
												nativeResponseCallback(null, a_handle);
											}
											else
											{
												nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest failed: " + a_response.getError().getErrorMessage()), a_handle);
											}
										}
									}
							);
							GraphRequest.executeBatchAsync(request);
						}
						catch(JSONException a_exception)
						{
							nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), a_handle);
						}
					} else {
						nativeResponseCallback(a_error, a_handle);
					}
				}
			};

			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					getPermissions(new String[]{PublishPermission}, permissionAction);
				}
			});
		}
	}

	public void sendAppRequest(final String a_message, final String a_data, final int a_filter, final long a_handle)
	{
		Bundle parameters = new Bundle();
		// AppRequestFilterNone and unknown codes leave the bundle empty, so no filter is applied.
		if(AppRequestFilterUsers == a_filter)
		{
			parameters.putString("filters", "app_users");
		}
		else if(AppRequestFilterNonUsers == a_filter)
		{
			parameters.putString("filters", "app_non_users");
		}

		sendAppRequest(parameters, a_message, a_data, a_handle);
	}

	public void sendAppRequestTo(final String a_recipientId, final String a_message, final String a_data, final long a_handle)
	{
		// A single id is wrapped in an array and ends up as the to parameter.
		sendAppRequestToMultiple(new String[] { a_recipientId }, a_message, a_data, a_handle);
	}

	public void sendAppRequestToMultiple(final String[] a_recipientIds, final String a_message, final String a_data, final long a_handle)
	{
		final Bundle parameters = new Bundle();
		// One id goes into to, and several are joined into recipients. A null or empty array adds
		// neither. For example, {"11","22","33"} gives recipients "11, 22, 33", which
		// sendAppRequest later splits on ", " back into three ids.
		if(null != a_recipientIds && 0 < a_recipientIds.length)
		{
			if(1 == a_recipientIds.length)
			{
				parameters.putString("to", a_recipientIds[0]);
			}
			else
			{
				final StringBuilder recipientsStringBuilder = new StringBuilder();
				int index = 0;
				for(String recipientId : a_recipientIds)
				{
					// The separator is written only before the second and later ids, so the result
					// has no leading or trailing comma.
					if(0 < index)
					{
						recipientsStringBuilder.append(", ");
					}
					recipientsStringBuilder.append(recipientId);
					++index;
				}
				parameters.putString("recipients", recipientsStringBuilder.toString());
			}
		}

		sendAppRequest(parameters, a_message, a_data, a_handle);
	}

	public void setLimitEventAndDataUsage(final boolean a_isLimited) {
        // Sets the limit directly. Passing true has the same effect as disable.
        FacebookSdk.setLimitEventAndDataUsage(ApplicationContext.getMainActivityInstance(), a_isLimited);
	}

	public void setShareDialogModePriorityList(final String[] a_priorityList) {
		// Replaces the whole list. Names must match ShareDialog.Mode constants exactly, since
		// Enum.valueOf throws IllegalArgumentException otherwise. The order matters, because
		// shareLinkContent uses the first mode that can show the content.
		m_shareDialogPriorityList = new ArrayList<>();

		for(String name : a_priorityList) {
			m_shareDialogPriorityList.add(ShareDialog.Mode.valueOf(name));
		}
	}

	public void shareLinkContent(final String a_title, final String a_description, final String a_quote, final String a_contentUrl, final String a_imageUrl, final int a_shareMode, final long a_handle)
	{
		// The checks run in order: login, then a quote in NoUI mode, then the m_handle slot. The
		// first two failures answer with the caller's handle without claiming the slot, and every
		// later path hands the stored handle back through m_handle.swap().
		if(!isLoggedIn()) {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), a_handle);
		} else if (a_shareMode == ShareLinkContentMode_NoUI && !a_quote.isEmpty()) {
			nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Quote text not supported for silent sharing."), a_handle);
		} else if (!m_handle.set(a_handle)) {
			nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), a_handle);
		} else {
			final PermissionAction permissionAction = new PermissionAction() {
				@Override
				public void onComplete(PlatformError a_error) {
					if (a_error == null) {
						// Content is built and the share started on the main handler, even when
						// the permission action was reached directly.
						ApplicationContext.getMainHandlerInstance().post(new Runnable() {
							@Override
							public void run() {
								final Activity mainActivity = ApplicationContext.getMainActivityInstance();
								final ShareLinkContent.Builder contentBuilder = new ShareLinkContent.Builder();

								// An empty string means the matching field is left unset on the
								// builder.
								if (!a_title.isEmpty()) {
									contentBuilder.setContentTitle(a_title);
								}

								if (!a_description.isEmpty()) {
									contentBuilder.setContentDescription(a_description);
								}

								if (!a_contentUrl.isEmpty()) {
									contentBuilder.setContentUrl(Uri.parse(a_contentUrl));
								}

								if (!a_imageUrl.isEmpty()) {
									contentBuilder.setImageUrl(Uri.parse(a_imageUrl));
								}

								if (!a_quote.isEmpty()) {
									contentBuilder.setQuote(a_quote);
								}

								final ShareLinkContent linkContent = contentBuilder.build();

								// One callback serves both the dialog and the silent ShareApi
								// path. Each outcome releases the slot through m_handle.swap().
								final FacebookCallback<Sharer.Result> completeCallback = new FacebookCallback<Sharer.Result>() {
									@Override
									public void onCancel() {
										nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.CANCELED), m_handle.swap().get());
									}

									@Override
									public void onError(FacebookException a_exception) {
										nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Sharing Failed: " + a_exception.getMessage()), m_handle.swap().get());
									}

									@Override
									public void onSuccess(Sharer.Result a_result) {
										PlatformError error = null;

										if(a_shareMode == ShareLinkContentMode_MessageDialog && a_result.getPostId() == null) {
											// Consider it a cancel if there's no Post ID from a Message Dialog.
											error = FacebookResponse.createPlatformError(FacebookResponse.CANCELED);
										}

										nativeResponseCallback(error, m_handle.swap().get());
									}
								};

                            	// ShareDialog, MessageDialog, NoUI
								switch(a_shareMode) {
									case ShareLinkContentMode_ShareDialog:
										final ShareDialog shareDialog = new ShareDialog(mainActivity);
										shareDialog.registerCallback(m_callbackManager, completeCallback);

										// The initial AUTOMATIC value is never shown by itself;
										// the dialog opens only with a mode taken from
										// m_shareDialogPriorityList.
										// setShareDialogModePriorityList must have been called
										// first. For example, with [NATIVE, WEB], if canShow is
										// false for NATIVE and true for WEB, WEB is used.
										ShareDialog.Mode mode = ShareDialog.Mode.AUTOMATIC;
										boolean validModeFound = false;

										for(ShareDialog.Mode priorityMode : m_shareDialogPriorityList) {
											if(true == shareDialog.canShow(linkContent, priorityMode)) {
												mode = priorityMode;
												validModeFound = true;
												break;
											}
										}

										if(validModeFound) {
											shareDialog.show(linkContent, mode);
										} else {
											// If no listed mode can show the content, or the list
											// is empty, the request ends with INTERNAL_ERROR and
											// no dialog appears.
											nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "No valid share modes for Share Dialog could be found."), m_handle.swap().get());
										}
										break;

									case ShareLinkContentMode_MessageDialog:
										// This mode is answered at once, and the slot is released.
										nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Messanger Sharing not supported."), m_handle.swap().get());
										break;

									case ShareLinkContentMode_NoUI:
										// The silent path posts through ShareApi, which is why
										// only this mode asks for publish_actions below.
										ShareApi.share(linkContent, completeCallback);
										break;
								}
							}
						});
					} else {
						nativeResponseCallback(a_error, m_handle.swap().get());
					}
				}
			};
			
			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					// Dialog modes skip the permission request and go straight to the action with
					// a null error.
					if(a_shareMode == ShareLinkContentMode_NoUI) {
						getPermissions(new String[]{PublishPermission}, permissionAction);
					} else {
						permissionAction.onComplete(null);
					}
				}
			});
		}
	}

	public void onActivityResult(final int a_requestCode, final int a_resultCode, final Intent a_data)
	{
		// The activity must forward its results here, or login, share and game request callbacks
		// never fire. Locking on this keeps the forwarding apart from the other synchronized
		// lifecycle methods.
		synchronized(this)
		{
			if(null != m_callbackManager)
			{
				m_callbackManager.onActivityResult(a_requestCode, a_resultCode, a_data);
			}
		}
	}

	@Override
	public synchronized void onActivityResume(final boolean a_wasStopped)
	{
		// App events are activated again only after enable has run, and only when the activity was
		// not resuming from a stop.
		if(!a_wasStopped && true == m_hasBeenEnabled) {
			AppEventsLogger.activateApp(ApplicationContext.getMainApplicationInstance(), m_appId);
		}
	}

	@Override
	public synchronized void onActivityStop()
	{
		// The logger check means onContextStop is called only after enable has created the logger.
		if(null != m_appEventsLogger) {
			AppEventsLogger.onContextStop();
		}
	}
	
    private synchronized void finishPermissionAction(final PlatformError a_error)
    {
        // The field is cleared before the action runs, so the action itself, or a later request,
        // can start a new permission request. It is reached only from the login callbacks while
        // m_permissionAction is set.
        final PermissionAction permissionAction = m_permissionAction;
        m_permissionAction = null;
        permissionAction.onComplete(a_error);
    }
	
	private synchronized void getPermissions(final String[] a_permissions, final PermissionAction a_permissionAction)
	{
		// Already-granted permissions and a missing login are settled at once, without any UI.
		// Only one permission request can be pending, and a second one is refused with
		// INTERNAL_ERROR rather than queued.
		if(hasPermissions(a_permissions)) {
			a_permissionAction.onComplete(null);
		} else if(!isLoggedIn())
		{
			a_permissionAction.onComplete(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN));
		}
		else
        {
			if(m_permissionAction != null) {
                a_permissionAction.onComplete(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "PermissionAction already asking for permission."));
			} else {
                m_permissionAction = a_permissionAction;

				// A list containing publish_actions goes through the publish login; any other list
				// goes through the read login.
				if(permissionsContainPermission(a_permissions, PublishPermission))
				{
					LoginManager.getInstance().logInWithPublishPermissions(ApplicationContext.getMainActivityInstance(), Arrays.asList(a_permissions));
				} else {
					LoginManager.getInstance().logInWithReadPermissions(ApplicationContext.getMainActivityInstance(), Arrays.asList(a_permissions));
				}
			}
        }
    }

	private boolean hasPermissions(final String[] a_permissions)
	{
		// The result is true only with a current token that grants every listed permission. An
		// empty list with a token counts as granted, and no token gives false.
		boolean hasPermissions = false;
		final AccessToken accessToken = AccessToken.getCurrentAccessToken();
		if(null != accessToken)
		{
			hasPermissions = true;
			Set<String> grantedPermissions = accessToken.getPermissions();
			for(String permission : a_permissions)
			{
				if(!grantedPermissions.contains(permission))
				{
					hasPermissions = false;
					break;
				}
			}
		}
		return hasPermissions;
    }

	private boolean permissionsContainPermission(final String[] a_permissions, final String a_needle)
	{
		boolean foundNeedle = false;
		for(String privilege : a_permissions) {
			// The match is exact and case-sensitive.
			if(privilege.equals(a_needle)) {
				foundNeedle = true;
				break;
			}
		}

		return foundNeedle;
	}
	
	/**
	 * Parses one page into a_friends, then either requests the next page with itself as the
	 * callback or reports the collected list. Every page reuses the same list and handle, so a
	 * three-page list triggers three requests and one success callback.
	 */
	private void processLoadFriendsResponse(final GraphResponse a_response, final List<Person> a_friends, final long a_handle) {
		try {
			final JSONArray friendsArray = a_response.getJSONObject().getJSONArray("data");

			for(int i = 0; i < friendsArray.length(); ++i) {
				final JSONObject friendObject = friendsArray.getJSONObject(i);
				final Person friend = new Person(friendObject);
				a_friends.add(friend);
			}
		} catch(JSONException a_exception) {
			nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), null, a_handle);
			// A parse error stops the paging, and friends gathered from earlier pages are dropped.
			return;
		}

        final GraphRequest nextPageRequest = a_response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);

        if(nextPageRequest != null) {
			nextPageRequest.setCallback(new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse a_response) {
					if(a_response.getError() != null) {
						// A failed page request also ends the paging with an error, and earlier
						// pages are discarded.
						nativeLoadFriendsCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), null, a_handle);
					} else {
						processLoadFriendsResponse(a_response, a_friends, a_handle);
					}
				}
			});
			nextPageRequest.executeAsync();
		} else {
			final Person[] friendsArrayFinal;

			// An empty friend list is reported as null, not as an empty array.
			if(a_friends.size() > 0) {
				friendsArrayFinal = new Person[a_friends.size()];
				a_friends.toArray(friendsArrayFinal);
			} else {
				friendsArrayFinal = null;
			}

			nativeLoadFriendsCallback(null, friendsArrayFinal, a_handle);
		}
	}
    
    /**
     * Returns null for a null stream. Otherwise it copies in chunks of up to 1024 bytes until read
     * returns -1; for example, 2500 bytes might arrive as reads of 1024, 1024 and 452. The stream
     * is always closed, and errors from close are ignored.
     */
    private static byte[] readAll(final InputStream a_stream) throws IOException {
        byte[] allData = null;

        if (a_stream != null) {
            try {
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                final byte[] buffer = new byte[1024];
                int bytesRead = 0;
                while (-1 != (bytesRead = a_stream.read(buffer))) {
                    out.write(buffer, 0, bytesRead);
                }
                allData = out.toByteArray();
            } finally {
                try {
                    a_stream.close();
                } catch (final Exception exception) {}
            }
        }

        return allData;
    }
    
    private static void downloadPhotoData(final String a_url, final long a_handle)
    {
        // Runs on an AsyncTask background thread, so the native photo callback is called from that
        // thread. Only HTTP 200 with data counts as success.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... args) {
                try {
                    final URL url = new URL(a_url);
                    final HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
                    final int responseCode = urlConnection.getResponseCode();
                    if (HttpURLConnection.HTTP_OK == responseCode) {
                        final byte[] allData = readAll(urlConnection.getInputStream());
                        if (allData != null) {
                            nativeLoadFriendPhotoCallback(null, allData, a_handle);
                        } else {
                            nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "Facebook: Download photo data failed -- Unable to download data"), null, a_handle);
                        }
                    } else {
                        // Any status other than 200 is reported with its code. For example, 404
                        // gives "HTTP response code: 404".
                        nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "HTTP response code: " + responseCode), null, a_handle);
                    }

                } catch (final Exception exception) {
                    // Malformed URLs and connection or read failures all end here as
                    // INTERNAL_ERROR.
                    nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR, "URL connection failed: " + exception.getMessage()), null, a_handle);
                }

                return null;
            }
        }.execute();
    }
	
	/**
	 * Shares the m_handle slot with login and link sharing. The dialog result comes back through
	 * m_callbackManager, so onActivityResult must be forwarded.
	 */
	private void sendAppRequest(final Bundle a_parameters, final String a_message, final String a_data, final long a_handle)
	{
		if(!isLoggedIn())
		{
			nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), a_handle);
		}
		else if(!m_handle.set(a_handle))
		{
			nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.REQUEST_IN_FLIGHT), a_handle);
		}
		else
		{
			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
                    final Activity mainActivity = ApplicationContext.getMainActivityInstance();
                    // Availability is checked with the share dialog for link content, and a
                    // failure releases the slot through swap.
                    if(!ShareDialog.canShow(ShareLinkContent.class)) {
                    	nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_SUPPORTED, "Facebook app needs to be installed for sharing."), m_handle.swap().get());
					} else  {
						final GameRequestDialog gameRequestDialog = new GameRequestDialog(mainActivity);
						gameRequestDialog.registerCallback(
								m_callbackManager,
								new FacebookCallback<GameRequestDialog.Result>() {
									@Override
									public void onCancel() {
										nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.CANCELED), m_handle.swap().get());
									}

									@Override
									public void onError(FacebookException exception) {
										nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "App Request Failed: " + exception.getMessage()), m_handle.swap().get());
									}

									@Override
									public void onSuccess(GameRequestDialog.Result result) {
										nativeResponseCallback(null, m_handle.swap().get());
									}
								});

						final GameRequestContent.Builder contentBuilder = new GameRequestContent.Builder()
								.setMessage(a_message)
								.setData(a_data);

						// Any filters value other than app_users maps to APP_NON_USERS. Only the
						// two public callers fill this key.
						if(a_parameters.containsKey("filters")) {
							final String filterString = a_parameters.getString("filters");
							if(true == filterString.equals("app_users")) {
								contentBuilder.setFilters(GameRequestContent.Filters.APP_USERS);
							} else {
								contentBuilder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
							}
						}

						if(a_parameters.containsKey("to")) {
							contentBuilder.setTo(a_parameters.getString("to"));
						}

						if(a_parameters.containsKey("recipients")) {
							// Reverses the join in sendAppRequestToMultiple by splitting on ", ".
							// For example, "11, 22" becomes a list holding 11 and 22.
							List<String> recipientsList = new ArrayList<>(Arrays.asList(a_parameters.getString("recipients").split(", ")));
							contentBuilder.setRecipients(recipientsList);
						}

						final GameRequestContent content = contentBuilder.build();
						gameRequestDialog.show(content);
					}
				}
			});
		}
				
	}

    private void setUpCallbacks()
    {
		// Runs only once per instance. The single LoginManager callback serves both login and
		// permission requests, choosing between them by whether m_permissionAction is set.
		if(null == m_callbackManager)
        {
			m_callbackManager = CallbackManager.Factory.create();

			final LoginManager loginManager = LoginManager.getInstance();
			loginManager.registerCallback(m_callbackManager, new FacebookCallback<LoginResult>() {
				@Override
				public void onCancel() {

                    // With no pending permission action the result belongs to login, and a cancel
                    // becomes CANCELED for the stored handle. During a permission request, a
                    // cancel means PERMISSION_DENIED.
                    if(m_permissionAction == null)
                    {
					    nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.CANCELED), m_handle.swap().get());
                    }
                    else{
                        finishPermissionAction(FacebookResponse.createPlatformError(FacebookResponse.PERMISSION_DENIED));
                    }
				}

				@Override
				public void onError(FacebookException error) {
                    if(m_permissionAction == null)
                    {
                        nativeLoginCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Failed to log in: " + error.getMessage()), m_handle.swap().get());
                    }
                    else{
                        finishPermissionAction(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "Failed to get permission: " + error.getMessage()));
                    }
				}

				@Override
				public void onSuccess(LoginResult loginResult) {
                    // A successful login for permissions does not recheck the granted set; the
                    // action receives a null error.
                    if(m_permissionAction == null)
                    {
                        nativeLoginCallback(null, m_handle.swap().get());
                    }
                    else
                    {
                        finishPermissionAction(null);
                    }
				}

			});
		}
	}

    /**
     * Needs publish_actions first. The request to /{m_myFacebookId}/scores is built as a POST with
     * no body and switched to DELETE before it runs. It reports with the caller's handle.
     */
    public void deleteScore(final long a_handle)
    {
        if(!isLoggedIn())
        {
            nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), a_handle);
        }
        else
        {
			final PermissionAction permissionAction = new PermissionAction() {
				@Override
				public void onComplete(PlatformError a_error) {
					if(a_error == null) {
						try {
							final GraphRequest request = GraphRequest.newPostRequest(
									AccessToken.getCurrentAccessToken(),
									"/" + m_myFacebookId + "/scores",
									null,
									new GraphRequest.Callback() {
										@Override
										public void onCompleted(GraphResponse a_response) {
											if (null == a_response.getError()) {
												nativeResponseCallback(null, a_handle);
											} else {
												nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), a_handle);
											}
										}
									}
							);
							request.setHttpMethod(HttpMethod.DELETE);
							GraphRequest.executeBatchAsync(request);
						} catch (Exception exception) {
							// Any exception while building or sending the request is reported as
							// PLATFORM_ERROR.
							nativeResponseCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + exception.getMessage()), a_handle);
						}
					} else {
						nativeResponseCallback(a_error, a_handle);
					}
				}
			};

			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run() {
					getPermissions(new String[]{PublishPermission}, permissionAction);
				}
			});
		}
    }

    /**
     * Shared by both loadFriendPhoto overloads. After user_friends is granted, it asks
     * /{id}/picture for JSON instead of the image, then downloads the returned data.url
     * separately.
     */
    private void _loadFriendPhotoAuthenticated(final String a_facebookId, final Bundle a_parameters, final long a_handle)
    {
        if(!isLoggedIn())
        {
            nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.NOT_LOGGED_IN), null, a_handle);
        }
        else
        {
			final PermissionAction permissionAction = new PermissionAction() {
				@Override
				public void onComplete(PlatformError a_error) {
					if(a_error == null) {
						final String pictureURLRequestPath = "/" + a_facebookId + "/picture";
						final GraphRequest request = GraphRequest.newGraphPathRequest(
								AccessToken.getCurrentAccessToken(),
								pictureURLRequestPath,
								new GraphRequest.Callback()
								{
									@Override
									public void onCompleted(GraphResponse a_response)
									{
										if(null == a_response.getError())
										{
											try
											{
												JSONObject dataJSONObject = a_response.getJSONObject().getJSONObject("data");
												if (dataJSONObject != null)
												{
													String urlString = dataJSONObject.getString("url");
													// A null or empty url is reported as INTERNAL_ERROR
													// with no message.
													if ((urlString != null) && (urlString.length() > 0))
													{
														downloadPhotoData(urlString, a_handle);
													}
													else
													{
														nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.INTERNAL_ERROR), null, a_handle);
													}
												}
											}
											catch(JSONException a_exception)
											{
												nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "JSON parsing failed: " + a_exception.getMessage()), null, a_handle);
											}
										}
										else
										{
											nativeLoadFriendPhotoCallback(FacebookResponse.createPlatformError(FacebookResponse.PLATFORM_ERROR, "GraphRequest Failed: " + a_response.getError().getErrorMessage()), null, a_handle);
										}
									}
								}
						);

						// Copies the caller's bundle, so the keys added here do not change it.
						// redirect=false makes the picture endpoint answer with JSON holding the
						// url, and an empty fields value is added when none is set.
						final Bundle parameters = new Bundle(a_parameters);
						parameters.putString("redirect", "false");
						if (parameters.getString(FieldsKey, null) == null) parameters.putString(FieldsKey, "");
						request.setParameters(parameters);
						GraphRequest.executeBatchAsync(request);
                    } else {
						nativeLoadFriendPhotoCallback(a_error, null, a_handle);
					}
				}
			};

			ApplicationContext.getMainHandlerInstance().post(new Runnable() {
				@Override
				public void run()
				{
					getPermissions(new String[]{UserFriendsPermission}, permissionAction);
				}
			});
        }
    }

    /**
     * A continuation run once a permission check ends. A null error means every requested
     * permission is held.
     */
    private interface PermissionAction {
		public void onComplete(final PlatformError error);
    }
	
	// Constants
	// Me Fields
	private static final String FieldsKey = "fields";

	private static final String MeFieldsValueCommon = "first_name,last_name,name,id";
	private static final String MeFieldsValueBirthday = "birthday";
	private static final String MeFieldsValueSecure = ",gender,token_for_business";
	/**
	 * Joins into first_name,last_name,name,id,gender,token_for_business for loadMe. Friends
	 * requests get only the common part.
	 */
	private static final String MeFieldsValue = MeFieldsValueCommon + MeFieldsValueSecure;

	private static final String UserFriendsPermission = "user_friends";
	private static final String UserBirthdayPermission = "user_birthday";
	/**
	 * When this name appears in a permission list, getPermissions uses the publish login.
	 */
	private static final String PublishPermission = "publish_actions";

	// Data
	private String m_myFacebookId = "me";
	/**
	 * Serves as the SDK app id for activation and app links, and as the Graph path for friend
	 * scores.
	 */
	private String m_appId = "";
	private CallbackManager m_callbackManager = null;
	/**
	 * Non-null only while a permission login is pending.
	 */
	private PermissionAction m_permissionAction = null;
	/**
	 * Holds the handle of the one login, share or app request in progress.
	 */
	private NativeHandle m_handle = new NativeHandle();
	private boolean m_queryBirthday = false;
	/**
	 * Null until the first call to enable.
	 */
	private AppEventsLogger m_appEventsLogger = null;
	private boolean m_hasBeenEnabled = false;
	/**
	 * Null until setShareDialogModePriorityList is called.
	 */
	private ArrayList<ShareDialog.Mode> m_shareDialogPriorityList = null;
};
