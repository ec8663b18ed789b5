/*
 * Blinks the camera flash a fixed number of times on a java.util.Timer when an SMS or a
 * notification arrives, then stops itself. onCreate loads timing from the message preferences,
 * onStartCommand may replace it with fixed notification timing and schedules toggleFlash, and each
 * tick either opens the camera, flips the torch and counts, or stops the service. The camera
 * handle lives in the static ToggleFlashSettings.camera, so it is shared with other classes, and
 * stopService turns the torch off, cancels the timer and releases that handle.
 */
package com.solvero.flashalerts;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.Parameters;
import android.os.IBinder;

import com.meltevio.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MessageReceivedService extends Service {

	private Intent serviceIntent;
	private Timer timer;
	private TimerTask timerTask;
	/**
	 * Counts toggles, not blinks: one on plus one off is two. It is never reset, so it carries
	 * across starts for the life of this service instance.
	 */
	private int flashCount = 0;
	boolean isFlashOn = false;
	boolean isCameraOpen = false;
	private Parameters params;
	boolean isCameraInUse = false;
	private String from = "";
	/**
	 * flashDuration is used as the timer period and flashInterval as the delay before the first
	 * tick, both in ms.
	 */
	int flashDuration;
	int flashInterval;
	private int flashRepeat = 2;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// A camera still held from an earlier run is released first, so the first tick opens a
		// fresh one.
		if (ToggleFlashSettings.camera != null) {
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}
		// The stored message interval becomes the period and the stored message duration the first
		// delay. With the defaults 0 and 350, the first toggle comes after 350 ms, then one every
		// 150 ms; four toggles make two blinks and the fifth tick stops the service.
		flashDuration = ToggleFlashPrefs.getMSGFlashInterval(getApplicationContext()); // In ms
		flashInterval = ToggleFlashPrefs.getMSGFlashDuration(getApplicationContext()); // In ms
		flashRepeat = 4;
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		serviceIntent = intent;
		// A null intent keeps the preference timing loaded in onCreate.
		if (serviceIntent != null)
		{
			from = serviceIntent.getStringExtra("from");
			// Any non-blank "from" extra, as NotificationService sends, selects a shorter pattern:
			// first tick after 150 ms, then every 150 ms, with two toggles making one blink.
			if (from!=null && from.trim().length()>0) {
				flashDuration = 0; // In ms
				flashInterval = 150; // In ms
				flashRepeat = 2;
			}
		}
		// Another start while flashing replaces the running timer, and the count goes on.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		timerTask = new TimerTask() {

			public void run() {
				toggleFlash();
			}
		};

		if (flashDuration==0) {
			// no period configured, toggle every 150 ms
			timer.schedule(timerTask, flashInterval, 150);
		}else
		{
			timer.schedule(timerTask, flashInterval, flashDuration);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean stopService(Intent service) {
		if(isFlashOn && ToggleFlashSettings.camera != null){
			params = ToggleFlashSettings.camera.getParameters();
			List<String> flashModes= params.getSupportedFlashModes();
			if (flashModes.contains(Parameters.FLASH_MODE_TORCH) || flashModes.contains(Parameters.FLASH_MODE_OFF) || flashModes.contains(Parameters.FLASH_MODE_ON)) 
			{
				params.setFlashMode(Parameters.FLASH_MODE_OFF);
				ToggleFlashSettings.camera.setParameters(params);
			}
			ToggleFlashSettings.camera.stopPreview();
			isFlashOn = false;
			isCameraOpen = false;
			ToggleFlashSettings.camera.release();
		}

		if(timer != null){
			timer.cancel(); 
			timer = null;
		}

		if(isCameraOpen){
			isCameraOpen = false;
		}

		if(isFlashOn){
			isFlashOn = false;
		}

		// Clearing the shared reference lets the next onCreate or isCameraInUse open the camera
		// anew.
		if (ToggleFlashSettings.camera != null) {
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}
		return super.stopService(service);

	}

	/**
	 * FUNCTION TO CHECK IF CAMERA IS AVAILABLE OR NOT I.E IN USE BY ANY APPLICATION
	 */
	public boolean isCameraInUse()
	{
		// Reports in use only when opening the camera or reading its parameters throws. If a
		// camera is already held, it returns false without touching it; after a successful open,
		// the handle is kept for toggleFlash.
		boolean inUse = true;

		try { 
			if (ToggleFlashSettings.camera == null && !isCameraOpen) {
				ToggleFlashSettings.camera = Camera.open();
				params = ToggleFlashSettings.camera.getParameters();
				isCameraOpen = true;
			}
			inUse = false;
		} catch (Exception e) {
		}

		return inUse;
	}


	/**
	 * FUNCTION TO TOGGLE FLASH LIGHT 
	 */

	private void toggleFlash() throws RuntimeException {
		// Runs on the timer thread, not the main thread.
		try {
			isCameraInUse = isCameraInUse();
			if (isCameraInUse) 
			{
				stopService(serviceIntent);
			}
			else 
			{
				// With flashRepeat 4, ticks one to four switch on, off, on, off, and the fifth
				// tick takes the else branch.
				if(flashCount < flashRepeat)
				{
					if(!isCameraOpen)
					{
						ToggleFlashSettings.camera = Camera.open();
						params = ToggleFlashSettings.camera.getParameters();
						isCameraOpen = true;
					}

					List<String> flashModes = params.getSupportedFlashModes();
					if (!isFlashOn) 
					{
						// The torch mode is set only when the device lists torch, off or on among
						// its flash modes. isFlashOn and the count change either way, so such a
						// device still stops after the same number of ticks.
						if ((flashModes.contains(Parameters.FLASH_MODE_TORCH)) ||
								(flashModes.contains(Parameters.FLASH_MODE_OFF)) ||
								(flashModes.contains(Parameters.FLASH_MODE_ON))) 
						{
							params.setFlashMode(Parameters.FLASH_MODE_TORCH);
							ToggleFlashSettings.camera.setParameters(params);
							ToggleFlashSettings.camera.startPreview();
						}
						isFlashOn = true; 

					} 
					else 
					{
						if ((flashModes.contains(Parameters.FLASH_MODE_TORCH)) ||
								(flashModes.contains(Parameters.FLASH_MODE_OFF)) ||
								(flashModes.contains(Parameters.FLASH_MODE_ON))) 
						{
							params.setFlashMode(Parameters.FLASH_MODE_OFF);
							ToggleFlashSettings.camera.setParameters(params);
							ToggleFlashSettings.camera.stopPreview(); 
						}
						isFlashOn = false;
					} 
					flashCount++; 
				}else
				{
					stopService(serviceIntent);
				}
			} 
		} catch (Exception e) {
			// On any failure the camera is released and reopened. If it cannot be reopened, the next
			// tick finds it in use and stops the service.
			e.printStackTrace();
			try {
				if (ToggleFlashSettings.camera != null)
					ToggleFlashSettings.camera.release();
				ToggleFlashSettings.camera = Camera.open();
			} catch (Exception reopenFailure) {
				ToggleFlashSettings.camera = null;
				isCameraOpen = false;
			}
		}
	}



}
