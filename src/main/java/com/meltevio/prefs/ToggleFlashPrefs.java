/*
 * Stores the app's alert switches and flash timings in the default shared preferences, with one
 * static setter and one static getter per key. Every setter opens its own editor, writes a single
 * key and commits it synchronously, so each call is a separate write and the boolean result of
 * commit is dropped. Getters read from the preferences on every call and fall back to a fixed
 * default when the key has never been written, so callers get a value without any set-up step.
 */
package com.meltevio.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;

public class ToggleFlashPrefs {

	/**
	 * These key strings are the names the values are saved under, so changing one leaves values
	 * already stored under the old name unread.
	 */
	public  static final String SERVICE_STARTED = "service_started";

	public  static final String SET_CALL_ENABLE = "set_call_enable";

	public  static final String SET_MESSAGE_ENABLE = "set_message_enable";

	public  static final String SET_ALARM_ENABLE = "set_alarm_enable";
	
	public  static final String SET_NOTIFICATION_ENABLE = "set_notification_enable";
	
	public static final String CALL_FLASH_INTERVAL = "call_flash_interval";
	
	public static final String CALL_FLASH_DURATION = "call_flash_duration";
	
	public static final String MSG_FLASH_INTERVAL = "msg_flash_interval";
	
	public static final String MSG_FLASH_DURATION = "msg_flash_duration";
	
	/**
	 * Every accessor goes through this, so all keys live in the same default preference file for
	 * the app's package, whichever Context is passed.
	 */
	static SharedPreferences getSharedPreferences(Context ctx) {
		return PreferenceManager.getDefaultSharedPreferences(ctx);
	}

	public static void setServiceStarted(Context ctx,  boolean serviceStarted) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putBoolean(SERVICE_STARTED, serviceStarted);

		// commit writes synchronously on the calling thread, and its success flag is not checked.
		editor.commit();
	}
	
	public static boolean getServiceStarted(Context ctx) {

		return getSharedPreferences(ctx).getBoolean(SERVICE_STARTED, false);

	}
	
	
	public static void setCallEnable(Context ctx,  boolean isCallEnable) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putBoolean(SET_CALL_ENABLE, isCallEnable);

		editor.commit();
	}
	
	public static boolean getCallEnable(Context ctx) {

		// Call and message alerts default to on, while alarm and notification alerts default to
		// off.
		return getSharedPreferences(ctx).getBoolean(SET_CALL_ENABLE, true);

	}
	
	public static void setMessageEnable(Context ctx,  boolean isMsgEnable) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putBoolean(SET_MESSAGE_ENABLE, isMsgEnable);

		editor.commit();
	}
	
	public static boolean getMessageEnable(Context ctx) {

		return getSharedPreferences(ctx).getBoolean(SET_MESSAGE_ENABLE, true);

	}
	
	public static void setAlarmEnable(Context ctx,  boolean isAlarmEnable) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putBoolean(SET_ALARM_ENABLE, isAlarmEnable);

		editor.commit();
	}
	
	public static boolean getAlarmEnable(Context ctx) {

		return getSharedPreferences(ctx).getBoolean(SET_ALARM_ENABLE, false);

	}
	
	public static void setNotificationEnable(Context ctx,  boolean isNotificationEnable) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putBoolean(SET_NOTIFICATION_ENABLE, isNotificationEnable);

		editor.commit();
	}
	
	public static boolean getNotificationEnable(Context ctx) {

		return getSharedPreferences(ctx).getBoolean(SET_NOTIFICATION_ENABLE, false);

	}


	// CALL FLASH INTERVAL
	public static void setCallFlashInterval(Context ctx,  int fInterval) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putInt(CALL_FLASH_INTERVAL, fInterval);

		editor.commit();
	}
	
	public static int getCallFlashInterval(Context ctx) {

		return getSharedPreferences(ctx).getInt(CALL_FLASH_INTERVAL, 0);

	}
	

	// CALL FLASH DURATION
	public static void setCallFlashDuration(Context ctx,  int fDuration) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putInt(CALL_FLASH_DURATION, fDuration);

		editor.commit();
	}
	
	public static int getCallFlashDuration(Context ctx) {

		return getSharedPreferences(ctx).getInt(CALL_FLASH_DURATION, 250);

	}
	
	

	// MSG FLASH INTERVAL

	public static void setMSGFlashInterval(Context ctx,  int fInterval) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putInt(MSG_FLASH_INTERVAL, fInterval);

		editor.commit();
	}
	
	public static int getMSGFlashInterval(Context ctx) {

		// MessageReceivedService uses this value as its timer period, and the default 0 makes it
		// fall back to a 150 ms period.
		return getSharedPreferences(ctx).getInt(MSG_FLASH_INTERVAL, 0);

	}
	

	// MSG FLASH DURATION
	
	public static void setMSGFlashDuration(Context ctx,  int fDuration) {

		Editor editor = getSharedPreferences(ctx).edit();

		editor.putInt(MSG_FLASH_DURATION, fDuration);

		editor.commit();
	}
	
	public static int getMSGFlashDuration(Context ctx) {

		// MessageReceivedService uses this value as the delay before its first toggle, so by
		// default an SMS starts flashing after 350 ms.
		return getSharedPreferences(ctx).getInt(MSG_FLASH_DURATION, 350);

	}
	

}
