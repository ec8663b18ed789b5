/*
 * Accessibility service that turns notification events from a fixed list of apps into a short
 * flash pattern. onServiceConnected limits delivery to notification-state events from three
 * packages. Each delivered event starts MessageReceivedService with a "from" extra, which selects
 * the 150 ms two-toggle pattern.
 */
package com.solvero.flashalerts;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

public class NotificationService extends AccessibilityService
{
	private boolean hasFlash;

	public void onAccessibilityEvent(AccessibilityEvent accEvent)
	{
		if(accEvent.getEventType() == AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED )
		{
			Log.i("ToggleFlash", "Notification Service ==>>Notification State Changed");
			try {
				hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
				if(hasFlash)
				{
					// The package name is only logged; every event that passes the filter starts
					// the service.
					String sourcePackageName = (String)accEvent.getPackageName();
					Log.i("FlashDebug", "From package name  " + sourcePackageName);

					{

						Intent notIntent = new Intent(getApplicationContext(),MessageReceivedService.class);
						notIntent.putExtra("from", "notification");
						getApplicationContext().startService(notIntent);		
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	public void onInterrupt()
	{
	}

	@Override
	protected void onServiceConnected()
	{
		AccessibilityServiceInfo info=new AccessibilityServiceInfo();
		// Only events from these packages reach onAccessibilityEvent.
		info.packageNames = new String[]{"com.whatsapp","com.facebook.katana","com.google.android.gsf"};
		info.eventTypes=AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED;
		// Events of this type are delivered at most once per 200 ms window.
		info.notificationTimeout=200;
		info.feedbackType=AccessibilityServiceInfo.FEEDBACK_ALL_MASK;
		setServiceInfo(info);
	}

}
