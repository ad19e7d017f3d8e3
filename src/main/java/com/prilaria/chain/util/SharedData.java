/*
 * Keeps small app settings and identifiers in one private SharedPreferences file named by
 * PREFERENCES_KEY, through static getter and setter pairs that each open the file from the passed
 * Context. Every setter writes with commit(), so the value is on disk before the call returns.
 * When a key was never written, the getters fall back to a fixed default. The class holds no state
 * of its own, so any component with a Context sees the same values, and clear() wipes every key at
 * once.
 */
package com.prilaria.chain.util;

import android.annotation.SuppressLint;
import android.content.Context;

public class SharedData {

	/**
	 * File name passed to getSharedPreferences by every method here; changing it would leave
	 * values stored earlier in the old file unread.
	 */
	public static final String PREFERENCES_KEY = "SharedData";
	/**
	 * Key names inside that file; renaming one hides any value stored earlier under it, and its
	 * getter then returns the default.
	 */
	public static final String PREFERENCES_KEY_STARTED = "started";
	public static final String PREFERENCES_KEY_UUID = "uuid";
	public static final String PREFERENCES_KEY_PUSH = "push";
	public static final String PREFERENCES_KEY_MESSAGE = "message";
	public static final String PREFERENCES_KEY_SOUND = "sound";
	public static final String PREFERENCES_KEY_PUSH_KEY = "push_key";
	public static final String PREFERENCES_KEY_LINK = "link";
	public static final String PREFERENCES_KEY_EVENT_TYPE = "event_type";
	public static final String PREFERENCES_KEY_EVENT_ID = "event_id";
	public static final String PREFERENCES_KEY_CLICK_COUNT = "click_count";
	public static final String PREFERENCES_KEY_UA = "ua";
	public static final String PREFERENCES_KEY_RID = "registrationId";
	public static final String PREFERENCES_KEY_USER_ID = "user_id";
	public static final String PREFERENCES_KEY_IS_LOGIN = "login";
	public static final String PREFERENCES_KEY_TRACKING_ID = "tracking_id";
	public static final String PREFERENCES_KEY_MODEL_CHANGE_PIN = "model_change_pin";

	/**
	 * commit() writes synchronously on the calling thread and returns a success flag, which these
	 * setters discard.
	 */
	public static void setStarted(Context context, int value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putInt(PREFERENCES_KEY_STARTED, value).commit();
	}

	/**
	 * Reads 0 when nothing has been stored yet, so callers can't tell an unset value from an
	 * explicit 0.
	 */
	public static int getStarted(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getInt(PREFERENCES_KEY_STARTED, 0);
	}
	
	
	
	public static void setUUID(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_UUID, value).commit();
	}

	public static String getUUID(Context context)	{
		// An empty string comes back when no UUID was stored, and every string getter here uses
		// that same empty default.
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_UUID, "");
	}
	
	
	
	public static void setPush(Context context, boolean value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean(PREFERENCES_KEY_PUSH, value).commit();
	}

	/**
	 * Defaults to true, as do getMessage and getSound, so these settings read true until false is
	 * stored.
	 */
	public static boolean getPush(Context context)	{

		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(PREFERENCES_KEY_PUSH, true);
	}
	
	
	
	public static void setMessage(Context context, boolean value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean(PREFERENCES_KEY_MESSAGE, value).commit();
	}

	public static boolean getMessage(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(PREFERENCES_KEY_MESSAGE, true);
	}
	
	
	public static void setSound(Context context, boolean value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean(PREFERENCES_KEY_SOUND, value).commit();
	}

	public static boolean getSound(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(PREFERENCES_KEY_SOUND, true);
	}
	
	
	
	public static void setPushKey(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_PUSH_KEY, value).commit();
	}

	public static String getPushKey(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_PUSH_KEY, "");
	}
	
	
	public static void setEventType(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_EVENT_TYPE, value).commit();
	}

	public static  String getEventType(Context context) 	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_EVENT_TYPE, "");
	}
	
	
	public static void setEventId(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_EVENT_ID, value).commit();
	}

	public static  String getEventId(Context context) 	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_EVENT_ID, "");
	}
	
	
	public static void setClickCount(Context context, int value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putInt(PREFERENCES_KEY_CLICK_COUNT, value).commit();
	}

	/**
	 * Starts at 0; this class only stores and reads the counter, so the caller must do any
	 * increment with a get followed by a set.
	 */
	public static int getClickCount(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getInt(PREFERENCES_KEY_CLICK_COUNT, 0);
	}
	
	/**
	 * Removes every key in the file, including the UUID, login flag and push settings, and returns
	 * whether the commit succeeded.
	 */
	public static boolean clear(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().clear().commit();
	}
	
	
	/**
	 * Unlike the other getters, this one never reads the stored value: on each call it fetches a
	 * fresh user agent from DeployUtil and writes it under the ua key before returning it.
	 */
	@SuppressLint("NewApi")
	public static String getUA(Context context) {

		String ua = DeployUtil.getUserAgent(context);

		setUA(context, ua);
		
		return ua;
	}

	public static void setUA(Context context, String ua) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_UA, ua).commit();
	}


	public static void setRegistrationId(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_RID, value).commit();
	}

	public static String getRegistrationId(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_RID, "");
	}


	public static void setUserId(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_USER_ID, value).commit();
	}

	public static String getUserId(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_USER_ID, "");
	}
	
	/**
	 * Stores under the model_change_pin key, and getUserPin reads back from that same key.
	 */
	public static void setUserPin(Context context, String value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_MODEL_CHANGE_PIN, value).commit();
	}

	public static String getUserPin(Context context)	{
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getString(PREFERENCES_KEY_MODEL_CHANGE_PIN, "");
	}
	
	public static void setLogin(Context context, boolean value) {
		context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).edit().putBoolean(PREFERENCES_KEY_IS_LOGIN, value).commit();
	}

	/**
	 * Defaults to false, so a fresh install or a cleared file reads false here.
	 */
	public static boolean getLogin(Context context)  {
		return context.getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE).getBoolean(PREFERENCES_KEY_IS_LOGIN, false);
	}
	
	/**
	 * Tracking id getter and setter use the same file and empty-string default as the other string
	 * values.
	 */
	public static String getTrackingId( Context context ){
	    return context.getSharedPreferences(PREFERENCES_KEY,
	            Context.MODE_PRIVATE).getString(PREFERENCES_KEY_TRACKING_ID, "");
	}
	
	public static void setTrackingId(Context context, String trackingId){
	    context.getSharedPreferences(PREFERENCES_KEY,
	            Context.MODE_PRIVATE).edit().putString(PREFERENCES_KEY_TRACKING_ID, trackingId).commit();
	   
	}

}
