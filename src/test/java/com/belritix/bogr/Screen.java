/*
 * Helpers shared by the app tests. startSite starts a QuoteSite on a fresh data folder and routes
 * the JVM's plain HTTP through it; SiteRule wraps that around each test. launch starts Main,
 * waitFor pumps the main looper so that results posted by worker threads reach the screen, and
 * rows reads the list. siteDir is static and each startSite replaces it, so it names the current
 * test's folder.
 */
package com.belritix.bogr;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import site.QuoteSite;

/** What the tests share: the stand-in site, the app's start and a reading of the screen. */
public class Screen {

	/** The stand-in site's data folder. */
	public static File siteDir;

	/** Starts the stand-in site on a copy of stubs/ (so a test may change its data) and points the proxy at it. */
	public static QuoteSite startSite() throws Exception {
		// A new folder on each call, so each test edits only its own copy.
		File dir = siteDir = Files.createTempDirectory("site").toFile();
		for (String name : new String[] { "quotes.txt", "bogrchangelog.txt" }) {
			// The paths are relative, so the tests must run with the project root as the working
			// directory.
			Files.copy(new File("stubs", name).toPath(), new File(dir, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		// Port 0 lets the system choose a free port, which useAsProxy then reads back.
		QuoteSite site = new QuoteSite(dir, 0);
		// These are JVM-wide system properties, so every later plain-HTTP request in the run goes
		// to this server until the next startSite overwrites the port.
		site.useAsProxy();
		return site;
	}

	/** The stand-in site for each test: started before it, stopped once its downloads have ended. */
	public static class SiteRule extends ExternalResource {
		private QuoteSite site;

		public QuoteSite get() {
			return site;
		}

		@Override
		protected void before() throws Exception {
			site = startSite();
		}

		@Override
		protected void after() {
			try {
				// Waits until no thread of a ParseHttpWorker class is alive, so no download still
				// needs the server, then idles the looper so their posted work is handled before
				// the stop.
				waitFor(() -> Thread.getAllStackTraces().keySet().stream()
						.noneMatch(t -> t.getClass().getName().endsWith("ParseHttpWorker")));
			} catch (InterruptedException e) {
				// after() may not throw checked exceptions, so an interruption fails the test
				// instead.
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
			site.stop();
		}
	}

	/** Launches Main as the launcher does. */
	public static ActivityController<Main> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return Robolectric.buildActivity(Main.class, intent).setup();
	}

	/** Runs the main looper until the condition holds, while worker threads go on. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep lets background threads run; idle then executes whatever they posted to
			// the main looper.
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/** Lays out the list and reads each shown row as "number|date|text". */
	public static List<String> rows(Main main) {
		ListView list = main.getListView();
		// A ListView has children only after layout, so a fixed 480 x 8000 px layout is applied; a
		// row past that height would not be read.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 8000);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// Children without a title view are left out, so index n of the result is the nth
			// quote shown.
			if (row.findViewById(R.id.list_row_title) != null) {
				rows.add(text(row, R.id.list_row_title) + "|" + text(row, R.id.list_row_pubdate) + "|"
						+ text(row, R.id.list_row_body));
			}
		}
		return rows;
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
