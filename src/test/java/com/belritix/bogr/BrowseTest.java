/*
 * Robolectric tests of browsing in Main: choosing a source from the title button, refreshing one
 * or all sources, paging with the read-more footer, and searching by text, number or page. Each
 * test works against the site set up by Screen.SiteRule. It launches Main with Screen.launch and
 * then polls with Screen.waitFor until the expected rows appear. Screen.rows gives each row as a
 * string that starts with the quote number and a '|', so "207|" picks out quote 207.
 */
package com.belritix.bogr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.SearchManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.belritix.bogr.utils.CHttpGetFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

	@Rule
	public final Screen.SiteRule site = new Screen.SiteRule();

	/**
	 * The title button shows the app name and the current section, for example "Bogr : Stories".
	 */
	private static String title(Main main) {
		return Screen.text(main.getWindow().getDecorView(), R.id.titleButton);
	}

	/**
	 * Waits until the list has rows and the first one starts with the given prefix. This proves
	 * the new data arrived, not only that the list is non-empty.
	 */
	private static void waitForFirstRow(Main main, String prefix) throws InterruptedException {
		Screen.waitFor(() -> {
			java.util.List<String> rows = Screen.rows(main);
			return !rows.isEmpty() && rows.get(0).startsWith(prefix);
		});
	}

	@Test
	public void titleButtonMenuChoosesSourceAndRemembersIt() throws Exception {
		Main main = Screen.launch().get();
		main.findViewById(R.id.titleButton).performClick();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// The source menu offers two entries. Item 1 switches to the section titled Stories, where
		// the search button is hidden.
		assertEquals(2, menu.getListView().getAdapter().getCount());
		shadowOf(menu).clickOnItem(1);
		assertEquals("Bogr : Stories", title(main));
		waitForFirstRow(main, "207|");
		assertEquals(View.GONE, main.findViewById(R.id.search).getVisibility());

		// With update-after-select off, switching back must not load anything, so the Quotes list
		// stays empty. A fresh launch then shows that the choice was stored.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean("pref_update_allow_update_after_select", false).commit();
		shadowOf(main).clickMenuItem(1);
		assertEquals("Bogr : Quotes", title(main));
		assertTrue(Screen.rows(main).isEmpty());
		assertEquals("Bogr : Quotes", title(Screen.launch().get()));
	}

	private static void allowUpdateAll() {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_update_allow_update_all", true).commit();
	}

	@Test
	public void refreshAllReadsEveryEnabledSourceWithProgress() throws Exception {
		// Refresh-all is allowed and source 1 is disabled, so only one source should be read.
		allowUpdateAll();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("pref_sourse_enable_1", false).commit();
		Main main = Screen.launch().get();
		RoboMenu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		// With refresh-all allowed, the reload option carries the refresh-all title.
		assertEquals(main.getString(R.string.menu_opt_refresh_all), menu.findItem(Main.MENU_OPT_RELOAD).getTitle().toString());
		main.findViewById(R.id.refresh).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		// The progress dialog closes itself when the run ends. Its last title and a progress of 1
		// show that only the Stories source was visited.
		Screen.waitFor(() -> !progress.isShowing());
		assertEquals("Stories", ((TextView) progress.findViewById(R.id.progressTitle)).getText().toString());
		assertEquals(1, ((android.widget.ProgressBar) progress.findViewById(R.id.progress_horizontal)).getProgress());
		// Nothing was loaded for the section on screen, so its list stays empty.
		assertTrue(Screen.rows(main).isEmpty());
	}

	@Test
	public void readMoreAfterRefreshAllLoadsTheCurrentSourcesNextPage() throws Exception {
		allowUpdateAll();
		File quotes = new File(Screen.siteDir, "quotes.txt");
		// Removes every line starting with "s|" from quotes.txt. Read more must then page the
		// source on screen, whose second page starts at 107.
		Files.write(quotes.toPath(), Files.readString(quotes.toPath()).replaceAll("(?m)^s\\|.*\n", "").getBytes("UTF-8"));
		Main main = Screen.launch().get();
		main.findViewById(R.id.refresh).performClick();
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		Screen.waitFor(() -> !progress.isShowing());
		assertEquals(View.VISIBLE, readMore(main).getVisibility());
		clickReadMore(main);
		waitForFirstRow(main, "107|");
	}

	@Test
	public void cancellingRefreshAllStopsAfterTheCurrentSource() throws Exception {
		allowUpdateAll();
		// Listens on a free port and points http.proxyPort at it. The test relies on the first
		// source request arriving on this socket and waiting there for an answer.
		try (ServerSocket proxy = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(proxy.getLocalPort()));
			proxy.setSoTimeout(5000);
			Main main = Screen.launch().get();
			main.findViewById(R.id.refresh).performClick();
			AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
			try (Socket first = proxy.accept()) {
				// Cancels while the first request is still open, then idles the looper so the
				// cancel is handled before any response is sent.
				progress.cancel();
				shadowOf(Looper.getMainLooper()).idle();
				// An empty 200 response lets the first source finish.
				first.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes());
			}
			Screen.waitFor(() -> !progress.isShowing());
			// A second connection within half a second would mean refresh-all went on to the next
			// source after the cancel.
			proxy.setSoTimeout(500);
			try (Socket second = proxy.accept()) {
				throw new AssertionError("the second source was read");
			} catch (SocketTimeoutException expected) {
			}
		}
	}

	@Test
	public void readMoreLoadsTheFollowingPages() throws Exception {
		Main main = Screen.launch().get();
		main.findViewById(R.id.refresh).performClick();
		// Read more replaces the rows instead of appending them: first 112, then 107 with five
		// rows, then 102 with two. The footer is gone after that last short page.
		waitForFirstRow(main, "112|");
		clickReadMore(main);
		waitForFirstRow(main, "107|");
		assertEquals(5, Screen.rows(main).size());
		clickReadMore(main);
		waitForFirstRow(main, "102|");
		assertEquals(2, Screen.rows(main).size());
		assertEquals(View.GONE, readMore(main).getVisibility());
	}

	private static View readMore(Main main) {
		// Finds the footer through its title view. The parent is the view the list treats as an
		// item.
		return (View) main.getListView().findViewById(R.id.readmoreTitle).getParent();
	}

	private static void clickReadMore(Main main) {
		ListView list = main.getListView();
		View footer = readMore(main);
		int position = list.getPositionForView(footer);
		// Clicks the footer the way the list would, at the position the list gives for that view.
		list.performItemClick(footer, position, list.getItemIdAtPosition(position));
	}

	/** Opens the search dialog with the title bar's button and searches. */
	private static void search(Main main, String text, boolean showPage) {
		main.findViewById(R.id.search).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((TextView) dialog.findViewById(R.id.searchEditText)).setText(text);
		((CheckBox) dialog.findViewById(R.id.searchShowpage)).setChecked(showPage);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the dialog's button posted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchByCyrillicTextByNumberAndByPage() throws Exception {
		Main main = Screen.launch().get();
		search(main, "кот спит", false);
		// A text search puts '?' and the query in the title and finds one quote, 103.
		assertEquals("Bogr : Quotes ? кот спит", title(main));
		waitForFirstRow(main, "103|");
		assertEquals(1, Screen.rows(main).size());

		// A plain number finds exactly that quote.
		search(main, "105", false);
		waitForFirstRow(main, "105|");
		assertEquals(1, Screen.rows(main).size());

		// With show-page checked the number is a page: page 2 starts at 107 and holds five rows,
		// and the title shows '>' and the page.
		search(main, "2", true);
		assertEquals("Bogr : Quotes > 2", title(main));
		waitForFirstRow(main, "107|");
		assertEquals(5, Screen.rows(main).size());
	}

	@Test
	public void searchWithoutResultsToastsNotFound() throws Exception {
		Main main = Screen.launch().get();
		search(main, "nothing like this", false);
		String notFound = main.getString(R.string.dialog_toast_parse_not_found);
		Screen.waitFor(() -> notFound.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void searchIntentOpensDialogOrToastsWithoutSearch() throws Exception {
		// A search intent opens the search dialog with the query filled in.
		Intent intent = new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "кот");
		Robolectric.buildActivity(Main.class, intent).setup();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("кот", ((TextView) dialog.findViewById(R.id.searchEditText)).getText().toString());

		// With lastSelect set to 2, the same intent shows the search-not-possible toast instead.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt("lastSelect", 2).commit();
		Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
		assertEquals(main.getString(R.string.dialog_search_not_possible), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void getFileSavesWhatTheUrlReturns() throws Exception {
		File file = File.createTempFile("changelog", ".txt");
		// saveToFile must write exactly the bytes in stubs/bogrchangelog.txt for the changelog
		// URL.
		new CHttpGetFile().saveToFile(BogrPref.URL_CHANGELOG, file.getPath());
		assertEquals(new String(Files.readAllBytes(new File("stubs/bogrchangelog.txt").toPath()), "UTF-8"),
				new String(Files.readAllBytes(file.toPath()), "UTF-8"));
	}
}
