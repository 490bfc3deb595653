/*
 * Runs the app once as a user would and prints its screen. It starts QuoteSite directly rather
 * than through SiteRule, taps refresh, waits for the first rows, then prints the title and each
 * row with tabs between number, date and text.
 */
package com.belritix.bogr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import site.QuoteSite;

/**
 * Starts the stand-in site and the app as its users start it, taps the refresh button and prints
 * the screen. Run by the README's start command, not by the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		QuoteSite site = Screen.startSite();
		Main main = Screen.launch().get();
		main.findViewById(R.id.refresh).performClick();
		Screen.waitFor(() -> main.getListAdapter() != null && main.getListAdapter().getCount() > 0);
		System.out.println(Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		for (String row : Screen.rows(main)) {
			System.out.println(row.replace('|', '\t'));
		}
		// Stopped by hand, because no rule manages this server.
		site.stop();
	}
}
