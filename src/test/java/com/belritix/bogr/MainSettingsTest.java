/*
 * Robolectric tests of how Main follows the user's preferences: volume-key scrolling, exit
 * confirmation, wake lock, orientation lock, fast scroll, the progress dialog, new-quote marks,
 * update at start, and the remembered section. Preferences are written straight into the default
 * shared preferences before or during a test. refreshed() starts a load and waits for it to end. A
 * load counts as done once rows exist and the requested orientation is unspecified again, because
 * Main asks for portrait while a download runs.
 */
package com.belritix.bogr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

@RunWith(RobolectricTestRunner.class)
public class MainSettingsTest {

	@Rule
	public final Screen.SiteRule site = new Screen.SiteRule();

	private static void set(String key, boolean value) {
		// commit writes synchronously, so the value is in place for the next launch or key press.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean(key, value).commit();
	}

	private static Main refreshed(Main main) throws InterruptedException {
		main.findViewById(R.id.refresh).performClick();
		Screen.waitFor(() -> main.getListAdapter().getCount() > 0 && main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		return main;
	}

	private static boolean key(Main main, int code) {
		boolean down = main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		// Returns whether the down event was consumed. The up event is sent as well, so each press
		// is complete.
		return down;
	}

	/** Lays the list out in a window a few rows high. */
	private static ListView shortList(Main main) {
		// Forces a 480 by 120 layout so that only a few rows fit and the list has room to scroll.
		// The helper is called again after each key press so positions are recomputed before they
		// are read.
		ListView list = main.getListView();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 120);
		return list;
	}

	@Test
	public void volumeKeysScrollTheListWhenEnabled() throws Exception {
		Main main = refreshed(Screen.launch().get());
		int first = shortList(main).getFirstVisiblePosition();
		// With the setting off by default, volume down is not consumed and the list does not move.
		assertFalse(key(main, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(first, shortList(main).getFirstVisiblePosition());

		set("pref_general_volume_scroll", true);
		// With the setting on, volume down moves the first visible row by one. One more down
		// followed by an up returns to that same row.
		assertTrue(key(main, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(first + 1, shortList(main).getFirstVisiblePosition());
		key(main, KeyEvent.KEYCODE_VOLUME_DOWN);
		shortList(main);
		key(main, KeyEvent.KEYCODE_VOLUME_UP);
		assertEquals(first + 1, shortList(main).getFirstVisiblePosition());
	}

	@Test
	public void backAsksBeforeExitingWhenEnabled() {
		Main main = Screen.launch().get();
		// Without the setting, back finishes the activity at once.
		key(main, KeyEvent.KEYCODE_BACK);
		assertTrue(main.isFinishing());

		set("pref_general_exit_query", true);
		main = Screen.launch().get();
		key(main, KeyEvent.KEYCODE_BACK);
		assertFalse(main.isFinishing());
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.dialog_really_exit), shadowOf(question).getMessage().toString());
		// The negative button only closes the question. The positive button on a second back press
		// finishes the activity.
		question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing() || question.isShowing());

		key(main, KeyEvent.KEYCODE_BACK);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void wakeLockHeldWhileResumed() {
		set("pref_general_wakelock", true);
		ActivityController<Main> controller = Screen.launch();
		// The wake lock is held while the activity is resumed and released on pause.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void orientationLockedOnRotationWhenEnabledAndDuringDownloads() throws Exception {
		Main main = Screen.launch().get();
		main.findViewById(R.id.refresh).performClick();
		// Portrait is requested as soon as the download starts, before it ends.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, main.getRequestedOrientation());
		refreshed(main);

		ActivityController<Main> controller = Screen.launch();
		Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(landscape);
		// With the lock setting off, rotating leaves the orientation unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, controller.get().getRequestedOrientation());

		set("pref_general_lockorientation", true);
		controller.configurationChange(landscape);
		// With the lock setting on, the same rotation makes Main request portrait.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, controller.get().getRequestedOrientation());
	}

	/** The list's own setting: isFastScrollEnabled() also asks whether the list is long. */
	private static boolean fastScroll(Main main) {
		return ReflectionHelpers.getField(main.getListView(), "mFastScrollEnabled");
	}

	@Test
	public void fastScrollAndNoProgressDialog() throws Exception {
		// Fast scroll is off by default.
		assertFalse(fastScroll(Screen.launch().get()));
		set("pref_general_fast_scroll", true);
		set("pref_notify_show_progress", false);
		Main main = Screen.launch().get();
		assertTrue(fastScroll(main));
		ShadowAlertDialog.reset();
		refreshed(main);
		// With progress display off, a refresh opens no dialog and shows only the loading toast.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(main.getString(R.string.dialog_title_loading), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void newQuotesAreMarkedWhenShowNewIsOn() throws Exception {
		set("pref_update_show_new", true);
		Main main = refreshed(Screen.launch().get());
		// Appending quote 113 to quotes.txt makes it the only new row on the next refresh.
		Files.write(new File(Screen.siteDir, "quotes.txt").toPath(), "q|113|13.12.2026 08:00|Новая.\n".getBytes("UTF-8"),
				StandardOpenOption.APPEND);
		assertOnlyNewestMarked(refreshed(main), "113");
	}

	/** The first row, numbered as given, is marked new and the next is not. */
	private static void assertOnlyNewestMarked(Main main, String number) {
		Screen.rows(main);
		ListView list = main.getListView();
		// Child indexes 1 and 2 assume one header view before the quotes.
		assertEquals(number, Screen.text(list.getChildAt(1), R.id.list_row_title));
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.unread_row).getVisibility());
		assertEquals(View.INVISIBLE, list.getChildAt(2).findViewById(R.id.unread_row).getVisibility());
	}

