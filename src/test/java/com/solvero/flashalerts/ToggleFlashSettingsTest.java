/*
 * Exercises the settings screen as the launcher opens it, with TorchTestBase supplying a device
 * with a flash and fresh shared state. Each test launches the activity, taps views with click,
 * which idles the main looper so that posted work and dialogs appear, and reads the torch through
 * flashMode or awaitFlash. The blink tests measure a timer thread, so they check time ranges
 * rather than exact values. tearDown pauses, stops and destroys any activity still open, which
 * releases its camera before the base class resets the shared state.
 */
package com.solvero.flashalerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.meltevio.prefs.ToggleFlashPrefs;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowTypeface;

@RunWith(RobolectricTestRunner.class)
public class ToggleFlashSettingsTest extends TorchTestBase {

	private ActivityController<ToggleFlashSettings> controller;
	private ToggleFlashSettings activity;

	@After
	public void tearDown() {
		// controller is null when a test never launched the screen, or closed it itself and
		// cleared the field.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/** Starts the app as the launcher does, from the manifest's MAIN/LAUNCHER entry. */
	private void launch() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.solvero.flashalerts");
		// Fails if the manifest's launcher entry points to any activity other than this screen.
		assertEquals(ToggleFlashSettings.class.getName(), launch.getComponent().getClassName());
		// setup() takes the activity through create, start and resume, so the tests see what a
		// visible screen shows.
		controller = Robolectric.buildActivity(ToggleFlashSettings.class, launch).setup();
		activity = controller.get();
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	private Dialog latestDialog() {
		// Idles first because a dialog may be shown from posted work; the latest dialog is the
		// last one shown.
		ShadowLooper.idleMainLooper();
		return ShadowDialog.getLatestDialog();
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	@Test
	public void launcherOpensTheScreenWithTheStoredSettings() {
		// Written before launch, so the screen must read the stored value when it starts.
		ToggleFlashPrefs.setCallEnable(RuntimeEnvironment.getApplication(), false);
		launch();

		assertFalse(activity.findViewById(R.id.tgCallLock).isSelected());
		// the message setting was never written: on by default
		assertTrue(activity.findViewById(R.id.tgSMSLock).isSelected());
		ShadowTypeface.FontDesc font = shadowOf(((TextView) activity.findViewById(R.id.tvCallAlert))
				.getTypeface()).getFontDescription();
		// The label's recorded font family must match the bold font path in Utility.
		assertEquals(Utility.COPRGTB_BOLD_FONT_PATH, font.getFamilyName());
		// Opening the screen opens the shared camera.
		assertNotNull(ToggleFlashSettings.camera);
	}

	@Test
	public void togglesAndSetSettingsSaveTheCallAndMessageSettings() {
		launch();
		ToggleButton call = (ToggleButton) activity.findViewById(R.id.tgCallLock);
		ToggleButton sms = (ToggleButton) activity.findViewById(R.id.tgSMSLock);

		// both are on by default, so one tap turns each off
		click(R.id.tgCallLock);
		assertFalse(ToggleFlashPrefs.getCallEnable(activity));
		assertFalse(call.isSelected());
		click(R.id.tgSMSLock);
		assertFalse(ToggleFlashPrefs.getMessageEnable(activity));

		// setSettings stores the value and also sets the button's checked and selected state, as
		// the assertions below show.
		activity.setSettings(call, true);
		activity.setSettings(sms, true);
		assertTrue(ToggleFlashPrefs.getCallEnable(activity));
		assertTrue(ToggleFlashPrefs.getMessageEnable(activity));
		assertTrue(call.isChecked() && call.isSelected() && sms.isChecked());
	}

	@Test
	public void notificationToggleAsksThenOpensAccessibilitySettings() {
		launch();
		ToggleButton notif = (ToggleButton) activity.findViewById(R.id.tgNotLock);

		click(R.id.tgNotLock);
		Dialog prompt = latestDialog();
		assertTrue(prompt.isShowing());
		assertEquals(activity.getString(R.string.noti_title), text(prompt, R.id.tvDialogTitle));
		// No dismisses the prompt and leaves the toggle unchecked.
		prompt.findViewById(R.id.btnNo).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(prompt.isShowing() || notif.isChecked());

		click(R.id.tgNotLock);
		latestDialog().findViewById(R.id.btnYes).performClick();
		ShadowLooper.idleMainLooper();
		// Yes opens the system accessibility settings for a result, with request code 100.
		ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.intent.getAction());
		assertEquals(100, settings.requestCode);

		// on return the setting follows isNotiEnabled, whatever was stored meanwhile
		ToggleFlashPrefs.setNotificationEnable(activity, true);
		// Even a cancelled result triggers the re-check; no accessibility service is enabled here,
		// so the toggle and the setting both end up off despite the stored true.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
		assertFalse(notif.isChecked());
		assertFalse(ToggleFlashPrefs.getNotificationEnable(activity));
	}

	@Test
	public void powerButtonTurnsTheTorchOnThenOff() {
		launch();
		click(R.id.btnFlashOnOff);
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());
		assertTrue(activity.findViewById(R.id.btnFlashOnOff).isSelected());
		click(R.id.btnFlashOnOff);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
	}

