/*
 * Launches the settings screen from its launcher intent on a device with a flash, then prints the
 * screen's title, its activity class and a depth-first listing of the app's views.
 */
package com.solvero.flashalerts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app on Robolectric, its host here, as a phone's launcher does, on a device with a
 * camera flash, and prints what the screen shows. Not part of the test run: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
		shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
		Intent launch = pm.getLaunchIntentForPackage("com.solvero.flashalerts");
		Activity screen = Robolectric.buildActivity(ToggleFlashSettings.class, launch).setup().get();
		System.out.println(screen.getTitle() + " (" + launch.getComponent().getClassName() + ")");
		// Starting from the content view leaves out the window decor.
		print(screen.getWindow().getDecorView().findViewById(android.R.id.content));
	}

	private static void print(View view) {
		// Prints only views whose ids come from the app's own resources; views without an id or
		// with framework ids are skipped, but their children are still walked below.
		if (view.getId() > 0 && view.getResources().getResourcePackageName(view.getId()).equals("com.solvero.flashalerts")) {
			StringBuilder line = new StringBuilder("  " + view.getResources().getResourceEntryName(view.getId())
					+ " [" + view.getClass().getSimpleName() + "]");
			// ToggleButton is both a TextView and a Checkable, so it prints its text and its
			// checked state; other views print their content description.
			CharSequence word = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
			if (word != null && word.length() > 0)
				line.append(" \"").append(word).append('"');
			if (view instanceof Checkable)
				line.append(((Checkable) view).isChecked() ? " checked" : " unchecked");
			line.append(view.isSelected() ? ", selected" : "");
			System.out.println(line);
		}
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
