/*
 * Counts app launches in the private "apprater" preferences and, once both a launch threshold and
 * a day threshold are met, offers a dialog that opens the market listing. app_launched is meant to
 * run on each launch and passes its editor to showSmilerDialog, whose callbacks later write to the
 * same keys. Choosing Yes sets the flag that stops further prompts. Later or dismissing resets the
 * counters so the wait starts over.
 */
package com.belritix.bogr;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

public class SmilerPromo {
	private static final String TAG = "AppRater";

	public final static String RATE_FIRSTLAUNCH = "RATE_FIRSTLAUNCH";
	public final static String RATE_LAUNCHES = "RATE_LAUNCHES";
	public final static String RATE_ISCANCEL = "RATE_ISCANCEL";

	// Package Name
	public final static String PACKAGE_NAME = "ru.droidlab.bogrpro";

	// Days Until Prompt
	public final static int RATE_DAYS_UNTIL_PROMPT = 10;
	// Launches Until Prompt
	public final static int RATE_LAUNCHES_UNTIL_PROMPT = 100;

	public static void app_launched(Context _cntx) {
		SharedPreferences prefs = _cntx.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		// Once the flag is set, only the launch count is kept up to date and no prompt is ever
		// shown again.
		if (prefs.getBoolean(RATE_ISCANCEL, false))
		{
			// Increment launch counter
			long launch_count = prefs.getLong(RATE_LAUNCHES, 0) + 1;
			editor.putLong(RATE_LAUNCHES, launch_count);
			editor.commit();
		}else
		{

			// Increment launch counter
			long launch_count = prefs.getLong(RATE_LAUNCHES, 0) + 1;
			editor.putLong(RATE_LAUNCHES, launch_count);

			// Get date of first launch
			long date_firstLaunch = prefs.getLong(RATE_FIRSTLAUNCH, 0);
			// Zero means no start time is stored, either on a fresh install or after the dialog
			// reset it, so this launch becomes the start of the wait.
			if (date_firstLaunch == 0) {
				date_firstLaunch = System.currentTimeMillis();
				editor.putLong(RATE_FIRSTLAUNCH, date_firstLaunch);
			}

			// Wait at least n days before opening
			if (launch_count >= RATE_LAUNCHES_UNTIL_PROMPT) {
				// The wait is 10 days, or 864,000,000 ms, and both conditions must hold: launch
				// 100 on day 3 shows nothing.
				if (System.currentTimeMillis() >= date_firstLaunch
						+ (RATE_DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

					showSmilerDialog(_cntx, editor);
				}
			}

			// The dialog does not block, so this commit stores the new count and start time before
			// any button is pressed.
			editor.commit();
		}
	}

	public static void showSmilerDialog(final Context _cntx,
			final SharedPreferences.Editor editor) {
		new AlertDialog.Builder(_cntx)
				.setMessage(R.string.dialog_smiler)
				.setIcon(R.drawable.ic_launcher).setTitle("Smiler")
				.setPositiveButton(R.string.dialog_button_Yes,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Show Market
								editor.putBoolean(RATE_ISCANCEL, true);
								editor.commit();
								Intent intent = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse("market://details?id="
												+ PACKAGE_NAME));
								_cntx.startActivity(intent);
							}
						})
				.setNegativeButton(R.string.dialog_button_Later,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								// Cancel
								editor.putBoolean(RATE_ISCANCEL, false);
								// Zeroing both values restarts the wait: the next launch counts as
								// 1 and records a new start time.
								editor.putLong(RATE_LAUNCHES, 0);
								editor.putLong(RATE_FIRSTLAUNCH, 0);
								editor.commit();
							}
						})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						// Cancel
						editor.putBoolean(RATE_ISCANCEL, false);
						editor.putLong(RATE_LAUNCHES, 0);
						editor.putLong(RATE_FIRSTLAUNCH, 0);
						editor.commit();
					}
				}).show();

	}

}
