/*
 * Stores one integer on/off switch in private shared preferences and uses it to decide whether to
 * start or stop HeadsetMonitoringService. It also reads the wired headset plug state from a
 * broadcast intent, and reads the class column of each row in the provider's app list. Callers
 * should save the switch with setMainSettingsState before calling start or stop, because both
 * methods read it back.
 */
package com.pridetor.headsetlauncher;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;

import com.pridetor.provider.PlugHeadsetProvider;

import java.util.ArrayList;

public class Utils {

	public static String SERVICE_KILLED_ACTION = "com.pridetor.action.SERVICE_KILLED";
		
	public static final String []  HEADSET_ACTIONS = new String [] {
		Intent.ACTION_HEADSET_PLUG };
	
	public static String EDIT_SETTING_PKG_NAME = "com.pridetor.headsetlauncher";
	public static String EDIT_SETTING_CLASS_NAME = "com.pridetor.headsetlauncher.AllAppsList";
	
	private static String PREFERENCE_FILE_NAME = "plugheadset_preference";
	private static String SETTING_SWITCH_ON_OFF = "setting_switch_on_off";
	
	public static void setMainSettingsState(Context c, int index) {
		SharedPreferences prefs = 
				c.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(SETTING_SWITCH_ON_OFF, index);
		// commit writes synchronously before returning, so a start or stop call made right after
		// reads the new value.
		editor.commit();
	}
	
	public static int getMainSettingsState(Context c, int defaultVal) {
		SharedPreferences prefs = 
				c.getSharedPreferences(PREFERENCE_FILE_NAME, Context.MODE_PRIVATE);
		int index = prefs.getInt(SETTING_SWITCH_ON_OFF, defaultVal);
		return index;
	}
	
	public static void startHeadsetMonitoringService(Context context) {
		// If nothing has been saved yet, the default of 0 counts as off, so the service is not
		// started.
		int state = getMainSettingsState(context, 0);
		// 0 means the main setting is switched off
		if (state != 0) {
			Intent serviceIntent = new Intent();
			serviceIntent.setClass(context, HeadsetMonitoringService.class);
			context.startService(serviceIntent);
		}
		
	}
	
	public static void stopHeadsetMonitoringService(Context context) {
				
		// Any value other than 1 stops the service, so the unset default of 0 also stops it.
		int state = getMainSettingsState(context, 0);
		// 1 means the main setting is switched on
		if (state != 1) {
			Intent serviceIntent = new Intent();
			// The stop request goes through startService with the stop_service extra set to true,
			// not through stopService.
			serviceIntent.putExtra("stop_service", true);
			serviceIntent.setClass(context, HeadsetMonitoringService.class);			
			context.startService(serviceIntent);
		}
	}

	public static void getSelectedAppData(Context context) {
		ContentResolver cr = context.getContentResolver();
		final String [] projection = new String [] { PlugHeadsetProvider.AppList.CLASS};
		Cursor cursor = cr.query(PlugHeadsetProvider.AppList.CONTENT_URI, projection, null, null, null);
		
		if (cursor != null) {
			ArrayList<String> appInfoList = new ArrayList<String>();
			// moveToNext starts from before the first row, so this loop reads every row, and an
			// empty cursor adds nothing.
			while(cursor.moveToNext()) {
				String className = cursor.getString(0);
				appInfoList.add(className);
			}
			cursor.close();
		}
	}

	public static boolean getWiredHeadsetState(Intent intent) {
		boolean result = false;
		if (intent != null) {
			final String action = intent.getAction();

			if ( (action != null) && action.equals(HEADSET_ACTIONS[0])) {
				// For ACTION_HEADSET_PLUG, a state of 1 means plugged in. A missing extra defaults
				// to 0, which gives false. A null intent or any other action also gives false.
				final int state = intent.getIntExtra("state", 0);
				if (state == 1) {
					result = true;
				}
				else {
					result = false;
				}
			}
		}
		return result;
	}

	public static boolean getBtHeadsetState(Intent intent) {
		return false;
	}


}
