/*
 * Shows a settings-style screen built entirely from the donate XML resource, with no logic of its
 * own.
 */
package com.belritix.bogr;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Lists the ways to donate. The payment services themselves are not part of the app.
 */
public class DonateActivity extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.donate);
	}
}
