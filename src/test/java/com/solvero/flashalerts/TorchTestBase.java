package com.solvero.flashalerts;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * The torch as the tests see it: Robolectric's cameras share one set of parameters, so the flash
 * mode that the app sets can be read off any camera that is opened. Each test starts on a device
 * with a flash and with the app's shared static state as a new process has it.
 */
abstract class TorchTestBase {

	@Before
	public void setUpTorch() {
		// The statics of ToggleFlashSettings outlive a test, so they are cleared both before and
		// after each one.
		reset();
		setHasFlash(true);
	}

	@After
	public void tearDownTorch() {
		reset();
	}

	static void setHasFlash(boolean hasFlash) {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, hasFlash);
	}

	static String flashMode() {
		// Any opened camera reads the shared parameters, so this sees the mode the app set.
		return Camera.open().getParameters().getFlashMode();
	}

	/** Waits for the flash mode the app's timer thread sets, and returns when it was seen. */
	static long awaitFlash(String mode) throws InterruptedException {
		long end = System.currentTimeMillis() + 3000;
		// Polls every 5 ms for up to 3 s; the returned time trails the change by at most one poll.
		while (!mode.equals(flashMode())) {
			if (System.currentTimeMillis() > end)
				fail("torch never went " + mode);
			Thread.sleep(5);
		}
		return System.currentTimeMillis();
	}

	private static void reset() {
		if (ToggleFlashSettings.timer != null)
			ToggleFlashSettings.timer.cancel();
		ToggleFlashSettings.timer = null;
		ToggleFlashSettings.timerTask = null;
		ToggleFlashSettings.camera = null;
		ToggleFlashSettings.isRinging = false;
		// Writes off into the shared parameters, so each test starts with the torch off.
		Camera.open().getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
	}
}
