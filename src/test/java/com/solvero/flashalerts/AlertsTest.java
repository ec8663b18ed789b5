/*
 * Drives the app's alerts the way the system delivers them and reads the torch through
 * TorchTestBase. Broadcasts reach the receivers in the manifest, which leave service start and
 * stop requests in ShadowApplication's queues. Robolectric only records those requests, so
 * runStarted builds and starts each requested service by hand, and destroy() runs its cleanup.
 * Timer threads flip the torch on their own schedule, so the checks poll the flash mode instead of
 * assuming exact timing.
 */
package com.solvero.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.telephony.TelephonyManager;
import android.view.accessibility.AccessibilityEvent;

import com.meltevio.prefs.ToggleFlashPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

/** The alerts as the system delivers them: broadcasts to the manifest's receivers, and events. */
@RunWith(RobolectricTestRunner.class)
public class AlertsTest extends TorchTestBase {

	private final Application app = RuntimeEnvironment.getApplication();
	private final ShadowApplication shadowApp = shadowOf(app);

	private void phoneState(String state) {
		app.sendBroadcast(new Intent(CallReceiver.PHONE_STATE_STRING)
				.putExtra(TelephonyManager.EXTRA_STATE, state));
		// Broadcasts are delivered on the main looper, which Robolectric leaves paused; idling it
		// runs the receivers before this returns, so their requests are already queued.
		ShadowLooper.idleMainLooper();
	}

	/** Runs the service that the app asked for, as the phone would. */
	private <T extends android.app.Service> ServiceController<T> runStarted(Class<T> service) {
		// Takes the oldest queued start request off the queue, so the next call sees the one after
		// it, or null.
		Intent started = shadowApp.getNextStartedService();
		assertEquals(service.getName(), started.getComponent().getClassName());
		// Runs onCreate and then onStartCommand with the requested intent; start id 1 marks a
		// first start.
		return Robolectric.buildService(service, started).create().startCommand(0, 1);
	}

	private void endCall(String state) throws InterruptedException {
		ServiceController<ToggleFlashService> flash = runStarted(ToggleFlashService.class);
		// Torch on, off and on again: three flips show that the timer repeats rather than firing
		// once.
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		awaitFlash(Camera.Parameters.FLASH_MODE_OFF);
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		// Kept now because destroying the service nulls the shared field.
		Camera camera = ToggleFlashSettings.camera;

		phoneState(state);
		assertEquals(ToggleFlashService.class.getName(),
				shadowApp.getNextStoppedService().getComponent().getClassName());
		// Robolectric only records the stop, so destroy() runs onDestroy here: it cancels the
		// timer, turns the torch off if the last flip left it on, and releases the camera.
		flash.destroy();
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ToggleFlashSettings.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
	}

	@Test
	public void ringingBlinksUntilTheCallIsAnsweredOrEnds() throws InterruptedException {
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		// A repeated ringing broadcast during the same ring; the check after the first call shows
		// it queued no second start.
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		endCall(TelephonyManager.EXTRA_STATE_OFFHOOK);
		assertNull("a repeated ring starts nothing more", shadowApp.getNextStartedService());

		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		endCall(TelephonyManager.EXTRA_STATE_IDLE);
	}

	@Test
	public void ringingStartsNothingWithCallAlertsOffOrNoFlash() {
		// One empty-queue check covers both cases, because a start from either would still be
		// queued.
		ToggleFlashPrefs.setCallEnable(app, false);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		ToggleFlashPrefs.setCallEnable(app, true);
		setHasFlash(false);
		phoneState(TelephonyManager.EXTRA_STATE_RINGING);
		assertNull(shadowApp.getNextStartedService());
	}

