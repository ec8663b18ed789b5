package com.solvero.flashalerts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.robolectric.RuntimeEnvironment;

/**
 * The torch as the tests see it: Robolectric's cameras share one set of parameters, so the flash
 * mode that the app sets can be read off any camera that is opened.
 */
final class Torch {

	static void setHasFlash(boolean hasFlash) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
	}

	static String mode() {
		return Camera.open().getParameters().getFlashMode();
	}

	/** Waits for the flash mode the app's timer thread sets, and returns when it was seen. */
	static long await(String mode) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		while (!mode.equals(mode())) {
			if (System.currentTimeMillis() > end)
				fail("torch never went " + mode);
			Thread.sleep(5);
		}
		return System.currentTimeMillis();
	}

	/** The static state that the app's classes share, as a new process has it. */
	static void reset() {
		if (ToggleFlashSettings.timer != null)
			ToggleFlashSettings.timer.cancel();
		ToggleFlashSettings.timer = null;
		ToggleFlashSettings.timerTask = null;
		ToggleFlashSettings.camera = null;
		ToggleFlashSettings.isOffHook = false;
		Camera.Parameters params = Camera.open().getParameters();
		params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}
}
