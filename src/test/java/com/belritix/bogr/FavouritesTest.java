/*
 * Robolectric tests of the long-press menu on list rows and of the favourites section: adding,
 * deleting, clearing, exporting, copying, sharing and surviving recreation. setUp launches Main,
 * refreshes it and waits for rows, so every test starts on a loaded Quotes list where rows 1 and 2
 * are quotes 111 and 110. Menu items are picked by label rather than by position, because the
 * items differ between sections.
 */
package com.belritix.bogr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

	@Rule
	public final Screen.SiteRule site = new Screen.SiteRule();
	private ActivityController<Main> controller;
	private Main main;

	@Before
	public void setUp() throws Exception {
		controller = Screen.launch();
		main = controller.get();
		main.findViewById(R.id.refresh).performClick();
		// The adapter is null until the first load sets it, so the null check has to come before
		// the count.
		Screen.waitFor(() -> main.getListAdapter() != null && main.getListAdapter().getCount() > 0);
	}

	/** Long-presses a shown row and returns its context menu, or null when none opens. */
	private AlertDialog longPress(int row) {
		// Reads the rows before calling getChildAt, which only sees rows the list currently holds
		// as children. Header views are skipped, so row 0 is the first quote.
		Screen.rows(main);
		// Reset so that a dialog from an earlier step cannot be mistaken for this press. A null
		// result therefore means no menu opened.
		ShadowAlertDialog.reset();
		main.getListView().getChildAt(row + main.getListView().getHeaderViewsCount()).showContextMenu();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static List<String> items(AlertDialog menu) {
		List<String> items = new ArrayList<>();
		ListAdapter adapter = menu.getListView().getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i).toString());
		}
		return items;
	}

	private void choose(int row, int item) {
		AlertDialog menu = longPress(row);
		// Looks up the item by its label, so the click works whatever order the current section
		// uses.
		shadowOf(menu).clickOnItem(items(menu).indexOf(main.getString(item)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void addFavourites() {
		// Quote 111 is added first, then 110.
		choose(1, R.string.menu_cntx_add_to_favorites);
		choose(2, R.string.menu_cntx_add_to_favorites);
	}

	@Test
	public void longPressAddsThePressedQuoteAndFavouritesListThemNewestFirst() {
		AlertDialog menu = longPress(1);
		// The menu title is '#' followed by the quote number.
		assertEquals("#111", shadowOf(menu).getTitle().toString());
		assertEquals(List.of(main.getString(R.string.menu_cntx_add_to_favorites), main.getString(R.string.menu_cntx_copy_as_link),
				main.getString(R.string.menu_cntx_copy_as_text), main.getString(R.string.menu_cntx_share)), items(menu));
		addFavourites();
		// Once a quote is in favourites, its menu drops the add entry.
		assertFalse(items(longPress(1)).contains(main.getString(R.string.menu_cntx_add_to_favorites)));

		shadowOf(main).clickMenuItem(Main.MENU_OPT_SHOW_FAVORITES);
		assertEquals("Bogr : Favourites", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		List<String> rows = Screen.rows(main);
		assertEquals(2, rows.size());
		// The last quote added, 110, is listed first.
		assertTrue(rows.get(0).startsWith("110|10.12.2026 18:00|"));
		assertTrue(rows.get(1).startsWith("111|"));
		// On the favourites page the menu offers delete instead of add, and has no copy-as-link.
		assertEquals(List.of(main.getString(R.string.menu_cntx_del_from_favorites),
				main.getString(R.string.menu_cntx_copy_as_text), main.getString(R.string.menu_cntx_share)), items(longPress(0)));
	}

	@Test
	public void deleteClearAndBackOnTheFavouritesPage() throws Exception {
		addFavourites();
		shadowOf(main).clickMenuItem(Main.MENU_OPT_SHOW_FAVORITES);
		// Deleting row 0 (quote 110) leaves only 111.
		choose(0, R.string.menu_cntx_del_from_favorites);
		List<String> rows = Screen.rows(main);
		assertEquals(1, rows.size());
		assertTrue(rows.get(0).startsWith("111|"));

		shadowOf(main).clickMenuItem(Main.MENU_OPT_CLEAR);
		// Clear asks for confirmation first, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Screen.rows(main).isEmpty());

		// Back on the favourites page returns to Quotes instead of finishing the activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("Bogr : Quotes", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		assertFalse(main.isFinishing());
	}

	@Test
	public void favouritesStayShownWhenMainIsRecreated() {
		addFavourites();
		shadowOf(main).clickMenuItem(Main.MENU_OPT_SHOW_FAVORITES);
		Screen.rows(main);
		// Recreation must keep both the favourites section and its two rows.
		controller.recreate();
		main = controller.get();
		assertEquals("Bogr : Favourites", Screen.text(main.getWindow().getDecorView(), R.id.titleButton));
		assertEquals(2, Screen.rows(main).size());
	}

	@Test
	public void noContextMenuWithPopupDisabled() {
		PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("pref_general_disable_popup", true).commit();
		// With popups disabled, a long press opens no menu at all.
		assertNull(longPress(1));
	}

	@Test
	public void exportWritesEveryFavouriteToTextAndXml() throws Exception {
		addFavourites();
		shadowOf(main).clickMenuItem(Main.MENU_OPT_SHOW_FAVORITES);
		File root = Environment.getExternalStorageDirectory();

		shadowOf(main).clickMenuItem(Main.MENU_OPT_EXPORT);
		// The text export's file name carries today's date in yyyyMMdd form, and the toast ends
		// with that name.
		File txt = new File(root, "Bogr_Fav_" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + ".txt");
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(txt.getName()));
		String text = new String(Files.readAllBytes(txt.toPath()), "UTF-8");
		// Each quote is written as its number, date and text on separate lines.
		assertTrue(text.contains("110\n10.12.2026 18:00\nПятница, вечер, деплой. Что может пойти не так?\n"));
		assertTrue(text.contains("111\n11.12.2026 19:15\nРаботает — не трогай.\n"));

		shadowOf(main).clickMenuItem(Main.MENU_OPT_EXPORT_XML);
		// The XML export has a fixed name. The root element holds the count, and each quote
		// carries its date and number as attributes and its text as content.
		String xml = new String(Files.readAllBytes(new File(root, "Bogr_Fav.xml").toPath()), "UTF-8");
		assertTrue(xml.contains("<quotes count=\"2\">"));
		assertTrue(xml.contains("pbdate=\"11.12.2026 19:15\" title=\"111\">Работает — не трогай.</quote>"));
		assertTrue(xml.contains("title=\"110\">"));
	}

	@Test
	public void copyAsTextCopyAsLinkAndShare() {
		ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
		AlertDialog menu = longPress(1);
		// the screen goes off and on while the menu is open, and the list is drawn anew
		controller.pause().resume();
		Screen.rows(main);
		shadowOf(menu).clickOnItem(items(menu).indexOf(main.getString(R.string.menu_cntx_copy_as_text)));
		// Copied text is '#', the number, the date in brackets, a line break and the quote text.
		assertEquals("#111(11.12.2026 19:15)\nРаботает — не трогай.", clipboard.getText().toString());
		choose(1, R.string.menu_cntx_copy_as_link);
		// Copy as link puts the quote's page address on the clipboard.
		assertEquals("http://quotes.example/q/quote/111", clipboard.getText().toString());

		choose(1, R.string.menu_cntx_share);
		// Share starts a chooser that wraps a SEND intent. Its subject names the app, the section
		// and the quote number, and its text begins with the quote.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Bogr [Quotes] #111", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Работает — не трогай.\n\n#Bogr"));
	}
}
