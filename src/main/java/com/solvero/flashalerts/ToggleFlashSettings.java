/*
 * Runs a flash-alert settings screen: its toggles save call, message and notification choices to
 * ToggleFlashPrefs, and its buttons drive the camera flash. A steady torch comes from startFlash
 * and stopFlash, which share the static camera and the isFlashOn flag. A blink test comes from
 * startTimer, whose background TimerTask calls toggleFlash once per duration milliseconds. onPause
 * cancels the timer and releases the camera, and onResume opens the camera again and restores the
 * torch or the blink. exitAppDialog serves both the back-key exit and the notification opt-in,
 * which leads to the system accessibility settings.
 */
package com.solvero.flashalerts;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.meltevio.prefs.ToggleFlashPrefs;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ToggleFlashSettings extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	private ImageView btnFlashOnOff, btnTestCall, btnTestMsg,ivShare;
	private ImageView ivRate;
	/**
	 * Shared camera, null whenever released. startFlash and stopFlash open it on demand; onPause,
	 * onDestroy and the exit dialog release it.
	 */
	public static Camera camera;
	/**
	 * Flipped by startFlash and stopFlash. onPause sets it back to true after turning the torch
	 * off, so that onResume can read it and relight the torch.
	 */
	private boolean isFlashOn = false;
	private boolean hasFlash;
	/**
	 * Period in milliseconds read by startTimer: 1000 after the power button, 300 after the call
	 * test, 500 after the message test.
	 */
	private float duration = 1000;
	/**
	 * Static, together with timerTask, so a running task can compare itself with timerTask and
	 * find out whether it is still the current blink.
	 */
	public static Timer timer;
	public static TimerTask timerTask;
	private InterstitialAd interstitial;

	/**
	 * onActivityResult copies this value into the notification toggle and its stored setting.
	 */
	private boolean isNotiEnabled = false;
	private ToggleButton tglNotif, tglInCall, tglMsg;
	private TextView tvCall, tvSms, tvNotification, tvTitle;

	/**
	 * static variable
	 **/
	public static boolean isRinging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_design);

		// Without a flash, the power and test buttons show the no-flash dialog instead of touching
		// the camera.
		hasFlash = getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA_FLASH);

		 
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivShare.setOnClickListener(this);
		
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		final String tmDevice = "" + tm.getDeviceId();
		

					android.util.Log.i("SlideImage","Device ID " + tmDevice);
			
		
		
		 
		ivRate = (ImageView) findViewById(R.id.ivRate);
		ivRate.setOnClickListener(this);

		// Boolean Toggle Button

		tglInCall = (ToggleButton) findViewById(R.id.tgCallLock);
		tglMsg = (ToggleButton) findViewById(R.id.tgSMSLock);
		tglNotif = (ToggleButton) findViewById(R.id.tgNotLock);
		tvCall = (TextView) findViewById(R.id.tvCallAlert);
		tvSms = (TextView) findViewById(R.id.tvSmsAlert);
		tvNotification = (TextView) findViewById(R.id.tvNotification);

		btnTestCall = (ImageView) findViewById(R.id.btnTestCallBlink);
		btnTestMsg = (ImageView) findViewById(R.id.btnTestMsgBlink);

		btnTestCall.setOnClickListener(this);
		btnTestMsg.setOnClickListener(this);

		// The toggles start from the stored settings, before their listener is set.
		tglInCall.setChecked(ToggleFlashPrefs.getCallEnable(this));
		tglMsg.setChecked(ToggleFlashPrefs.getMessageEnable(this));

		// Attaching the listeners after the setChecked calls keeps the initial state from running
		// onCheckedChanged, which would write the same values back and request an interstitial.
		tglInCall.setOnCheckedChangeListener(this);
		tglMsg.setOnCheckedChangeListener(this);
		tglNotif.setOnCheckedChangeListener(this);

		// The selected state mirrors the checked state; onCheckedChanged keeps the two in step
		// after this.
		tglInCall.setSelected(ToggleFlashPrefs.getCallEnable(this));

		tglMsg.setSelected(ToggleFlashPrefs.getMessageEnable(this));

		Utility.setFont(ToggleFlashSettings.this, tvCall,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, tvSms,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, tvNotification,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, tvTitle,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, ivRate,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, ivShare,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, btnTestCall,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, btnTestMsg,
				Utility.COPRGTB_BOLD_FONT_PATH);
		
		
		// Setting interstitial ad
		
		
		// Creating the interstitial.
        interstitial = new InterstitialAd(ToggleFlashSettings.this);
        // Once loaded, the ad is shown at once by onAdLoaded below. onCheckedChanged requests a
        // new one on every toggle change, so each change can bring another ad.
        interstitial.setAdUnitId(getString(R.string.admob_inter));

        // Creating ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Set Ad Listener to use the callbacks below
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (interstitial != null && interstitial.isLoaded()) {
                    // onResume relights a torch that was on at pause only while temp is 0.
                    temp = 0;
					interstitial.show();
                    }
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        });

		// Load Ads
		loadAd();
	} 

	/**
	 * Cancels any running blink before scheduling a new one. Each tick flips the torch, so one
	 * on/off cycle takes two periods: with duration 300 the light is on for 300 ms and then off
	 * for 300 ms. The first tick runs at once, with no delay.
	 */
	public void startTimer() {

		if (timer != null && timerTask != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}

		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				// Runs on the Timer's background thread, not the UI thread. A tick that was already
				// due when its blink was cancelled does nothing.
				synchronized (ToggleFlashSettings.this) {
					if (timerTask == this)
						toggleFlash();
				}
			}
		};

		timer.schedule(timerTask, 0, (int) duration);
	}

	/**
	 * Its only button dismisses the dialog and also finishes the activity.
	 */
	public void showNoFlashDialog() {

		final Dialog dialog = new Dialog(ToggleFlashSettings.this);
		// requestWindowFeature has to come before setContentView.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.feature_support_screen);
		dialog.show();
		dialog.findViewById(R.id.btnYes).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						ToggleFlashSettings.this.finish();
					}
				});

	}

	@Override
	public void onClick(View v) {
		
		
		
		// Each branch tests the view id on its own; the ids differ, so only one branch runs per
		// click.
		if(v.getId() == R.id.ivShare)
		{
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_TEXT, "Get Alert with Flash Alert app at: https://play.google.com/store/apps/details?id="+getPackageName());
			shareIntent.setType("text/plain");
			
			startActivity(shareIntent);
		}

		if (v.getId() == R.id.ivRate) {
			Intent intent = new Intent(Intent.ACTION_VIEW);

			intent.setData(Uri.parse("market://details?id=" + getPackageName()));
			startActivity(intent);
		}

		// Steady torch rather than a blink. Any blink is cancelled first, then the torch is
		// switched to the opposite of isFlashOn.
		if (v.getId() == R.id.btnFlashOnOff) {
			duration = 1000;

			btnTestMsg.setSelected(false);
			btnTestCall.setSelected(false);

			if (!hasFlash) {
				showNoFlashDialog();
			} else {
				if (timer != null && timerTask != null) {
					timer.cancel();
					timer = null;
					timerTask.cancel();
					timerTask = null;
				}

				if (!isFlashOn) {
					btnFlashOnOff.setSelected(true);
					startFlash();
				} else {
					btnFlashOnOff.setSelected(false);
					stopFlash();
				}

			}

		}

		// A tap while this test is selected, or while the torch is lit, stops everything.
		// Otherwise the torch is first turned off so that the first tick, at delay 0, lights it.
		if (v.getId() == R.id.btnTestCallBlink) {
			btnFlashOnOff.setSelected(false);

			duration = 300;

			if (!hasFlash) {
				showNoFlashDialog();
			} else {
				btnTestMsg.setSelected(false);
				if (btnTestCall.isSelected() || isFlashOn) {
					btnTestCall.setSelected(false);

					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
				} else {

					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					// stopFlash leaves isFlashOn false, so toggleFlash starts each blink with the
					// torch on.
					stopFlash();

					btnTestCall.setSelected(true);
					startTimer();
				}
			}
		}
		// Same flow as the call test, with a 500 ms period.
		if (v.getId() == R.id.btnTestMsgBlink) {

			duration = 500;
			btnFlashOnOff.setSelected(false);
			if (!hasFlash) {
				showNoFlashDialog();
			} else {
				btnTestCall.setSelected(false);
				if (btnTestMsg.isSelected() || isFlashOn) {
					btnTestMsg.setSelected(false);

					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();
				} else {

					if (timer != null && timerTask != null) {
						timer.cancel();
						timer = null;
						timerTask = null;
					}
					stopFlash();

					btnTestMsg.setSelected(true);
					startTimer();
				}
			}
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
		// Every toggle change requests a new interstitial, and onAdLoaded shows it when it
		// arrives.
		interstitial.loadAd(new AdRequest.Builder().build());

		switch (buttonView.getId()) {
		case R.id.tgCallLock:
			tglInCall.setSelected(isChecked);
			ToggleFlashPrefs.setCallEnable(this, isChecked);
			break;

		case R.id.tgSMSLock:
			tglMsg.setSelected(isChecked);
			ToggleFlashPrefs.setMessageEnable(this, isChecked);
			break;

		case R.id.tgNotLock:

			// Checking this toggle only opens the opt-in dialog and does not save anything yet.
			// The setting is saved as false when the toggle is unchecked, and later by
			// onActivityResult.
			if (isChecked) {
				exitAppDialog("notification");
				// Enable flash alert in notification
			} else {
				// Disable flash alert in notification

				tglNotif.setChecked(false);
				ToggleFlashPrefs.setNotificationEnable(this, isChecked);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Sets a toggle and its stored setting together. If the checked state changes, setChecked also
	 * runs onCheckedChanged, which saves the same value again.
	 */
	public void setSettings(View view, boolean isChecked) {
		switch (view.getId()) {
		case R.id.tgCallLock:
			tglInCall.setChecked(isChecked);
			ToggleFlashPrefs.setCallEnable(this, isChecked);
			break;

		case R.id.tgSMSLock:
			tglMsg.setChecked(isChecked);
			ToggleFlashPrefs.setMessageEnable(this, isChecked);
			break;

		default:
			break;
		}
	}

	/**
	 * Called from the timer thread inside the synchronized block in startTimer's task. It reads
	 * isFlashOn to pick the direction.
	 */
	public void toggleFlash() {
		if (!isFlashOn)
			startFlash();
		else
			stopFlash();
	}

	/**
	 * isFlashOn is set before any camera work, so even after a failure the next toggleFlash calls
	 * stopFlash. When the camera fails, it is released and set to null, so the next call opens it
	 * again.
	 */
	public synchronized void startFlash() {
		try {

			isFlashOn = true;
			if (camera != null) {
				Camera.Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					// Torch mode is set only when the supported flash modes include torch, off or
					// on.
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_OFF)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(par);
						camera.startPreview();
					}
				}
			} else {
				camera = Camera.open();
				Camera.Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_OFF)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
						camera.setParameters(par);
						camera.startPreview();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * Mirror of startFlash, with FLASH_MODE_OFF and stopPreview. It also opens the camera when
	 * none is held, so calling it after a release takes the camera again.
	 */
	public synchronized void stopFlash() {
		try {

			isFlashOn = false;
			if (camera != null) {
				Camera.Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_OFF)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(par);
						camera.stopPreview();
					}
				}
			} else {
				camera = Camera.open();
				Camera.Parameters par = camera.getParameters();
				if (par != null) {
					List<String> flashModes = par.getSupportedFlashModes();
					if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_OFF)
							|| flashModes
									.contains(Camera.Parameters.FLASH_MODE_ON)) {
						par.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
						camera.setParameters(par);
						camera.stopPreview();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (camera != null) {
				camera.release();
				camera = null;
			}
		}
	}

	/**
	 * A type of "exit", in any letter case, keeps the layout's texts; on Yes it stops the timer,
	 * turns the torch off, releases the camera and finishes. Any other type shows the notification
	 * texts; on Yes it opens the accessibility settings.
	 */
	public void exitAppDialog(final String dialogType) {
		final Dialog dialog = new Dialog(ToggleFlashSettings.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		dialog.setContentView(R.layout.exit_screen);

		TextView tvDialogText = (TextView) dialog
				.findViewById(R.id.tvDialogText);
		TextView tvDialogTitle = (TextView) dialog
				.findViewById(R.id.tvDialogTitle);

		Button btnYes = (Button) dialog.findViewById(R.id.btnYes);
		Button btnNo = (Button) dialog.findViewById(R.id.btnNo);

		Utility.setFont(ToggleFlashSettings.this, tvDialogText,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, tvDialogTitle,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, btnNo,
				Utility.COPRGTB_BOLD_FONT_PATH);
		Utility.setFont(ToggleFlashSettings.this, btnYes,
				Utility.COPRGTB_BOLD_FONT_PATH);

		if (!dialogType.equalsIgnoreCase("exit")) {
			tvDialogTitle.setText(R.string.noti_title);
			tvDialogText.setText(R.string.noti_text);
			btnYes.setText(R.string.yes);
			btnNo.setText(R.string.no);
		}

		// For the notification dialog, every way of closing it unchecks tglNotif, including Yes.
		// Unchecking runs onCheckedChanged, which saves false until onActivityResult applies its
		// value.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (!dialogType.equalsIgnoreCase("exit"))
					tglNotif.setChecked(false);

			}
		});

		dialog.findViewById(R.id.btnYes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (dialogType.equalsIgnoreCase("exit")) {
							// The cleanup runs only while a camera is held. The timer is cancelled
							// but not set to null.
							if (camera != null) {
								if (timer != null)
									timer.cancel();

								if (isFlashOn)
									stopFlash();

								camera.release();
								camera = null;
							}

							dialog.dismiss();
							ToggleFlashSettings.this.finish();
						} else {
							dialog.dismiss();
							setNotFeature();
						}
					}
				});

		dialog.findViewById(R.id.btnNo).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						dialog.dismiss();
						if (!dialogType.equalsIgnoreCase("exit"))
							tglNotif.setChecked(false);
					}
				});

		dialog.show();
	}

	/**
	 * The back key asks before leaving, with the exit dialog.
	 */
	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the activity finishes only from the dialog's Yes
		// button.
		exitAppDialog("exit");
	}

	 
	@Override
	protected void onResume() {
		
		
		
		 
		// The power button is looked up here rather than in onCreate. onResume runs before any
		// click, so onClick's setSelected calls on it find it already set.
		btnFlashOnOff = (ImageView) findViewById(R.id.btnFlashOnOff);
		btnFlashOnOff.setImageResource(R.drawable.power_off_selector);
		btnFlashOnOff.setOnClickListener(this);

		try {
			// Relights a torch that onPause turned off; startFlash opens the camera itself.
			if (temp == 0 && isFlashOn) {
				startFlash();
			}
			// Otherwise the camera is held for as long as the screen is visible. If opening it
			// throws, the error is printed and camera stays null.
			if (camera == null)
				camera = Camera.open();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Restarts the blink test that onPause stopped.
		if (btnTestCall.isSelected() || btnTestMsg.isSelected())
			startTimer();
		super.onResume();
	}

	/**
	 * Stops the blink and frees the camera while the screen is away. onResume opens it again and
	 * restores the torch or the blink.
	 */
	@Override
	protected synchronized void onPause() {
		// The timer is cancelled first, so no tick flips the torch while the camera is being
		// released.
		if (timer != null) {
			timer.cancel();
			timer = null;
			timerTask = null;
		}
		// The torch goes off before the release, as in onDestroy, but isFlashOn keeps saying on so
		// that onResume relights it.
		if (camera != null && isFlashOn) {
			stopFlash();
			isFlashOn = true;
		}
		if (camera != null) {
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Same cleanup as the exit dialog. Exceptions are caught, so super.onDestroy still runs.
		try {
			if (camera != null) {
				if (timer != null)
					timer.cancel();
				if (isFlashOn)
					stopFlash();
				camera.release();
				camera = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	/**
	 * Opens the system accessibility settings with request code 100. setResult sets this
	 * activity's own result for whatever started it.
	 */
	public void setNotFeature() {
		Intent intent = new Intent(
				Settings.ACTION_ACCESSIBILITY_SETTINGS);
		setResult(RESULT_OK);
		startActivityForResult(intent, 100);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		// Ignores requestCode and resultCode. It applies isNotiEnabled to the toggle and the
		// stored setting whenever any started activity returns.
		tglNotif.setChecked(isNotiEnabled);
		ToggleFlashPrefs.setNotificationEnable(ToggleFlashSettings.this,
				isNotiEnabled);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Read by onResume and set to 0 when an interstitial is shown.
	 */
	int temp=0; 
	public void loadAd() {
		// The banner from the layout gets a fresh request; onCreate calls this once.
		AdView ad = (AdView) findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		ad.loadAd(request);

	}
}
