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

/**
 * Started service that blinks the camera torch on a Timer while the phone rings. It runs until
 * CallReceiver stops it, and its end turns the torch off and releases the camera, which is shared
 * through ToggleFlashSettings.camera.
 */
public class ToggleFlashService extends Service {

	private Timer timer;
	boolean isFlashOn = false;
	int flashInterval;
	int flashDuration;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		// flashInterval is the timer's initial delay and flashDuration its period: each tick
		// flips the torch, so it stays on, then off, for one duration.
		flashInterval = ToggleFlashPrefs.getCallFlashInterval(getApplicationContext()); // In ms
		flashDuration = ToggleFlashPrefs.getCallFlashDuration(getApplicationContext()); // In ms
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		timer = new Timer();
		timer.schedule(new TimerTask() {

			public void run() {
				toggleFlash();
			}
		}, flashInterval, flashDuration);

		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Cancels the blink, turns the torch off and releases the camera.
	 */
	@Override
	public synchronized void onDestroy() {
		if (timer != null) {
			timer.cancel();
			// Cleared under the same lock as toggleFlash, so a tick that runs after this returns
			// at once instead of reopening the camera.
			timer = null;
		}
		if (ToggleFlashSettings.camera != null) {
			// A failure turning the torch off is only logged, so the camera below is still
			// released and cleared.
			try {
				if (isFlashOn)
					setTorch(false);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToggleFlashSettings.camera.release();
			ToggleFlashSettings.camera = null;
		}
		super.onDestroy();
	}

	/**
	 * Runs on the Timer's thread. A tick that was already due when the service ended does nothing.
	 */
	private synchronized void toggleFlash() {
		if (timer == null)
			return;
		try {
			// Opened on the first tick, and again whenever another holder of
			// ToggleFlashSettings.camera has released and cleared it meanwhile.
			if (ToggleFlashSettings.camera == null)
				ToggleFlashSettings.camera = Camera.open();
			setTorch(!isFlashOn);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the torch mode if the camera lists torch, off or on among its flash modes.
	 */
	private void setTorch(boolean on) {
		Camera camera = ToggleFlashSettings.camera;
		Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes.contains(Parameters.FLASH_MODE_TORCH)
				|| flashModes.contains(Parameters.FLASH_MODE_OFF)
				|| flashModes.contains(Parameters.FLASH_MODE_ON)) {
			params.setFlashMode(on ? Parameters.FLASH_MODE_TORCH : Parameters.FLASH_MODE_OFF);
			camera.setParameters(params);
			if (on)
				camera.startPreview();
			else
				camera.stopPreview();
		}
		// Flipped even when no listed mode matched, so later ticks keep alternating between on and
		// off.
		isFlashOn = on;
	}
}
