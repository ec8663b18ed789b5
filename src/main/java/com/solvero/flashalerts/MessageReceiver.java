/*
 * Starts MessageReceivedService for each SMS-received broadcast when the device has a flash and
 * message alerts are enabled, with no "from" extra, so the service uses the message timing from
 * preferences.
 */
package com.solvero.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.meltevio.prefs.ToggleFlashPrefs;

public class MessageReceiver extends BroadcastReceiver {

	private boolean hasFlash;
	public static final String SMS_RECEIVED_STRING = "android.provider.Telephony.SMS_RECEIVED";

	@Override
	public void onReceive(Context context, Intent intent) {

		// Any exception, such as one from a missing action, is printed and swallowed so the
		// receiver returns normally.
		try {
			hasFlash =context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
			if(hasFlash){
				if (ToggleFlashPrefs.getMessageEnable(context)) 
				{

					// CHECK IF MESSAGE RECEIVED
					if (intent.getAction().equals(SMS_RECEIVED_STRING))
					{

						Intent mService = new Intent(context, MessageReceivedService.class);
						context.startService(mService);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
