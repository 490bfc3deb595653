/*
 * Checks the settings screen BogrPref and what its choices do to Main, along with the about,
 * donate, rating and comics screens. setUp launches Main into controller. openSettings clicks the
 * settings menu item and builds BogrPref from the intent that Main started for a result.
 * returnToMain hands that result back, expects Main to finish, and builds the Main it restarts.
 * Choices persist in shared preferences, the database and files, and tearDown removes the external
 * source list so it cannot reach a later test.
 */
package com.belritix.bogr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final Screen.SiteRule site = new Screen.SiteRule();
	/**
	 * Always holds the current Main; returnToMain swaps in the restarted one, so read it again
	 * after that call.
	 */
	private ActivityController<Main> controller;

	@Before
	public void setUp() throws Exception {
		controller = Screen.launch();
	}

	@After
	public void tearDown() throws Exception {
		// A leftover list at Main.SOURCE would replace the built-in sources in every later test.
		new File(Main.SOURCE).delete();
	}

	private BogrPref openSettings() {
		shadowOf(controller.get()).clickMenuItem(Main.MENU_OPT_SHOW_PREFERENCE);
		// Robolectric only records the started activity, so BogrPref is built here from that
		// intent.
		Intent intent = shadowOf(controller.get()).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(BogrPref.class, intent).setup().get();
	}

	/** Back from the settings: Main reloads itself. */
	private Main returnToMain() {
		Main old = controller.get();
		// Even a cancelled result must make Main finish and start itself again, which the next
		// line and getNextStartedActivity rely on.
		shadowOf(old).receiveResult(new Intent(old, BogrPref.class), Activity.RESULT_CANCELED, null);
		assertTrue(old.isFinishing());
		// The old activity goes through its ending lifecycle before the new one is built from the
		// intent it started.
		controller.pause().stop().destroy();
		controller = Robolectric.buildActivity(Main.class, shadowOf(old).getNextStartedActivity()).setup();
		return controller.get();
	}

	private static void click(PreferenceActivity pref, String key) {
		// performClick runs the preference's own click handling; the idle then shows any dialog or
		// toast it posted.
		pref.findPreference(key).performClick(pref.getPreferenceScreen());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static List<String> sourceMenu(Main main) {
		RoboMenu menu = new RoboMenu(main);
		// Filling a RoboMenu through onCreateOptionsMenu lets the source submenu be read without
		// opening it.
		main.onCreateOptionsMenu(menu);
		android.view.Menu sources = menu.findItem(Main.MENU_OPT_SHOW_SM).getSubMenu();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < sources.size(); i++) {
			titles.add(sources.getItem(i).getTitle().toString());
		}
		return titles;
	}

	@Test
	public void sourceCheckboxesByGroupSwitchSourcesOffInMain() {
		BogrPref pref = openSettings();
		PreferenceGroup sources = (PreferenceGroup) pref.findPreference("source_preference");
		// With no file at Main.SOURCE, the group summary names the built-in source list.
		assertEquals(pref.getString(R.string.title_pref_source_default), sources.getSummary().toString());
		assertEquals("Quotes", sources.getPreference(0).getTitle().toString());
		CheckBoxPreference quotes = (CheckBoxPreference) sources.getPreference(1);
		assertEquals("Quotes", quotes.getTitle().toString());
		// Child 0 and child 1 both carry the title Quotes; the checkbox is child 1, and it starts
		// ticked and enabled.
		assertTrue(quotes.isChecked() && quotes.isEnabled());
		assertEquals("Stories", sources.getPreference(2).getTitle().toString());
		assertFalse(sources.getPreference(4).isEnabled());

		// The key is spelled as the app defines it. Because the box starts ticked, the click
		// unticks Quotes, and after the restart the submenu lists only Stories.
		click(pref, "pref_sourse_enable_1");
		assertEquals(List.of("Stories"), sourceMenu(returnToMain()));
	}

	@Test
	public void externalSourceListReplacesTheBuiltInOne() throws Exception {
		// The file holds a single source, number 3, with lock="true"; the groups 1 to 3 of its
		// pattern match the number, date and text in QuoteSite's quote markup.
		File file = new File(Main.SOURCE);
		// The parent folder may not exist yet.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), ("<sources version=\"2\"><source number=\"3\" name=\"Ext\" title=\"Outside\""
				+ " group=\"Own\" charset=\"UTF-8\" defenable=\"true\" lock=\"true\" urlsource=\"http://stories.example/s/\">"
				+ "<regexpr type=\"Content\" posnumber=\"1\" posdate=\"2\" postext=\"3\"><![CDATA[#(\\d+)</a> <span class=\"date\">(.*?)</span>\\s*<div class=\"text\">(.*?)</div>]]></regexpr>"
				+ "</source></sources>").getBytes());
		// A new launch is needed because the Main from setUp started before the file existed; its
		// title and submenu now come from the file.
		Main main = Screen.launch().get();
		assertEquals("Bogr : Outside", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		assertEquals(List.of("Outside"), sourceMenu(main));

		BogrPref pref = openSettings();
		PreferenceGroup sources = (PreferenceGroup) pref.findPreference("source_preference");
		assertEquals(pref.getString(R.string.title_pref_source_external), sources.getSummary().toString());
		assertEquals("Ext", sources.getPreference(1).getTitle().toString());
		// The summary switches to the external list, and the source from the file, marked
		// lock="true", is expected to be disabled.
		assertFalse(sources.getPreference(1).isEnabled());
	}

	/**
	 * The click opens a list dialog; entry is the zero-based position clicked in it.
	 */
	private static void choose(BogrPref pref, String key, int entry) {
		click(pref, key);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(entry);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void languageThemeAndFontSizeShowTheirChoiceAndApplyInMain() throws Exception {
		// A refresh first, so rows exist later to measure the font size on.
		controller.get().findViewById(R.id.refresh).performClick();
		Screen.waitFor(() -> controller.get().getListAdapter().getCount() > 0);
		BogrPref pref = openSettings();
		assertEquals("Default", pref.findPreference("pref_general_language").getSummary().toString());
		assertEquals("Black", pref.findPreference("pref_general_theme").getSummary().toString());
		assertEquals("Normal", pref.findPreference("pref_general_font_size").getSummary().toString());
		choose(pref, "pref_general_language", 2);
		// The language and theme summaries add that a restart is needed; the font size summary
		// does not.
		assertEquals("Русский, needs restart", pref.findPreference("pref_general_language").getSummary().toString());
		choose(pref, "pref_general_theme", 1);
		assertEquals("Light, needs restart", pref.findPreference("pref_general_theme").getSummary().toString());
		choose(pref, "pref_general_font_size", 2);
		assertEquals("Large", pref.findPreference("pref_general_font_size").getSummary().toString());

		Main main = returnToMain();
		assertEquals("Избранное", main.getString(R.string.menu_opt_show_favorites));
		// After the restart, the favourites string comes in the chosen language and the Light
		// theme makes the list background white.
		assertEquals(Color.WHITE, ((ColorDrawable) main.findViewById(R.id.list_quotes).getBackground()).getColor());
		// Called only to lay the list out so its children exist; child 1 is the first quote row.
		Screen.rows(main);
		TextView body = main.getListView().getChildAt(1).findViewById(R.id.list_row_body);
		// Dividing the pixel size by scaledDensity gives sp, so Large means 18 sp.
		assertEquals(18f, body.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
	}

	@Test
	public void aboutAndWhatsNew() throws Exception {
		BogrPref pref = openSettings();
		click(pref, "about");
		AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Bogr 1.0", ((TextView) about.findViewById(R.id.aboutTitle)).getText().toString());
		// getUrls is non-empty only when the text holds link spans.
		assertTrue(((TextView) about.findViewById(R.id.aboutText)).getUrls().length > 0);

		click(pref, "whatisnew");
		// The changelog is fetched through QuoteSite, which serves the copy of this file, so once
		// the background download ends the dialog must show exactly its text.
		String changelog = new String(Files.readAllBytes(new File("stubs/bogrchangelog.txt").toPath()), "UTF-8");
		Screen.waitFor(() -> changelog.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));

		// Offline, whatisnew shows the no-connection toast at once instead of downloading, so no
		// wait is needed.
		shadowOf((ConnectivityManager) pref.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		click(pref, "whatisnew");
		assertEquals(pref.getString(R.string.dialog_title_noconnection_text), ShadowToast.getTextOfLatestToast());
	}

	/** Answers Yes to the question a settings item asks, and waits for the toast that ends the task. */
	private static String askAndConfirm(BogrPref pref, String key) throws Exception {
		// Clears earlier toasts so the waitFor below cannot succeed on an old one.
		ShadowToast.reset();
		click(pref, key);
		yes(ShadowAlertDialog.getLatestAlertDialog());
		Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void backupAndRestoreTheDatabase() throws Exception {
		Main main = controller.get();
		File device = new File(Environment.getDataDirectory(), "data");
		device.mkdirs();
		File link = new File(device, main.getPackageName());
		// Removed first because createSymbolicLink fails when the link already exists.
		link.delete();
		// Makes Environment.getDataDirectory()/data/<package> point at the app's real data folder,
		// so a database path built that way reaches the file the app uses.
		Files.createSymbolicLink(link.toPath(), main.getDataDir().toPath());
		BogrPref pref = openSettings();

		// Without external storage, backup and restore both end with the same no-external toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertEquals(pref.getString(R.string.dialog_export_noexternal), askAndConfirm(pref, "backup"));
		assertEquals(pref.getString(R.string.dialog_export_noexternal), askAndConfirm(pref, "restore"));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting the backup at Main.DATAFOLDER/Main.DATAFILE on external storage makes restore
		// fail; its toast appends " - " and the failure's message.
		new File(Environment.getExternalStorageDirectory() + Main.DATAFOLDER, Main.DATAFILE).delete();
		assertEquals(pref.getString(R.string.dialog_import_failed) + " - Database backup file does not exist, cannot import.",
				askAndConfirm(pref, "restore"));

		BogrDbAdapter db = new BogrDbAdapter(main).open();
		// Favourite 111 is saved, backed up, deleted, then restored, so it can only reappear
		// through the restore.
		db.insert(new BogrQuote(Main.MENU_OPT_SHOW_FAVORITES, "111", null, "kept", "11.12.2026"));
		db.close();
		assertEquals(pref.getString(R.string.dialog_export_successful), askAndConfirm(pref, "backup"));
		db = new BogrDbAdapter(main).open();
		db.deleteAll(Main.MENU_OPT_SHOW_FAVORITES);
		db.close();
		assertEquals(pref.getString(R.string.dialog_import_successful), askAndConfirm(pref, "restore"));

		main = returnToMain();
		shadowOf(main).clickMenuItem(Main.MENU_OPT_SHOW_FAVORITES);
		// The regex turns the middle "|date|" into "||", so only the number and the text are
		// compared.
		assertEquals(List.of("111||kept"), Screen.rows(main).stream().map(r -> r.replaceAll("\\|[^|]*\\|", "||")).toList());
	}

	@Test
	public void donateAndSmilerDialogs() {
		BogrPref pref = openSettings();
		click(pref, "donate");
		// The donate item starts DonateActivity, built here from that intent; its preferences are
		// found by keys taken from the string resources.
		Intent donate = shadowOf(pref).getNextStartedActivity();
		PreferenceActivity screen = Robolectric.buildActivity(DonateActivity.class, donate).setup().get();
		assertNotNull(screen.findPreference(pref.getString(R.string.pref_donate_wm_key)));
		assertNotNull(screen.findPreference(pref.getString(R.string.pref_donate_yandex_key)));

		click(pref, "smiler");
		yes(ShadowAlertDialog.getLatestAlertDialog());
		// Answering Yes to the smiler question starts an activity for the expected store link.
		assertEquals("market://details?id=ru.droidlab.bogrpro", shadowOf(pref).getNextStartedActivity().getDataString());

		Main main = controller.get();
		// The smiler button on Main opens a dialog with its own layout; Yes on it starts an
		// ACTION_VIEW activity.
		main.findViewById(R.id.smiler).performClick();
		AlertDialog smiler = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(smiler.findViewById(R.id.dialog_layout_root));
		yes(smiler);
		assertEquals(Intent.ACTION_VIEW, shadowOf(main).getNextStartedActivity().getAction());
	}

	private static void yes(AlertDialog dialog) {
		// Clicks the positive button and idles, so the work of its handler runs.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Stores the rater's launch count and a first-launch time set days days back (86400000 ms a
	 * day), clears earlier dialogs and launches Main. It returns the prompt shown on that launch,
	 * or null.
	 */
	private static AlertDialog launchAfter(long launches, int days) {
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		app.getSharedPreferences("apprater", 0).edit().putLong(SmilerPromo.RATE_LAUNCHES, launches)
				.putLong(SmilerPromo.RATE_FIRSTLAUNCH, System.currentTimeMillis() - days * 86400000L).commit();
		ShadowAlertDialog.reset();
		Screen.launch();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void ratePromptAfterHundredLaunchesAndTenDays() {
		// 98 stored launches after 11 days give no prompt, and neither do 200 launches after only
		// 9 days; 99 launches after 11 days do, so both the count and the age must be reached.
		assertNull(launchAfter(98, 11));
		assertNull(launchAfter(200, 9));
		AlertDialog prompt = launchAfter(99, 11);
		assertEquals(prompt.getContext().getString(R.string.dialog_smiler), shadowOf(prompt).getMessage().toString());

		// The negative button resets the launch count to 0; the default of -1 tells a reset apart
		// from a missing key.
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("apprater", 0)
				.getLong(SmilerPromo.RATE_LAUNCHES, -1));

		// After Yes, the same 99 launches and 11 days no longer bring a prompt, although the
		// counts were written again.
		yes(launchAfter(99, 11));
		assertNull(launchAfter(99, 11));
	}

	@Test
	public void comicsOpensWithItsLayout() {
		// Built without an intent; the title is the first child of the layout root inside the
		// content view.
		Activity comics = Robolectric.buildActivity(ComicsActivity.class).setup().get();
		TextView title = (TextView) ((android.view.ViewGroup) ((android.view.ViewGroup) comics.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		assertEquals(comics.getString(R.string.title_pref_general_data_source_allow_bash_comics), title.getText().toString());
	}
}