	@Test
	public void phoneStateCancelsTheTestBlink() throws InterruptedException {
		final int[] ticks = new int[1];
		ToggleFlashSettings.timer = new Timer();
		// With a 100 ms delay and a 50 ms period, a running timer would tick near 100, 150, 200
		// and 250 ms within the 300 ms sleep; a count of 0 shows that the idle broadcast cancelled
		// it first.
		ToggleFlashSettings.timer.schedule(new TimerTask() {
			public void run() {
				ticks[0]++;
			}
		}, 100, 50);
		phoneState(TelephonyManager.EXTRA_STATE_IDLE);
		Thread.sleep(300);
		assertEquals(0, ticks[0]);
	}

	/** Counts the times the torch goes on until the service stops itself. */
	private int blinksUntilStopped(ServiceController<MessageReceivedService> service)
			throws InterruptedException {
		int blinks = 0;
		// Counting starts from the current mode, so a torch that is already on is not counted;
		// only changes into torch count.
		String last = flashMode();
		long end = System.currentTimeMillis() + 5000;
		Intent stopped;
		// Polls every 5 ms for at most 5 s; if no stop request comes, stopped stays null and the
		// assertion below fails on it.
		while ((stopped = shadowApp.getNextStoppedService()) == null && System.currentTimeMillis() < end) {
			String mode = flashMode();
			if (!mode.equals(last) && mode.equals(Camera.Parameters.FLASH_MODE_TORCH))
				blinks++;
			last = mode;
			Thread.sleep(5);
		}
		assertEquals(MessageReceivedService.class.getName(), stopped.getComponent().getClassName());
		// Checked before destroy(), so the service itself must free the camera and turn the torch
		// off before it asks to be stopped.
		assertNull(ToggleFlashSettings.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		service.destroy();
		return blinks;
	}

	@Test
	public void smsBlinksTwiceWhenMessageAlertsAreOn() throws InterruptedException {
		ToggleFlashPrefs.setMessageEnable(app, false);
		app.sendBroadcast(new Intent(MessageReceiver.SMS_RECEIVED_STRING));
		ShadowLooper.idleMainLooper();
		assertNull(shadowApp.getNextStartedService());

		ToggleFlashPrefs.setMessageEnable(app, true);
		app.sendBroadcast(new Intent(MessageReceiver.SMS_RECEIVED_STRING));
		ShadowLooper.idleMainLooper();
		assertEquals(2, blinksUntilStopped(runStarted(MessageReceivedService.class)));
	}

	@Test
	public void smsAlertEndsCleanlyAfterASecondSmsAndALostCamera() throws InterruptedException {
		app.sendBroadcast(new Intent(MessageReceiver.SMS_RECEIVED_STRING));
		ShadowLooper.idleMainLooper();
		ServiceController<MessageReceivedService> service = runStarted(MessageReceivedService.class);
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		// A second SMS reaching the running service, delivered as another start command with start
		// id 2.
		service.startCommand(0, 2);
		// the settings screen goes meanwhile, and releases the shared camera
		ToggleFlashSettings.camera.release();
		ToggleFlashSettings.camera = null;
		blinksUntilStopped(service);
		// Waits past the end of the alert; a later stop request would mean that a timer from the
		// second start kept running.
		Thread.sleep(500);
		assertNull("no timer is left running", shadowApp.getNextStoppedService());
	}

	@Test
	public void watchedNotificationBlinksOnce() throws InterruptedException {
		NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
		service.onServiceConnected();
		AccessibilityServiceInfo info = ReflectionHelpers.getField(service, "mInfo");
		assertEquals(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED, info.eventTypes);
		assertTrue(Arrays.asList(info.packageNames).contains("com.whatsapp"));

		service.onAccessibilityEvent(AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED));
		assertNull(shadowApp.getNextStartedService());
		AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_NOTIFICATION_STATE_CHANGED);
		event.setPackageName("com.whatsapp");
		service.onAccessibilityEvent(event);
		// Peeking leaves the request queued, so runStarted still receives it.
		assertEquals("notification", shadowApp.peekNextStartedService().getStringExtra("from"));
		assertEquals(1, blinksUntilStopped(runStarted(MessageReceivedService.class)));
	}
}
