/*
 * Reacts to phone-state broadcasts by starting the flashing service when an incoming call rings
 * and stopping it when the call is answered or ends. The shared ringing flag in
 * ToggleFlashSettings keeps repeated ringing broadcasts from starting the service again. Answering
 * and going idle both reset the flag, so the next call can start the service.
 */
package com.solvero.flashalerts;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.meltevio.prefs.ToggleFlashPrefs;

public class CallReceiver extends BroadcastReceiver{

	public static final String 	PHONE_STATE_STRING = "android.intent.action.PHONE_STATE";

	private boolean hasFlash;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

		Log.i("ToggleFlash", "BR RECEIVE");

		Log.i("ToggleFlash", "getCallEnabled  "+ToggleFlashPrefs.getCallEnable(context));
		hasFlash =context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);

		// Any timer kept in ToggleFlashSettings is cancelled on every phone-state change, before
		// the flash check, even on devices without a flash.
		if (ToggleFlashSettings.timer!=null) {
			ToggleFlashSettings.timer.cancel();
		}


		if (hasFlash)
		{

			// CHECK IF PHONE IS RINGING
			if (ToggleFlashPrefs.getCallEnable(context) && state.equals(TelephonyManager.EXTRA_STATE_RINGING) && !ToggleFlashSettings.isRinging)
			{

				Log.i("ToggleFlash", "CallReceiver Phone is ringing");
				ToggleFlashSettings.isRinging = true;
				context.startService(new Intent(context, ToggleFlashService.class));
			}
			// CALL RECEIVED 
			else if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				// Exceptions here are only printed, so the ringing flag below is still reset.
				try {
					context.stopService(new Intent(context, ToggleFlashService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToggleFlashSettings.isRinging = false; 

				Log.i("ToggleFlash", "CallReceiver CallReceived ");
			}
			// ANY STATE Ex call dropped or rejected
			else if(state.equals(TelephonyManager.EXTRA_STATE_IDLE))
			{
				try {
					context.stopService(new Intent(context, ToggleFlashService.class));
				} catch (Exception e) {
					e.printStackTrace();
				}
				ToggleFlashSettings.isRinging = false; 

				Log.i("ToggleFlash", "CallReceiver Call Dropped or rejected ");
			}
		}

	}

	public void startFlash()
	{
		Log.i("ToggleFlash", "CALL RECEIVE");
	}
	


}