	@Test
	public void withoutAFlashTheNoticeClosesTheScreen() {
		// Without the flash feature, the power button shows a notice instead of lighting the
		// torch, and the notice's Yes finishes the activity.
		setHasFlash(false);
		launch();
		click(R.id.btnFlashOnOff);
		Dialog notice = latestDialog();
		assertTrue(notice.isShowing());
		notice.findViewById(R.id.btnYes).performClick();
		assertTrue(activity.isFinishing());
	}

	/** Taps the test button, times one flip of the blink, then taps again to stop it. */
	private long blinkPeriod(int button) throws InterruptedException {
		click(button);
		assertTrue(activity.findViewById(button).isSelected());
		// The time from torch on to torch off is one flip; the third wait shows that the blink
		// repeats before the second tap stops it.
		long on = awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		long off = awaitFlash(Camera.Parameters.FLASH_MODE_OFF);
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		click(button);
		assertFalse(activity.findViewById(button).isSelected());
		assertNull(ToggleFlashSettings.timer);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
		return off - on;
	}

	@Test
	public void callTestBlinksEvery300ms() throws InterruptedException {
		launch();
		long period = blinkPeriod(R.id.btnTestCallBlink);
		// The bounds allow for timer-thread scheduling and the 5 ms polling around a flip of about
		// 300 ms.
		assertTrue("period " + period, period >= 250 && period < 480);
	}

	@Test
	public void messageTestBlinksEvery500ms() throws InterruptedException {
		launch();
		long period = blinkPeriod(R.id.btnTestMsgBlink);
		// Only a lower bound is checked: this blink must be slower than the call blink.
		assertTrue("period " + period, period >= 450);
	}

	@Test
	public void shareAndRateNameTheStoreEntry() {
		launch();
		click(R.id.ivShare);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		// The shared text ends with the store listing for the app's package; rating opens the
		// market: link to the same listing.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.solvero.flashalerts"));
		click(R.id.ivRate);
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.solvero.flashalerts", rate.getDataString());
	}

	private Dialog pressBack() {
		// A full press is sent, down then up, because an Activity handles back by default when the
		// key is released.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return latestDialog();
	}

	@Test
	public void backAsksToExitAndYesReleasesTheCamera() {
		launch();
		click(R.id.btnFlashOnOff);
		Dialog exit = pressBack();
		assertEquals("Exit", text(exit, R.id.tvDialogTitle));
		exit.findViewById(R.id.btnNo).performClick();
		// No keeps the screen open and the torch on.
		assertFalse(activity.isFinishing());
		assertEquals(Camera.Parameters.FLASH_MODE_TORCH, flashMode());

		// Kept now because Yes nulls the shared field.
		Camera camera = ToggleFlashSettings.camera;
		pressBack().findViewById(R.id.btnYes).performClick();
		assertTrue(activity.isFinishing());
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ToggleFlashSettings.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
	}

	@Test
	public void leavingTheScreenFreesTheCameraUntilItResumesTheBlink() throws InterruptedException {
		launch();
		click(R.id.btnTestCallBlink);
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
		Camera camera = ToggleFlashSettings.camera;
		// Pausing must cancel the blink and release the camera; resuming must restart it, which
		// shows as off and then on again.
		controller.pause();
		assertNull(ToggleFlashSettings.timer);
		assertTrue(shadowOf(camera).isReleased());
		controller.resume();
		awaitFlash(Camera.Parameters.FLASH_MODE_OFF);
		awaitFlash(Camera.Parameters.FLASH_MODE_TORCH);
	}

	@Test
	public void closingTheScreenReleasesTheCamera() {
		launch();
		click(R.id.btnFlashOnOff);
		Camera camera = ToggleFlashSettings.camera;
		// Runs the whole close here and clears controller so that tearDown does not repeat it.
		controller.pause().stop().destroy();
		controller = null;
		assertTrue(shadowOf(camera).isReleased());
		assertNull(ToggleFlashSettings.camera);
		assertEquals(Camera.Parameters.FLASH_MODE_OFF, flashMode());
	}
}