	@Test
	public void newQuotesAreMarkedForASourceWithHexNumbers() throws Exception {
		set("pref_update_show_new", true);
		File source = new File(Main.SOURCE);
		source.getParentFile().mkdirs();
		// Writes a sources file to Main.SOURCE with one source whose pattern takes the number,
		// date and text from groups 1, 2 and 3. Here the numbers are word characters such as 1a.
		Files.write(source.toPath(), ("<sources><source number=\"3\" name=\"Hex\" title=\"Hex\" group=\"Hex\" charset=\"UTF-8\""
				+ " shownew=\"true\" defenable=\"true\" urlsource=\"http://hex.example/h/\"><regexpr type=\"Content\" posnumber=\"1\""
				+ " posdate=\"2\" postext=\"3\"><![CDATA[#(\\w+)</a> <span class=\"date\">(.*?)</span>\\s*<div class=\"text\">(.*?)</div>]]>"
				+ "</regexpr></source></sources>").getBytes());
		File quotes = new File(Screen.siteDir, "quotes.txt");
		Files.write(quotes.toPath(), "@h UTF-8\nh|1a|01.12.2026 08:00|A.\n".getBytes(), StandardOpenOption.APPEND);
		try {
			Main main = refreshed(Screen.launch().get());
			// 1a was loaded on the first refresh, so 1b, added afterwards, must be the only row
			// marked new.
			Files.write(quotes.toPath(), "h|1b|02.12.2026 08:00|B.\n".getBytes(), StandardOpenOption.APPEND);
			assertOnlyNewestMarked(refreshed(main), "1b");
		} finally {
			// Deleted in finally so the file never outlives this test.
			source.delete();
		}
	}

	@Test
	public void updateAfterStartOnlyOnTheFirstStart() throws Exception {
		set("pref_update_allow_update_after_start", true);
		ActivityController<Main> controller = Screen.launch();
		// Waits for the start-up update to end. Recreating Main must then open no new dialog,
		// which shows the update runs only on the first start.
		Screen.waitFor(() -> controller.get().getListAdapter().getCount() > 0
				&& controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		ShadowAlertDialog.reset();
		controller.recreate();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void recreatedMainKeepsSourceAndListPosition() throws Exception {
		// A small screen, so that a few rows fill the view and setSelection(3) really scrolls.
		RuntimeEnvironment.setQualifiers("w320dp-h160dp");
		ActivityController<Main> controller = Screen.launch();
		// Menu item 2 switches to the section titled Stories, as the title after recreation
		// confirms.
		shadowOf(controller.get()).clickMenuItem(2);
		Screen.waitFor(() -> controller.get().getListAdapter().getCount() > 0
				&& controller.get().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		controller.get().getListView().setSelection(3);
		shadowOf(Looper.getMainLooper()).idle();
		int first = controller.get().getListView().getFirstVisiblePosition();
		// first > 1 proves the list really scrolled, so the position kept after recreation means
		// something.
		assertTrue(first > 1);
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Bogr : Stories", Screen.text(controller.get().getWindow().getDecorView(), R.id.titleButton));
		assertEquals(first, controller.get().getListView().getFirstVisiblePosition());
	}

	@Test
	public void withoutRememberingMainOpensOnTheFirstSource() {
		// lastSelect 2 is ignored when remembering is off, and Main opens on Quotes.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("lastSelect", 2).commit();
		set("pref_update_remember_last_section", false);
		Main main = Screen.launch().get();
		assertEquals("Bogr : Quotes", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
	}
}
