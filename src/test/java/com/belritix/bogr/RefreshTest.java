/*
 * Checks how Main fills its list from QuoteSite. Each test launches Main through Screen.launch and
 * starts a download with the refresh button, the reload menu item or a pull on the list. It then
 * runs the main looper with Screen.waitFor until rows, a toast or a dialog appear, and reads the
 * rows with Screen.rows. The default preference "lastSelect" picks the source shown at launch, and
 * quotes kept in the database survive a relaunch within one test. QuoteSite rereads quotes.txt on
 * every request, so a test can change the next download by editing the copy in Screen.siteDir.
 */
package com.belritix.bogr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RefreshTest {

	/**
	 * The rule gives each test a fresh copy of the site's data files, so edits to quotes.txt never
	 * reach the next test.
	 */
	@Rule
	public final Screen.SiteRule site = new Screen.SiteRule();

	/**
	 * commit() writes at once, so the very next Screen.launch already reads the chosen source; the
	 * first test shows that 2 opens the Stories source.
	 */
	private static void chooseLastTime(int source) {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastSelect", source).commit();
	}

	/**
	 * The adapter is null until the first load sets it, so it is tested before getCount.
	 */
	private static void waitForRows(Main main) throws InterruptedException {
		Screen.waitFor(() -> main.getListAdapter() != null && main.getListAdapter().getCount() > 0);
	}

	@Test
	public void startOpensFirstSourceThenTheLastChosenWithStoredQuotes() throws Exception {
		Main main = Screen.launch().get();
		assertEquals("Bogr : Quotes", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		assertTrue(Screen.rows(main).isEmpty());
		main.findViewById(R.id.refresh).performClick();
		waitForRows(main);

		// With the server stopped, the rows after the relaunch can only come from the database.
		site.get().stop();
		main = Screen.launch().get();
		// Five matches QuoteSite.PAGE_SIZE, the size of the first page the refresh fetched.
		assertEquals(5, Screen.rows(main).size());

		chooseLastTime(2);
		main = Screen.launch().get();
		assertEquals("Bogr : Stories", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		// Stories starts empty, so the stored quotes belong only to the source they were fetched
		// for.
		assertTrue(Screen.rows(main).isEmpty());
	}

	@Test
	public void refreshButtonReadsGzipWindows1251PageWithStarsAndFooter() throws Exception {
		Main main = Screen.launch().get();
		// Favourite number 111 is stored before the download, so the downloaded quote 111 shows a
		// lit star while 112 does not.
		new BogrDbAdapter(main).open().insert(new BogrQuote(Main.MENU_OPT_SHOW_FAVORITES, "111", null, "x", ""));
		main.findViewById(R.id.refresh).performClick();
		waitForRows(main);

		List<String> rows = Screen.rows(main);
		assertEquals(5, rows.size());
		// Newest first, because QuoteSite lists later lines of quotes.txt first; the non-Latin
		// text must come through the gzip and charset decoding intact.
		assertEquals("112|12.12.2026 20:05|Если долго смотреть на лог, лог начинает смотреть на тебя.", rows.get(0));
		assertEquals("111|11.12.2026 19:15|Работает — не трогай.", rows.get(1));
		View list = main.getListView();
		assertEquals(android.R.drawable.star_off, star(list, 0));
		assertEquals(android.R.drawable.star_on, star(list, 1));
		assertEquals(View.VISIBLE, ((View) list.findViewById(R.id.readmoreTitle).getParent()).getVisibility());
	}

	private static int star(View list, int row) {
		// Child 0 of the list is not a quote row (Screen.rows skips it too), so quote row n is
		// child n + 1. These children exist only because Screen.rows has already laid the list
		// out.
		ImageView star = (ImageView) ((android.widget.ListView) list).getChildAt(row + 1).findViewById(R.id.list_row_imgstar);
		// getCreatedFromResId gives the resource the drawable was inflated from, which is compared
		// with the platform star drawables.
		return shadowOf(star.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void menuRefreshAndPullToRefreshReadPlainUtf8Page() throws Exception {
		chooseLastTime(2);
		Main main = Screen.launch().get();
		shadowOf(main).clickMenuItem(Main.MENU_OPT_RELOAD);
		waitForRows(main);
		assertEquals("207|13.12.2026 11:00|A story about the coffee machine's strike.", Screen.rows(main).get(0));

		// QuoteSite rereads the file on each request and puts later lines first, so the appended
		// quote 208 becomes the newest on page 1.
		Files.write(new File(Screen.siteDir, "quotes.txt").toPath(), "s|208|14.12.2026 12:00|A story pulled in.\n".getBytes(),
				StandardOpenOption.APPEND);
		pull(main.findViewById(R.id.list_quotes));
		// The pull starts a download off the main thread, so the test waits instead of checking at
		// once.
		Screen.waitFor(() -> Screen.rows(main).get(0).startsWith("208|"));
	}

	/** A finger drags the list down and lets go. */
	private static void pull(View view) {
		// All events share t as their down time; the event times grow with y, so the gesture lasts
		// 700 ms.
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		// Twenty moves in 30 px steps drag from y 10 to y 600, a 590 px pull; the lift at y 600
		// ends it.
		for (int y = 30; y <= 600; y += 30) {
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 700, MotionEvent.ACTION_UP, 100, 600, 0));
	}

	@Test
	public void pageWithoutQuotesToastsNotFound() throws Exception {
		// Only the section header is left, so QuoteSite knows the section but holds no quotes, and
		// it answers page 1 with its "No such page" error div, from which nothing parses.
		Files.write(new File(Screen.siteDir, "quotes.txt").toPath(), "@s UTF-8\n".getBytes());
		chooseLastTime(2);
		Main main = Screen.launch().get();
		main.findViewById(R.id.refresh).performClick();
		// No toast may exist yet, hence the null check before comparing.
		Screen.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().equals(main.getString(R.string.dialog_toast_parse_not_found)));
		assertTrue(Screen.rows(main).isEmpty());
	}

	@Test
	public void offlineRefreshShowsNoConnectionDialog() throws Exception {
		Main main = Screen.launch().get();
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app treat the device as offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		main.findViewById(R.id.refresh).performClick();
		String title = main.getString(R.string.dialog_title_noconnection);
		Screen.waitFor(() -> title.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
		// Also waited on, since the requested orientation must end up UNSPECIFIED once the failed
		// refresh is over.
		Screen.waitFor(() -> main.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}
}
