package com.lorsatix.newcllay.gcm;

import android.content.Context;
import android.content.Intent;

/**
 * Helper class used to broadcast GCM messages to the UI.
 */
public final class CommonUtilities {

	/**
	 * Tag used on log messages.
	 */
	public static final String TAG = "GCM";

	/**
	 * Intent used to display a message in the screen.
	 */
	public static final String DISPLAY_MESSAGE_ACTION = "com.google.android.gcm.app.DISPLAY_MESSAGE";

	/**
	 * Intent extra with regid id used to display a regid message in the
	 * screen.
	 */
	public static final String REG_ID = "regid";

	/**
	 * Intent extra with detail data id used to display a messagedeid message
	 * in the screen.
	 */
	public static final String EXTRA_MESSAGE_ID = "messagedeid";

	/**
	 * Intent extra data used to display a message in the screen.
	 */
	public static final String EXTRA_MESSAGE = "message";

	/**
	 * Intent extra with an error message.
	 */
	public static final String EXTRA_ERROR_MESSAGE = "errormessage";

	/**
	 * Intent extra with messagecount used to display a message in the screen.
	 */
	public static final String EXTRA_MESSAGE_COUNT = "messagecount";
	
	/**
	 * Intent extra with exeapp used to display a message in the screen.
	 */
	public static final String EXTRA_EXE_APP = "exeapp";

	/**
	 * Intent extra with exepopup used to display a message in the screen.
	 */
	public static final String EXTRA_EXE_POPUP = "exepopup";

	/**
	 * Intent extra naming which kind of message is broadcast.
	 */
	public static final String EXTRA_MESSAGE_CATEGORY = "extramessagecategory";

	/**
	 * Intent extra with the message title.
	 */
	public static final String EXTRA_MESSAGE_TITLE = "messagetitle";
	
	/**
	 * Intent extra with the message alarm.
	 */
	public static final String EXTRA_MESSAGE_ALARM = "messagealarm";
	
	/**
	 * Intent extra with the notification request code.
	 */
	public static final String EXTRA_NOTI_REQUESTCODE = "notiRequestCode";
	
	/**
	 * Intent extra with restaurant detail foodlist url used to display a
	 * message in the screen.
	 */
	public static final String EXTRA_FOODLIST_URL = "foodlisturl";
	
	/**
	 * GCM server URL.
	 */
	 public static final String SERVER_URL = "";

	/**
	 * Google API project id registered to use GCM.
	 */
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * Notifies UI to display a message.
	 */
	public static void displayMessage(Context context, String message) {
		// Every helper sends this same action and also sets EXTRA_MESSAGE_CATEGORY to the key of
		// the extra it filled, so a receiver can read the category first and then fetch that one
		// extra.
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE, message);
		// The category value is the extra key itself, here "message". Renaming a key constant
		// therefore changes what receivers compare against too.
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE_CATEGORY, CommonUtilities.EXTRA_MESSAGE);
		context.sendBroadcast(intent);
	}

	/**
	 * Notifies UI to display a detail page message.
	 */
	public static void pushDetailPage(Context context, String id) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE_ID, id);
		// The category is "messagedeid", which tells the receiver that the payload is an id for a
		// detail page rather than text.
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE_CATEGORY, CommonUtilities.EXTRA_MESSAGE_ID);
		context.sendBroadcast(intent);
	}

	/**
	 * Notifies UI to display a error message.
	 */
	public static void displayErrorMessage(Context context, String message) {
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		// The error text goes under its own key, so a receiver that only reads EXTRA_MESSAGE finds
		// nothing for this broadcast.
		intent.putExtra(CommonUtilities.EXTRA_ERROR_MESSAGE, message);
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE_CATEGORY, CommonUtilities.EXTRA_ERROR_MESSAGE);
		context.sendBroadcast(intent);

	}

	/**
	 * Notifies UI to display registration id.
	 */
	public static void displayRegistrationId(Context context, String registrationId) {
		// Broadcasts the id under REG_ID with category "regid".
		Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
		intent.putExtra(CommonUtilities.REG_ID, registrationId);
		intent.setPackage(context.getPackageName());
		intent.putExtra(CommonUtilities.EXTRA_MESSAGE_CATEGORY, CommonUtilities.REG_ID);
		context.sendBroadcast(intent);

	}

}
