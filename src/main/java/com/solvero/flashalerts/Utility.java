/*
 * Sets a typeface loaded from the app's assets on a view, running the change on the UI thread. The
 * context is cast to Activity, so it has to be one. Views that are not TextViews, such as
 * ImageViews, are left as they are.
 */
package com.solvero.flashalerts;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Utility {
	/**
	 * Path relative to the assets folder, as createFromAsset expects.
	 */
	public static final String COPRGTB_BOLD_FONT_PATH = "fonts/COPRGTB.TTF";

	public static void setFont(final Context context, final View v,
			final String fontPath) {
		// Run the UI operations on the main thread
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {

				// The typeface is loaded again from the asset on every call.
				Typeface tf = Typeface.createFromAsset(context.getAssets(),
						fontPath);
				if (v instanceof TextView) {
					TextView text = (TextView) v;
					text.setTypeface(tf);
					text.postInvalidate();
				} else if (v instanceof EditText) {
					EditText text = (EditText) v;
					text.setTypeface(tf);
					text.postInvalidate();
				} else if (v instanceof Button) {
					Button text = (Button) v;
					text.setTypeface(tf);
					text.postInvalidate();
				}
			}
		});

	}
}
