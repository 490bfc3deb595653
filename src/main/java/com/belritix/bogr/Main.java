/*
 * Shows quotes from one configured source, or from favorites, in a pull-to-refresh list and keeps
 * them in a local database. Downloads run on background threads: each fetches a page and parses it
 * with the source's regular expressions. The threads post every database delete and insert through
 * mHandler, and then post a final redraw. Because the handler runs posts in order, the old rows of
 * a type are deleted before the new ones are inserted, and showQuotes reads the result after both.
 * prepGlobalVars copies the chosen source into the sCurrent* fields that downloads, searches and
 * links read, so it must run before them. Preferences keep the last section, a next-page token per
 * source and the last and maximum quote numbers that decide which rows are marked new.
 */
package com.belritix.bogr;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.util.Linkify;
import android.util.Log;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ResourceCursorAdapter;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.bogr.utils.BogrUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlSerializer;

/**
 * Debug output throughout is gated by pref_general_logenable, which this class reads but never
 * assigns.
 */
public class Main extends ListActivity implements Constants {

	/**
	 * Created in onCreate but not acquired there; wakeLock and wakeUnlock pair acquire and release
	 * through mWakeLockEnabled.
	 */
	protected PowerManager.WakeLock mWakeLock;
	public String DEVKEY;

	/**
	 * The newest ParseHttpWorker. Only the worker stored here posts the final UI update, and
	 * access goes through the two synchronized methods because workers check it from their own
	 * threads.
	 */
	private ParseHttpWorker mWorker;
	private BogrDbAdapter dbAdapter;

	/**
	 * Cursor over the rows of the type now shown. showQuotes closes and replaces it, and the
	 * context menus, favorite deletion and both exports read whatever it last loaded.
	 */
	private Cursor mBaseAdapterCursor;
	private PullToRefreshListView mListView = null;
	private Handler mHandler;

	private ProgressDialog pd;
	private ProgressBar pb;
	private TextView pt;
	private TextView searchEditText;
	private TextView tvReadMoreTitle;
	private CheckBox searchShowPage;
	private AlertDialog ad;
	private Context mContext;
	private ApplicationEx app;
	private SimpleDateFormat sdf;
	private SimpleCursorAdapter mSimpleAdapter = null;
	private SharedPreferences mPrefs;
	private ImageButton refresh;
	private ImageButton search;
	private ImageButton smiler;
	private ImageView refresh_separator;
	private Button titleButton;
	/**
	 * Worked out in each showQuotes call and read by the row binder to decide whether the unread
	 * marker may appear.
	 */
	private Boolean pref_update_show_new = false;
	/**
	 * Set true when a download starts. The download-all loop checks it before each source, and
	 * cancelling the progress dialog clears it.
	 */
	private Boolean canUpdate = false;

	private String sCurrentTitle;
	private String sCurrentSourceUrl;
	private String sCurrentPage;
	private String sCurrentSourcePageUrl;
	private String sCurrentSourceSearchUrl;
	private String sCurrentSourceItemUrl;
	private String CHKURL = "http://update.example/chk.php?ver=@ver&devkey=@devkey";
	private String sCurrentCharset;

	private int pref_general_font_size;
	/**
	 * Number of the shown source, or MENU_OPT_SHOW_FAVORITES while favorites are shown. It also
	 * serves as the database type of the rows listed.
	 */
	private int mCurrentPage;
	/**
	 * The source shown before favorites were opened; Back and state restore return to it.
	 */
	private int mPrevPage;
	private int mSavedItemTop = 0;
	/**
	 * -1 means there is no saved position to restore.
	 */
	private int mSavedItemPosition = -1;

	private Boolean sCurrentUseGzip = false;
	/**
	 * True only until the first onResume, which may start an automatic reload.
	 */
	private Boolean onFirstRun = true;
	private Boolean mWakeLockEnabled = false;

	BogrSourceHelper mBSH;
	BogrSource mCBS; // current Base Src;

	private Locale mDefaultLocale;
	private ResourceCursorAdapter mResourceAdapter;
	private View mReadMore;

	/**
	 * Groups passed to Menu.add for the main items and the source submenu.
	 */
	public static final int MENU_GROUP_MAIN = 1;
	public static final int MENU_GROUP_SUBM = 2;
	public static final int MENU_GROUP_EXT = Menu.CATEGORY_SECONDARY;

	/**
	 * Option ids share one id space with source numbers. An id that matches no case in
	 * onOptionsItemSelected is treated as a source number, so a source numbered like one of these
	 * ids would be reached as that option instead. The favorites and search ids also act as the
	 * database types under which favorites and search results are stored.
	 */
	public static final int MENU_OPT_SHOW_FAVORITES = 7;
	public static final int MENU_OPT_SHOW_PREFERENCE = 103;
	public static final int MENU_OPT_RELOAD = 104;
	public static final int MENU_OPT_SEARCH = 105;
	public static final int MENU_OPT_BACK = 106;
	public static final int MENU_OPT_EXPORT = 107;
	public static final int MENU_OPT_EXPORT_XML = 121;
	public static final int MENU_OPT_CLEAR = 108;
	public static final int MENU_OPT_SHOW_COMICS = 109;

	public static final int MENU_OPT_SHOW_SM = 101;

	/**
	 * Ids of the per-quote context menu, handled in onContextItemSelected.
	 */
	public static final int MENU_CNTX_ADD_TO_FAVORITE = 201;
	public static final int MENU_CNTX_DEL_FROM_FAVORITE = 202;
	public static final int MENU_CNTX_COPY_AS_TEXT = 203;
	public static final int MENU_CNTX_COPY_AS_LINK = 204;
	public static final int MENU_CNTX_SHARE = 205;
	public static final String DATAFILE = "bogr.db";
	public static final String SOURCEFILE = "source.xml";
	public static final String DATAFOLDER = File.separator + "data"
			+ File.separator + "com.belritix.bogr.donate";
	/**
	 * A source file placed at SOURCE on external storage, when present, is what BogrSourceHelper
	 * is built from in onCreate.
	 */
	public static final String SOURCEFOLDER = Environment
			.getExternalStorageDirectory()
			+ DATAFOLDER;
	public static final String SOURCE = SOURCEFOLDER + File.separator
			+ SOURCEFILE;
	/**
	 * Bundle keys written in onSaveInstanceState and read back in onCreate and
	 * onRestoreInstanceState; both sides must use the same strings.
	 */
	private static final String STATE_PAGE = "STATE_PAGE";
	private static final String STATE_PPAGE = "STATE_PPAGE";
	private static final String STATE_SELECTED_POSITION = "STATE_SELECTED_POSITION";
	private static final String STATE_SELECTED_ITEM_TOP = "STATE_SELECTED_ITEM_TOP";
	private static final String STATE_FIRST_RUN = "STATE_FIRS_RUN";
	private static final boolean USE_GZIP = true;
	private static final boolean DONT_USE_GZIP = false;
	private static final String TAG = "Bogr.Main";
	/**
	 * Charset used only to URL-encode free search text, independent of the source's own charset.
	 */
	private static final String ENC = "CP1251";
	private static final String STATE_LINE = "STATE_LINE";
	private static final int DIALOG_REALLY_EXIT_ID = 0;
	/**
	 * Orientation that onConfigurationChanged requests while orientation locking is enabled.
	 */
	private int mRuntimeOrientation;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// getScreenOrientation always returns portrait here.
		mRuntimeOrientation = getScreenOrientation();
		sdf = new SimpleDateFormat("dd.MM.yyyy HH.mm");
		mPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The theme is set before super.onCreate and setContentView, because a theme applies only
		// to views inflated after it is set.
		if (mPrefs.getString("pref_general_theme", "black").equalsIgnoreCase(
				"light")) {
			setTheme(R.style.Theme_Bogr_NoTitle_Light);
		}
		if (pref_general_logenable) {
			Log.d(TAG, "onCreate");
		}
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; onResume acquires it when the wake-lock preference is on.
		mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, TAG);
		if (pref_general_logenable) {
			Log.d(TAG, "onCreate.setLanguage");
		}
		// Applied before the layout is inflated so its strings load in the chosen language;
		// "default" keeps the device language.
		setLanguage(this,
				mPrefs.getString("pref_general_language", "default"));

		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);
		titleButton = (Button) findViewById(R.id.titleButton);

		refresh = (ImageButton) findViewById(R.id.refresh);
		search = (ImageButton) findViewById(R.id.search);
		smiler = (ImageButton) findViewById(R.id.smiler);
		refresh_separator = (ImageView) findViewById(R.id.refresh_separator);
		refresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				onMenuReload();

			}
		});

		search.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSearchDialog(null);
			}
		});
		smiler.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSmilerDialog();
			}
		});
		// The title button opens a context menu that onCreateContextMenu fills as a source
		// chooser.
		registerForContextMenu(titleButton);
		titleButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.showContextMenu();
			}
		});
		mContext = this;
		mDefaultLocale = Locale.getDefault();
		// Reads pref_locale_key, which is a different preference from the pref_general_language
		// used by setLanguage above.
		setupLocale();

		// Typing in the list starts a local search, which lands in onSearchRequested.
		this.setDefaultKeyMode(DEFAULT_KEYS_SEARCH_LOCAL);
		mHandler = new Handler();
		mListView = (PullToRefreshListView) findViewById(R.id.list_quotes);
		mListView.getRefreshableView().setFastScrollEnabled(
				mPrefs.getBoolean("pref_general_fast_scroll", false));
		// Pull-to-refresh re-downloads the current source with _showdialog false, so a toast and
		// the title-bar spinner are shown instead of the blocking dialog.
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				prepGlobalVars(mCBS);
				downloadQuotes(mCurrentPage, sCurrentSourceUrl,
						sCurrentCharset, sCurrentUseGzip, false);
			}
		});
		if (mPrefs.getString("pref_general_theme", "black").equalsIgnoreCase(
				"light")) {
			mListView.setBackgroundColor(Color.WHITE);
		}

		app = (ApplicationEx) getApplication();
		if (pref_general_logenable) {
			Log.d(TAG, "onCreate.getApplication();");
		}
		// A source file on external storage takes precedence over the helper's own default
		// sources.
		File source = new File(SOURCE);
		if (source.exists()) {
			mBSH = new BogrSourceHelper(this, SOURCE);
		} else {
			mBSH = new BogrSourceHelper(this);
		}
		// Opened for the activity's lifetime and closed in onDestroy.
		dbAdapter = new BogrDbAdapter(this);
		dbAdapter.open();
		if (pref_general_logenable) {
			Log.d(TAG, "onCreate.dbAdapter.open();");
		}

		// Footer row for loading the next page. It stays hidden until a next-page token and a page
		// URL exist.
		mReadMore = View.inflate(this, R.layout.read_more, null);
		registerForContextMenu(mListView.getRefreshableView());
		mListView.getRefreshableView().addFooterView(mReadMore);

		mListView.getRefreshableView().setOnItemClickListener(
				new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						// Only the footer reacts to a click. It fetches the page URL with @val
						// replaced by the saved token, and the rows are stored under mCurrentPage.
						// The parse first deletes that type, so the next page replaces the list
						// rather than extending it.
						if (v == mReadMore) {
							Log.i(TAG, "setOnItemClickListener.Item Click");
							downloadQuotes(mCurrentPage,
									sCurrentSourcePageUrl.replace("@val",
											sCurrentPage), sCurrentCharset,
									sCurrentUseGzip, true);
						}
					}
				});

		mReadMore.setVisibility(View.GONE);
		tvReadMoreTitle = (TextView) mReadMore.findViewById(R.id.readmoreTitle);
		// A restart with saved state reuses the saved page. When no source has that number, as
		// when favorites were shown, mCBS stays null here and onRestoreInstanceState later falls
		// back to mPrevPage.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_PAGE)) {
			if (pref_general_logenable) {
				Log.d(TAG, "onCreate.STATE_PAGE="
						+ savedInstanceState.getInt(STATE_PAGE)); // DBG
			}
			mCurrentPage = savedInstanceState.getInt(STATE_PAGE);
			mCBS = mBSH.getNumber(mCurrentPage);
		} else {
			try {
				if (mPrefs.getBoolean(
						"pref_update_remember_last_section", true)) {
					// The first source's number is the default. An unknown saved number, or any
					// exception, falls back to the first source.
					int lastSelect = mPrefs.getInt("lastSelect", mBSH
							.get(0).getNumber());
					mCBS = mBSH.getNumber(lastSelect);
					mCBS = mCBS == null ? mBSH.get(0) : mCBS;
				} else {
					mCBS = mBSH.get(0);
				}
			} catch (Exception e1) {
				mCBS = mBSH.get(0);
				if (pref_general_logenable) {
					Log.e(TAG, "onCreate.mCBS = mBSH.get(0);");
				}
			}
		}
		// Stored rows are shown at once without a download; downloading waits for the user or for
		// the first-resume preference.
		if (mCBS != null) {
			prepGlobalVars(mCBS);
			showQuotes(mCBS.getNumber());
		} else {
			Log.e(TAG, "mBSH IS NULL!");
		}
		SmilerPromo.app_launched(mContext);
		Intent intent = getIntent();
		// When started by a search intent, the query fills the search dialog, but only if the
		// current source has a search URL.
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			if (pref_general_logenable) {
				Log.d(TAG, "doMySearch(" + query + ");"); // DBG
			}
			if (sCurrentSourceSearchUrl != null) {
				showSearchDialog(query);
			} else {
				Toast.makeText(this, R.string.dialog_search_not_possible,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	/**
	 * Restarts the activity with its own intent and no animation, so theme, language and menus are
	 * rebuilt; onActivityResult calls it after the preferences screen returns.
	 */
	public void reload() {
		Intent intent = getIntent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		startActivity(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		if (pref_general_logenable) {
			Log.d(TAG, "onSaveInstanceState");
		}
		super.onSaveInstanceState(outState);
		// Clearing after super drops the view state super saved, so only the keys below are kept
		// and the list position travels through saveListPosition instead.
		outState.clear();
		outState.putInt(STATE_PAGE, mCurrentPage);
		outState.putInt(STATE_PPAGE, mPrevPage);
		saveListPosition();
		outState.putInt(STATE_SELECTED_POSITION, mSavedItemPosition);
		outState.putInt(STATE_SELECTED_ITEM_TOP, mSavedItemTop);
		outState.putBoolean(STATE_FIRST_RUN, onFirstRun);
	}

	@Override
	protected void onRestoreInstanceState(Bundle state) {
		super.onRestoreInstanceState(state);
		if (pref_general_logenable) {
			Log.d(TAG, "onRestoreInstanceState");
		}
		// The saved page is tried as a source first; prepGlobalVars then sets mCurrentPage to that
		// source's number.
		if (state != null && state.containsKey(STATE_PAGE)) {
			mCBS = mBSH.getNumber(state.getInt(STATE_PAGE));
			if (mCBS != null) {
				prepGlobalVars(mCBS);
			}
			mPrevPage = state.getInt(STATE_PPAGE);
			// Favorites belong to no source: the source shown before them stays the current one.
			if (mCBS == null) {
				mCBS = mBSH.getNumber(mPrevPage);
				if (mCBS != null) {
					prepGlobalVars(mCBS);
					// prepGlobalVars has just set mCurrentPage to the previous source's number, so
					// the saved page is put back. For example, saved page 7 with previous page 3
					// loads source 3's fields but keeps mCurrentPage at 7, and onResume then shows
					// favorites.
					mCurrentPage = state.getInt(STATE_PAGE);
				}
			}
			mSavedItemTop = state.getInt(STATE_SELECTED_ITEM_TOP, 0);
			mSavedItemPosition = state.getInt(STATE_SELECTED_POSITION, -1);
			// A missing key reads as false, so a restored activity does not repeat the first-run
			// reload.
			onFirstRun = state.getBoolean(STATE_FIRST_RUN, false);
		}
	}

	private void saveListPosition() {
		if (pref_general_logenable) {
			Log.d(TAG, "saveListPosition()"); // DBG
		}
		// A selected row wins. Without one, the first visible row and the pixel offset of its top
		// are saved, so a row that is partly scrolled off comes back at the same offset.
		mSavedItemPosition = getListView().getSelectedItemPosition();
		if (mSavedItemPosition >= 0) {
			mSavedItemTop = getListView().getSelectedView().getTop();
		} else {
			mSavedItemPosition = getListView().getFirstVisiblePosition();
			if (mSavedItemPosition >= 0) {
				mSavedItemTop = 0;
				View topChild = getListView().getChildAt(0);
				if (topChild != null) {
					mSavedItemTop = topChild.getTop();
				}
			}
		}
	}

	private void restoreListPosition() {
		if (pref_general_logenable) {
			Log.d(TAG, "restoreListPosition()");// DBG
		}
		// The position is applied only when it is still inside the list, and is then reset to -1
		// so a later resume does not jump back to it.
		if (mSavedItemPosition >= 0
				&& mSavedItemPosition < getListView().getCount()) {
			getListView().setSelectionFromTop(mSavedItemPosition, mSavedItemTop);
			mSavedItemPosition = -1;
			mSavedItemTop = 0;
		}
	}

	@Override
	protected void onPause() {
		try {
			if (pref_general_logenable) {
				Log.d(TAG, "onPause");// DBG
			}
			super.onPause();
			// Errors during pause are swallowed, so a failure here never interrupts the lifecycle.
			if (mPrefs.getBoolean("pref_general_wakelock", false)) {
				wakeUnlock();
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			if (pref_general_logenable) {
				Log.d(TAG, "onResume");// DBG
			}
			// Font size is read again on each resume because the preferences screen may have
			// changed it.
			pref_general_font_size = Integer.parseInt(mPrefs.getString(
					"pref_general_font_size", "13"));
			if (mPrefs.getBoolean("pref_general_wakelock", false)) {
				wakeLock();
			}
			// Each resume redraws from the database: favorites when they were shown, otherwise the
			// current source after its fields are refreshed.
			if (mCurrentPage == MENU_OPT_SHOW_FAVORITES) {
				showFavorites();
			} else {
				if (mCBS != null) {
					prepGlobalVars(mCBS);
					showQuotes(mCBS.getNumber());
				} else {
					showQuotes(mCurrentPage);
				}
			}

			restoreListPosition();
			// The automatic reload runs only on the first resume after a fresh start, since
			// onFirstRun is cleared just below and saved into the state bundle.
			if (onFirstRun
					&& mPrefs.getBoolean(
							"pref_update_allow_update_after_start", false)) {
				onMenuReload();
			}
			onFirstRun = false;
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			if (pref_general_logenable) {
				Log.d(TAG, "onDestroy");// DBG
			}
			dbAdapter.close();
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onSearchRequested() {
		// Returns false so the system search UI stays closed; the activity's own dialog opens
		// instead, and only for a source with a search URL.
		if (mCBS.getUrlSearch() != null) {
			showSearchDialog(null);
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (pref_general_logenable) {
			Log.d(TAG, "onCreateOptionsMenu");// DBG
		}
		super.onCreateOptionsMenu(menu);
		// The submenu lists each source whose pref_sourse_enable_<number> preference is on, using
		// the source's own default when unset. Item ids are source numbers, which end up in
		// showQuotesById.
		SubMenu smenu = menu.addSubMenu(MENU_GROUP_MAIN, MENU_OPT_SHOW_SM, 1,
				R.string.menu_opt_subm_quote).setIcon(
				R.drawable.ic_menu_start_conversation);
		for (int i = 0; i < mBSH.getCount(); i++) {
			if (mPrefs.getBoolean(
					"pref_sourse_enable_" + mBSH.get(i).getNumber(), mBSH.get(i).getDefEnable())) {
				smenu.add(MENU_GROUP_SUBM, mBSH.get(i).getNumber(), 0, mBSH
						.get(i).getTitle());
			}
		}
		menu.add(MENU_GROUP_MAIN, MENU_OPT_SHOW_FAVORITES, 2,
				R.string.menu_opt_show_favorites).setIcon(
				R.drawable.ic_menu_star);
		// The label names a reload of all sources or of the current one, matching the choice
		// onMenuReload makes.
		menu.add(MENU_GROUP_MAIN, MENU_OPT_RELOAD, 2,
				mPrefs.getBoolean("pref_update_allow_update_all", false) ? R.string.menu_opt_refresh_all
						: R.string.menu_opt_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		menu.add(MENU_GROUP_MAIN, MENU_OPT_SHOW_PREFERENCE, 11,
				R.string.menu_opt_show_preference).setIcon(
				R.drawable.ic_menu_preferences);

		return true;
	}

	private void setWindowTitle(String string) {
		titleButton.setText(getResources().getString(R.string.app_name)
				+ " : " + string);
	}

	/**
	 * Copies the source into the sCurrent* fields that downloads, searches and link copying read,
	 * so it must run before them.
	 */
	private void prepGlobalVars(BogrSource _BS) {
		mCBS = _BS;
		mCurrentPage = _BS.getNumber();
		sCurrentTitle = _BS.getTitle();
		sCurrentSourceUrl = _BS.getUrlSource();
		sCurrentCharset = _BS.getCharset();
		sCurrentUseGzip = _BS.getGzip();
		sCurrentSourcePageUrl = _BS.getUrlPage();
		sCurrentSourceSearchUrl = _BS.getUrlSearch();
		sCurrentSourceItemUrl = _BS.getUrlItem();
		// The next-page token comes back from preferences under the source's number, so each
		// source keeps its own read-more position.
		sCurrentPage = mPrefs.getString("sCurrentPage_"
				+ mCurrentPage, null);
		if (pref_general_logenable) {
			Log.d(TAG,
					"prepGlobalVars.sCurrentPage_" + mCurrentPage + "="
							+ sCurrentPage); // DBG
		}
		if (pref_general_logenable) {
			Log.d(TAG, "prepGlobalVars.mCBS.getUrlPage() ="
					+ mCBS.getUrlPage()); // DBG
		}
		mReadMore.setVisibility(View.GONE);
		// The footer shows only when both a token and a page URL exist.
		if (sCurrentPage != null && mCBS.getUrlPage() != null) {
			mReadMore.setVisibility(View.VISIBLE);
		}
		if (sCurrentTitle != null) {
			setWindowTitle(sCurrentTitle);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		if (pref_general_logenable) {
			Log.d(TAG, "onOptionsItemSelected.ID=" + item.getItemId()); // DBG
		}
		switch (item.getItemId()) {

		case MENU_OPT_SHOW_FAVORITES:
			showFavorites();
			break;
		case MENU_OPT_SHOW_COMICS:
			showComics();
			break;
		case MENU_OPT_RELOAD:
			onMenuReload();
			break;
		case MENU_OPT_SHOW_PREFERENCE:
			showPreference();
			break;
		case MENU_OPT_SEARCH:
			showSearchDialog(null);
			break;
		case MENU_OPT_EXPORT:
			exportFavoritesToFile();
			break;
		case MENU_OPT_EXPORT_XML:
			exportFavoritesToXmlFile();
			break;
		case MENU_OPT_CLEAR:
			deleteAllFavorites();
			break;
		// Ids from the source submenu arrive here; showQuotesById does nothing for an id that
		// matches no source.
		default:
			showQuotesById(item.getItemId());
			break;
		}
		return true;
	}

	private void onMenuReload() {
		// With refresh-all on, every enabled source is fetched behind one progress dialog;
		// otherwise only the current source is fetched, with the blocking dialog.
		if (mPrefs.getBoolean("pref_update_allow_update_all", false)) {
			downloadAllQuotes();
		} else {
			prepGlobalVars(mCBS);
			downloadQuotes(mCurrentPage, sCurrentSourceUrl, sCurrentCharset,
					sCurrentUseGzip, true);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateOptionsMenu(menu);
		try {
			super.onCreateContextMenu(menu, v, menuInfo);

			// For the title button the menu is a source chooser. Its item ids are source numbers,
			// which onContextItemSelected passes to showQuotesById.
			if (v == titleButton) {
				menu.setHeaderTitle(R.string.menu_opt_subm_quote);
				for (int i = 0; i < mBSH.getCount(); i++) {
					if (mPrefs.getBoolean(
							"pref_sourse_enable_" + mBSH.get(i).getNumber(),
							mBSH.get(i).getDefEnable())) {
						menu.add(0, mBSH.get(i).getNumber(), 0, mBSH.get(i)
								.getTitle());
					}
				}
			} else {
				if (mPrefs.getBoolean("pref_general_disable_popup",
						false) == false) {
					if (pref_general_logenable) {
						Log.d(TAG, "onCreateContextMenu"); // DBG
					}

					// Cursor columns as used in this class: 0 row id, 1 type, 2 title (the quote
					// number), 3 body, 4 publication date, 5 creation time in milliseconds.
					// The list counts its header row, the cursor does not.
					mBaseAdapterCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) menuInfo).position
							- getListView().getHeaderViewsCount());
					// The cursor was moved to the pressed row just above, so the header shows that
					// quote's number.
					menu.setHeaderTitle("#" + mBaseAdapterCursor.getString(2));
					if (mCurrentPage == MENU_OPT_SHOW_FAVORITES) {
						menu.add(0, MENU_CNTX_DEL_FROM_FAVORITE, 0,
								R.string.menu_cntx_del_from_favorites);
					} else {
						// Add-to-favorites appears only when no favorite already has this quote
						// number and the source allows favorites.
						if (dbAdapter.isExist(mBaseAdapterCursor.getString(2),
								MENU_OPT_SHOW_FAVORITES) == false
								&& mCBS.getEnFav()) {
							menu.add(0, MENU_CNTX_ADD_TO_FAVORITE, 0,
									R.string.menu_cntx_add_to_favorites);
						}

						// A link can be copied only when the source defines an item URL.
						if (sCurrentSourceItemUrl != null) {
							menu.add(0, MENU_CNTX_COPY_AS_LINK, 0,
									R.string.menu_cntx_copy_as_link);
						}
					}
					// Both the copy and share entries depend on the source allowing copying.
					if (mCBS.getEnCopy()) {
						menu.add(0, MENU_CNTX_COPY_AS_TEXT, 0,
								R.string.menu_cntx_copy_as_text);
						menu.add(0, MENU_CNTX_SHARE, 0,
								R.string.menu_cntx_share);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "onCreateContextMenu:" + e.toString());
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (pref_general_logenable) {
			Log.d(TAG, "onPrepareOptionsMenu"); // DBG
		}
		super.onPrepareOptionsMenu(menu);
		// Context-dependent items are removed and added again each time the menu opens, so they
		// always match the page now shown.
		menu.removeItem(MENU_OPT_SHOW_FAVORITES);
		menu.removeItem(MENU_OPT_RELOAD);
		menu.removeItem(MENU_OPT_EXPORT);
		menu.removeItem(MENU_OPT_EXPORT_XML);
		menu.removeItem(MENU_OPT_CLEAR);
		menu.removeItem(MENU_OPT_SHOW_COMICS);
		menu.removeItem(MENU_OPT_SEARCH);
		if (mCurrentPage != MENU_OPT_SHOW_FAVORITES) {
			menu.add(MENU_GROUP_MAIN, MENU_OPT_SHOW_FAVORITES, 2,
					R.string.menu_opt_show_favorites).setIcon(
					R.drawable.ic_menu_star);
			menu.add(MENU_GROUP_MAIN, MENU_OPT_RELOAD, 5,
					mPrefs.getBoolean("pref_update_allow_update_all", false) ? R.string.menu_opt_refresh_all
							: R.string.menu_opt_refresh).setIcon(
					R.drawable.ic_menu_refresh);
		} else if (mBaseAdapterCursor.getCount() > 0) {
			menu.add(MENU_GROUP_MAIN, MENU_OPT_CLEAR, 3,
					R.string.menu_opt_clear_favotites).setIcon(
					R.drawable.ic_menu_delete);
			menu.add(MENU_GROUP_MAIN, MENU_OPT_EXPORT, 4,
					R.string.menu_opt_export)
					.setIcon(R.drawable.ic_menu_save);
			menu.add(MENU_GROUP_MAIN, MENU_OPT_EXPORT_XML, 5,
					R.string.menu_opt_export_xml).setIcon(
					R.drawable.ic_menu_save);
		}
		return true;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (pref_general_logenable) {
			Log.d(TAG, "onContextItemSelected"); // DBG
		}
		super.onContextItemSelected(item);
		int _id = item.getItemId();
		// The title-button menu has no AdapterContextMenuInfo, so the cursor stays where it was
		// and its ids fall through to showQuotesById.
		if (item.getMenuInfo() != null) {
			mBaseAdapterCursor.moveToPosition(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
					- getListView().getHeaderViewsCount());
		}
		if (mBaseAdapterCursor.getCount() > 0) {
			// The quote is built with the favorites type from the pressed row, so adding it files
			// a copy under favorites.
			BogrQuote bq = new BogrQuote(MENU_OPT_SHOW_FAVORITES,
					mBaseAdapterCursor.getString(2), null, mBaseAdapterCursor
							.getString(3), mBaseAdapterCursor.getString(4));
			switch (_id) {
			case MENU_CNTX_ADD_TO_FAVORITE:
				dbAdapter.insert(bq);
				Toast.makeText(this, R.string.dialog_title_addedtofaivorites,
						Toast.LENGTH_SHORT).show();
				mBaseAdapterCursor.requery();
				break;
			case MENU_CNTX_DEL_FROM_FAVORITE:
				deleteFromFavorites();
				break;
			case MENU_CNTX_COPY_AS_TEXT:
				copyAsText(bq);
				break;
			case MENU_CNTX_COPY_AS_LINK:
				copyAsLink(bq);
				break;
			case MENU_CNTX_SHARE:
				// The subject reads as app name, source title in brackets, then # and the quote
				// number; the body ends with a tag built from the app name.
				ShareVia(
						this,
						getResources().getString(R.string.app_name) + " ["
								+ sCurrentTitle + "]" + " #"
								+ bq.getTitle(),
						bq.getBody()
								+ "\n\n" + "#"
								+ getResources().getString(R.string.app_name));
				break;
			default:
				showQuotesById(_id);
				break;
			}
		} else {
			showQuotesById(_id);
		}

		return true;
	}

	private void showQuotes(int _type) {
		// The search button and its separator show only for a source with a search URL.
		search.setVisibility(mCBS.getUrlSearch() != null ? View.VISIBLE
				: View.GONE);
		refresh_separator
				.setVisibility(mCBS.getUrlSearch() != null ? View.VISIBLE
						: View.GONE);
		if (pref_general_logenable) {
			Log.d(TAG, "showQuotes(_type = " + _type + ")"); // DBG
		}

		pref_update_show_new = (mPrefs.getBoolean("pref_update_show_new", false) == true) && (mCBS != null) && (mCBS.getShowNew());
		pref_general_font_size = Integer.parseInt(mPrefs.getString(
				"pref_general_font_size", "13"));

		int lastQuoteNumber;
		// The adapter is detached before the old cursor is closed, so the list never reads a
		// closed cursor.
		setListAdapter(null);

		String _order = null;

		// Favorites are listed in DESC order, newest first; sources use the adapter's default
		// order, passed as null.
		if (_type == MENU_OPT_SHOW_FAVORITES) {
			_order = "DESC";
		}
		if (mBaseAdapterCursor != null) {
			mBaseAdapterCursor.close();
		}
		mBaseAdapterCursor = dbAdapter.fetchAll(_type, _order);

		// -1 when never saved, and the unread test needs a value above 0, so a source gets no
		// unread marks until its second download with new numbers.
		lastQuoteNumber = mPrefs.getInt("lastQuoteNumber_"
				+ _type, -1);
		if (pref_update_show_new) {
			Log.d(TAG, "showQuotes.lastQuoteNumber_" + _type + " =  "
					+ lastQuoteNumber); // DBG
		}
		switch (_type) {
		case MENU_OPT_SHOW_FAVORITES:
			// Favorites cannot be pulled to refresh, and their rows show the creation time instead
			// of the unread marker and star.
			mListView.setPullToRefreshEnabled(false);
			setWindowTitle(getResources().getString(
					R.string.menu_opt_show_favorites));
			mResourceAdapter = new ResourceCursorAdapter(this,
					R.layout.list_row, mBaseAdapterCursor) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					ImageView img = (ImageView) view
							.findViewById(R.id.list_row_imgstar);
					img.setVisibility(View.INVISIBLE);
					TextView title = (TextView) view
							.findViewById(R.id.list_row_title);
					TextView quote = (TextView) view
							.findViewById(R.id.list_row_body);
					TextView pubDate = (TextView) view
							.findViewById(R.id.list_row_pubdate);

					TextView crDate = (TextView) view
							.findViewById(R.id.list_row_crdate);
					ImageView unread = (ImageView) view
							.findViewById(R.id.unread_row);
					unread.setVisibility(View.INVISIBLE);
					title.setText(cursor.getString(2));
					// Column 5 holds milliseconds and is formatted with the dd.MM.yyyy HH.mm
					// pattern set in onCreate.
					crDate.setText(sdf.format(cursor.getLong(5)));
					String sbody = cursor.getString(3);
					// turn html links into "text ( url )"
					Pattern pattern = Pattern.compile(
							"<a href=\"(.*?)\">(.*?)</a>", Pattern.UNIX_LINES
									| Pattern.CASE_INSENSITIVE
									| Pattern.DOTALL);
					Matcher matcher = pattern.matcher(sbody);
					// For example <a href="u">t</a> becomes "t ( u )", and Linkify then makes u
					// clickable.
					sbody = matcher.replaceAll("$2 ( $1 )");
					quote.setText(sbody);
					quote.setTextSize(pref_general_font_size);
					Linkify.addLinks(quote, Linkify.WEB_URLS);
					pubDate.setText(cursor.getString(4));
				}
			};
			setListAdapter(mResourceAdapter);
			break;
		default:
			mListView.setPullToRefreshEnabled(true);
			// Showing any source stores it as lastSelect, which onCreate reopens when
			// remember-last-section is on.
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("lastSelect", _type);
			editor.commit();
			if (pref_general_logenable) {
				Log.d(TAG, "editor.putInt(\"lastSelect\"," + _type + ")\";");
			}
			mResourceAdapter = new ResourceCursorAdapter(this,
					R.layout.list_row, mBaseAdapterCursor) {
				@Override
				public void bindView(View view, Context context, Cursor cursor) {
					ImageView img = (ImageView) view
							.findViewById(R.id.list_row_imgstar);
					TextView title = (TextView) view
							.findViewById(R.id.list_row_title);
					TextView quote = (TextView) view
							.findViewById(R.id.list_row_body);
					TextView pubDate = (TextView) view
							.findViewById(R.id.list_row_pubdate);
					ImageView unread = (ImageView) view
							.findViewById(R.id.unread_row);
					TextView crDate = (TextView) view
							.findViewById(R.id.list_row_crdate);
					title.setText(cursor.getString(2));
					pubDate.setText(cursor.getString(4));
					crDate.setVisibility(View.INVISIBLE);
					String sbody = cursor.getString(3);
					Pattern pattern = Pattern.compile(
							"<a href=\"(.*?)\">(.*?)</a>", Pattern.UNIX_LINES
									| Pattern.CASE_INSENSITIVE
									| Pattern.DOTALL);
					Matcher matcher = pattern.matcher(sbody);
					sbody = matcher.replaceAll("$2 ( $1 )");
					quote.setText(sbody);
					quote.setTextSize(pref_general_font_size);
					Linkify.addLinks(quote, Linkify.WEB_URLS);

					// A row is marked unread only when show-new is on, a previous maximum exists
					// (above 0), and the row's number exceeds it. The number is read as in
					// parseTextToBase, decimal, then hex; any other is never new.
					int number = -1;
					try {
						number = Integer.parseInt(cursor.getString(2));
					} catch (NumberFormatException e) {
						try {
							number = Integer.parseInt(cursor.getString(2), 16);
						} catch (NumberFormatException e1) {
						}
					}
					// With lastQuoteNumber 100, row 105 gets the marker and row 100 does not; with
					// -1 or 0 no row is marked.
					if (((pref_update_show_new == true) && (lastQuoteNumber > 0 && number > lastQuoteNumber))) {
						unread.setVisibility(View.VISIBLE);
					} else {
						unread.setVisibility(View.INVISIBLE);
					}

					// Set favorite bitmap if it exist in favorites
					if (dbAdapter.isExist(cursor.getString(2),
							MENU_OPT_SHOW_FAVORITES)) {
						img.setImageResource(android.R.drawable.star_on);
					} else {
						img.setImageResource(android.R.drawable.star_off);
					}
				}
			};
			setListAdapter(mResourceAdapter);
			break;
		}
	}

	private boolean downloadQuotes(int _type, String _url, String _charset,
			Boolean _gzip, Boolean _showdialog) {
		// Orientation is locked until the worker's final runnable calls unlockScreenRotation, so
		// the screen does not rotate while the download runs.
		lockScreenRotation();
		if (pref_general_logenable) {
			Log.d(TAG, "downloadQuotes(" + _type + "," + _url + ")");
		}
		// The dialog is always created, because the worker's final runnable dismisses pd whether
		// or not it was shown.
		pd = BogrUtils.createProgressDialog(
				this,
				null,
				getResources().getString((R.string.dialog_title_wait)));
		// Reads as (adapter set and show-progress off) or no dialog requested. Either case gives a
		// toast and the title-bar spinner; anything else shows the blocking dialog.
		if (getListAdapter() != null
				&& !mPrefs.getBoolean("pref_notify_show_progress", true)
				|| !_showdialog) {
			setProgressBarIndeterminateVisibility(true);
			Toast.makeText(this, R.string.dialog_title_loading,
					Toast.LENGTH_SHORT).show();
		} else {
			pd.show();
		}
		canUpdate = true;
		// _type becomes the database type whose rows the parse deletes and refills.
		ParseHttpWorker parseBor = new ParseHttpWorker(_type, _url, _charset, _gzip);
		// Registering interrupts the previous worker. If that worker still finishes, its rows are
		// still posted, but isCurrentWorker stops its final UI update.
		setCurrentHttpWorker(parseBor);
		parseBor.start();

		return true;
	}

	private boolean downloadAllQuotes() {

		if (pref_general_logenable) {
			Log.d(TAG, "downloadAllQuotes()");
		}
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(
				R.layout.progress, null);
		// The dialog's bar and label are kept in fields because progressUpdater changes them from
		// the handler.
		pb = (ProgressBar) view.findViewById(R.id.progress_horizontal);
		pt = (TextView) view.findViewById(R.id.progressTitle);
		adb.setTitle(R.string.dialog_title_loading);
		adb.setView(view);
		adb.setCancelable(true);
		adb.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				canUpdate = false;
				if (pref_general_logenable) {
					Log.d(TAG, "canUpdate = false;");
				}
			}
		});
		pb.setProgress(0);
		// Each enabled source adds one to the bar; disabled sources are skipped without a step.
		pb.setMax(mBSH.getCount());
		ad = adb.show();
		canUpdate = true;
		Thread t = new Thread() {
			public void run() {
				int i;
				try {
					int N = mBSH.getCount();
					// canUpdate is checked before each source, so a cancel takes effect after the
					// source in progress is finished.
					for (i = 0; i < N && canUpdate; i++) {
						if (mPrefs.getBoolean("pref_sourse_enable_" + mBSH.get(i).getNumber(), mBSH.get(i).getDefEnable())) {
							mHandler.post(new progressUpdater(mBSH.get(i).getName(), 1, 1));
							String sWebText = getHttpContent(mBSH.get(i)
									.getUrlSource(), mBSH.get(i).getCharset(),
									mBSH.get(i).getGzip());
							if (sWebText != null) {
								// Each source is parsed under its own number with its own
								// expressions, which also overwrites sCurrentPage with that
								// source's token.
								parseTextToBase(mBSH.get(i).getNumber(),
										mBSH.get(i), sWebText);
							}
						}
					}
				} catch (Exception e) {
					Log.e(TAG, "Upd. Err:" + e.toString());
					e.printStackTrace();
				}
				// Posted even after an exception or cancel, so the dialog is always hidden and the
				// current source is redrawn with its own next-page token, which the loop overwrote.
				mHandler.post(new Runnable() {
					public void run() {
						canUpdate = false;
						ad.hide();
						prepGlobalVars(mCBS);
						showQuotes(mCBS.getNumber());
					}
				});

			}
		};
		t.start();
		return true;
	}

	/**
	 * Synchronized with isCurrentWorker because workers call that from their own threads.
	 */
	public synchronized void setCurrentHttpWorker(ParseHttpWorker _worker) {
		if (pref_general_logenable) {
			Log.d(TAG, "setCurrentHttpWorker"); // DBG
		}
		if (mWorker != null) {
			mWorker.interrupt();
		}
		mWorker = _worker;
	}

	public synchronized boolean isCurrentWorker(ParseHttpWorker _worker) {
		return (mWorker == _worker);
	}

	public String getHttpContent(String _url, String _charset,
			Boolean _use_gzip) {
		if (pref_general_logenable) {
			Log.d(TAG, "getHttpContent(" + _url + ")"); // DBG
		}
		try {
			if (!_url.startsWith("http://")) {
				_url = "http://" + _url;
			}
			String sResp = null;
			// The HTTP client comes from the application object and is shared by all downloads.
			HttpClient httpclient = app.getHttpClient();
			HttpGet httpGet = new HttpGet();

			httpGet.setURI(new URI(_url));

			if (_use_gzip) {
				httpGet.addHeader("Accept-Encoding", "gzip");
			}
			HttpResponse response = httpclient.execute(httpGet);
			// an empty charset means: take it from the response
			if (_charset.equals("")) {
				_charset = EntityUtils.getContentCharSet(response.getEntity());
			}
			// With gzip requested and answered, the body is read through GZIPInputStream. Any
			// exception here makes the method return null, and callers skip parsing on null.
			if (_use_gzip && response.getEntity().getContentEncoding() != null
					&& response.getEntity().getContentEncoding().getValue().equalsIgnoreCase("gzip")) {
				InputStream instream = response.getEntity().getContent();
				InputStream gzipInstream = new GZIPInputStream(instream);

				// Decoded with the source charset, or with the charset taken from the response
				// when the source gives an empty one.
				sResp = BogrUtils.convertStreamToString(gzipInstream, _charset);

			} else {
				sResp = EntityUtils.toString(response.getEntity(), _charset);
			}
			return sResp;

		} catch (Exception e) {
			e.printStackTrace();
			Log.d(TAG, "getHttpContent = null");
		}
		return null;
	}

	/**
	 * Runs on a worker thread and returns the text for a toast: group 1 of the source's error
	 * expression, the not-found string when nothing matched, or null.
	 */
	private String parseTextToBase(int _type, BogrSource _BS, String _text) {

		if (pref_general_logenable) {
			Log.d(TAG, "textToBase : " + _BS.toString() + "\n" + _text + "\n");
		}
		Matcher mError;
		Matcher mVals;
		Matcher mPage;
		// Reset first so a page without a next link leaves the footer hidden.
		sCurrentPage = null;
		String sResult = null;
		try {
			// A missing or failing error expression is only logged, and parsing goes on.
			mError = Pattern.compile(_BS.getRegError()).matcher(_text);
			if (mError.find()) {
				sResult = Html.fromHtml(mError.group(1)).toString();
			}
		} catch (Exception e) {
			Log.d(TAG, "Match mError:" + e.toString()); // DBG
		}

		// Group positions come from the source definition, so one content expression serves any
		// page layout.
		int iQuoteNumber = _BS.getPosSourceNumber();
		int iQuotePubdate = _BS.getPosSourceDate();
		int iQuoteText = _BS.getPosSourceText();
		int maxQuoteNumber = -1;
		try {
			mVals = Pattern.compile(_BS.getRegContent(),
					Pattern.DOTALL).matcher(_text);
			// The delete is posted before any adder, and the handler runs posts in order, so old
			// rows of the type go first. Even a page with no matches still empties the type.
			mHandler.post(new QuoteDeleter(_type));
			if (pref_general_logenable) {
				Log.d(TAG, "textToBase mVals.groupCount():" + mVals.groupCount());
			}
			while (mVals.find()) {
				String sQuoteNumber = mVals.group(iQuoteNumber);
				String sQuotePubdate = "";
				// A date position of 0 or less means the source has no date; newlines are removed
				// from the date.
				if (iQuotePubdate > 0) {
					sQuotePubdate = mVals.group(iQuotePubdate)
							.replaceAll("\n", "").replaceAll("\r", "");
				}

				// HTML entities are decoded first and remaining tags stripped, giving plain text
				// for the row.
				String sQuoteText = BogrUtils.removeHtmlTags(Html.fromHtml(
						mVals.group(iQuoteText)).toString());

				// When the number group did not take part in the match, the next group is used,
				// which serves expressions with two alternatives for the number.
				if (sQuoteNumber == null) {
					sQuoteNumber = mVals.group(iQuoteNumber + 1);
				}
				BogrQuote bq = new BogrQuote(_type, sQuoteNumber, null,
						sQuoteText, sQuotePubdate);

				// "123" reads as 123 and "1f" as 31. Anything else gets a random value from 0 to
				// 9999, which only affects the maximum.
				int intQuoteNumber = 0;
				try {
					intQuoteNumber = Integer.parseInt(sQuoteNumber);
				} catch (Exception e) {
					try {
						intQuoteNumber = Integer.parseInt(sQuoteNumber, 16);
					} catch (Exception e1) {
						intQuoteNumber = (int) (Math.random() * 10000);
					}
				}

				// The maximum is tracked only for sources with show-new enabled, so other sources
				// keep -1 and never update the stored numbers.
				if (maxQuoteNumber < intQuoteNumber && _BS.getShowNew()) {
					maxQuoteNumber = intQuoteNumber;
				}

				mHandler.post(new QuoteAdder(bq));

			}

			// find(0) resets the matcher and searches from the start; false means the content
			// expression matched nothing.
			if (!mVals.find(0)) {
				sResult = getResources().getString(
						R.string.dialog_toast_parse_not_found);
			}
		} catch (Exception e) {
			Log.e(TAG, "Match Exception \n" + _BS.toString() + "\n" + e.toString());
		}
		try {
			// Group 1 of the next-page expression is the token substituted for @val in the page
			// URL.
			if (_BS.getRegNext() != null) {
				mPage = Pattern.compile(_BS.getRegNext(),
						Pattern.DOTALL).matcher(_text);

				if (mPage.find()) {
					sCurrentPage = mPage.group(1);
					if (pref_general_logenable) {
						Log.d(TAG,
								"parseTextToBase.found mPage :"
										+ sCurrentPage);
					}
				} else {

					if (pref_general_logenable) {
						Log
								.d(TAG,
										"parseTextToBase.NOT found mPage :"
												+ _BS.getRegNext());
					}
				}
			}
		} catch (Exception e) {
			Log.d(TAG, "Match mPage:" + e.toString()); // DBG
		}

		// the previous maximum becomes the last seen quote number
		int lastQuoteNumber = mPrefs.getInt("maxQuoteNumber_" + _type, 0);
		if (pref_general_logenable) {
			Log.d(TAG, "parseTextToBase.? maxQuoteNumber_" + _type
					+ ":" + maxQuoteNumber + " > lastQuoteNumber_"
					+ _type + ":" + lastQuoteNumber);
		}
		// For example, a stored maximum of 200 and a page maximum of 250 save last=200 and
		// max=250, so rows above 200 are marked. A page maximum of 200 or less changes nothing.
		if (maxQuoteNumber > lastQuoteNumber) {

			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putInt("lastQuoteNumber_" + _type,
					lastQuoteNumber);
			editor.putInt("maxQuoteNumber_" + _type, maxQuoteNumber);
			editor.commit();
			if (pref_general_logenable) {
				Log.d(TAG, "parseTextToBase.set maxQuoteNumber_" + _type + "=" + maxQuoteNumber);
			}
			if (pref_general_logenable) {
				Log.d(TAG, "parseTextToBase.set lastQuoteNumber_" + _type + "=" + lastQuoteNumber);
			}
		}
		// When no token is found, the field stays null but an earlier saved token stays in
		// preferences, and prepGlobalVars reads that value back later.
		if (sCurrentPage != null) {
			SharedPreferences.Editor editor = mPrefs.edit();
			editor.putString("sCurrentPage_" + _type,
					sCurrentPage);
			editor.commit();
			if (pref_general_logenable) {
				Log.d(TAG, "parseTextToBase.set sCurrentPage_" + _type + "="
						+ sCurrentPage);
			}
		}
		if (pref_general_logenable) {
			Log.d(TAG, "parseTextToBase.textToBase.end");
		}
		return sResult;
	}

	/**
	 * One download and parse off the UI thread; its results reach the UI only through mHandler.
	 */
	private class ParseHttpWorker extends Thread {
		private String mUrl;
		private String mCharset;
		private int mType;
		private Boolean mGzip = false;
		private String sWebText;
		public String sError;

		public ParseHttpWorker(int _type, String _url, String _charset, Boolean _gzip) {
			if (pref_general_logenable) {
				Log.d(TAG, "ParseHttpWorker(" + _type + "," + _url + ")"); // DBG
			}
			mUrl = _url;
			mType = _type;
			mCharset = _charset;
			mGzip = _gzip;
		}

		public void run() {
			if (pref_general_logenable) {
				Log.d(TAG, "ParseHttpWorker.run()"); // DBG
			}
			// With no network an alert is posted and nothing is fetched, but the final runnable
			// below still dismisses the dialog and redraws.
			if (isOnline()) {
				sWebText = getHttpContent(mUrl, mCharset, mGzip);
				sError = null;
				if (sWebText != null) {
					// Parsing uses mCBS as it is at run time, so search results are parsed with
					// the current source's expressions.
					sError = parseTextToBase(mType, mCBS, sWebText);
				}
			} else {
				mHandler.post(new Runnable() {
					public void run() {
						AlertDialog.Builder noConnectionDialog = new AlertDialog.Builder(
								mContext);
						noConnectionDialog
								.setIcon(android.R.drawable.ic_dialog_alert);
						noConnectionDialog.setTitle(getResources().getString(
								R.string.dialog_title_noconnection));
						noConnectionDialog.setMessage(getResources().getString(
								R.string.dialog_title_noconnection_text));
						noConnectionDialog.setPositiveButton(getResources()
								.getString(R.string.dialog_title_button_ok), null);
						noConnectionDialog.show();
					}
				});
			}

			// Only the worker still registered redraws; a superseded worker ends without touching
			// the UI.
			if (isCurrentWorker(this)) {
				mHandler.post(new Runnable() {
					public void run() {
						if (pref_general_logenable) {
							Log.d(TAG, "ParseHttpWorker.mHandler.post"); // DBG
						}
						if (sCurrentPage != null) {
							mReadMore.setVisibility(View.VISIBLE);
						} else {
							mReadMore.setVisibility(View.GONE);
						}
						if (sError != null) {
							Toast.makeText(mContext, ParseHttpWorker.this.sError,
									Toast.LENGTH_LONG).show();
						}
						pd.dismiss();
						canUpdate = false;
						setProgressBarIndeterminateVisibility(false);
						// Posted after the parse's delete and adders, so the redraw sees the new
						// rows; for a search the list shows the search type.
						showQuotes(mType);
						// unlock ROTATION
						unlockScreenRotation();
						mListView.onRefreshComplete();
					}
				});
			}
		}
	}

	private void showPreference() {
		Intent i = new Intent(this, BogrPref.class);
		// Request code 1 makes onActivityResult reload the activity.
		startActivityForResult(i, 1);
	}

	private void showComics() {
		Intent i = new Intent(this, ComicsActivity.class);
		startActivity(i);
	}

	private void showFavorites() {

		// mPrevPage keeps the last real source, so opening favorites twice does not make Back
		// return to favorites.
		if (mCurrentPage != MENU_OPT_SHOW_FAVORITES) {
			mPrevPage = mCurrentPage;
		}
		mCurrentPage = MENU_OPT_SHOW_FAVORITES;
		mReadMore.setVisibility(View.GONE);
		showQuotes(mCurrentPage);
	}

	private void showQuotesById(int _id) {
		// Linear search by source number; an id that matches no source leaves the screen
		// unchanged.
		for (int i = 0; i < mBSH.getCount(); i++) {
			if (mBSH.get(i).getNumber() == _id) {
				prepGlobalVars(mBSH.get(i));

				// Selecting a source downloads it by default; with the preference off only stored
				// rows are shown.
				if (mPrefs.getBoolean(
						"pref_update_allow_update_after_select", true)) {
					downloadQuotes(mCurrentPage, sCurrentSourceUrl,
							sCurrentCharset, sCurrentUseGzip, true);
				}else{
					showQuotes(mCurrentPage);
				}
				break;
			}
		}

	}

	private void copyToClipboard(String _str) {
		ClipboardManager clip = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
		clip.setText(_str);
	}

	private void copyAsText(BogrQuote _i) {
		// Clipboard text reads #number(date) on the first line, then the body.
		copyToClipboard("#" + _i.getTitle() + "("
				+ _i.getPubDate() + ")\n"
				+ _i.getBody());

		Toast.makeText(this, R.string.dialog_title_copyedastext,
				Toast.LENGTH_SHORT).show();
	}

	private void copyAsLink(BogrQuote _i) {
		// The quote number replaces @val in the source's item URL, and the toast shows the
		// resulting link.
		String link = sCurrentSourceItemUrl
				.replace("@val", _i.getTitle());
		copyToClipboard(link);
		Toast.makeText(this, link, Toast.LENGTH_SHORT).show();
	}

	private Boolean showSearchDialog(String _text) {

		if (pref_general_logenable) {
			Log.d(TAG, "showSearchDialog");
		}

		LayoutInflater factory = LayoutInflater.from(this);
		View textEntryView = factory.inflate(R.layout.search, null);
		searchEditText = (TextView) textEntryView.findViewById(R.id.searchEditText);
		if (_text != null) {
			searchEditText.setText(_text);
		}
		searchShowPage = (CheckBox) textEntryView.findViewById(R.id.searchShowpage);
		// Only an empty page URL disables the page option; a null one leaves it enabled.
		if ("".equals(mCBS.getUrlPage())) {
			searchShowPage.setEnabled(false);
		}
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_info)
				.setTitle(R.string.dialog_title_search).setView(textEntryView)
				.setPositiveButton(R.string.dialog_title_button_search_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								makeSearch(searchEditText.getText().toString(), searchShowPage
										.isChecked());
							}
						})
				.setNegativeButton(R.string.dialog_title_button_search_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
							}
						}).show();
		return true;
	}

	private void makeSearch(String _search, Boolean showPage) {
		String url = mCBS.getUrlSearch();
		String charset = mCBS.getCharset();
		Boolean gzip = mCBS.getGzip();
		sCurrentPage = null;

		url = sCurrentSourceSearchUrl;
		setWindowTitle(sCurrentTitle + " ? " + _search);
		mReadMore.setVisibility(View.GONE);
		try {
			// a positive number means a page or a single item, anything else a text search
			if (Integer.parseInt(_search) > 0) {
				if (showPage) {
					url = sCurrentSourcePageUrl.replace("@val", _search);
					mReadMore.setVisibility(View.VISIBLE);
					setWindowTitle(sCurrentTitle + " > " + _search);
					mReadMore.setVisibility(View.VISIBLE);
				} else {
					url = sCurrentSourceItemUrl.replace("@val", _search);
					setWindowTitle(sCurrentTitle + " ? " + _search);
				}
			}

		} catch (Exception e) {
			try {
				// Free text is URL-encoded in ENC before replacing @val in the search URL.
				url = sCurrentSourceSearchUrl.replace("@val", URLEncoder.encode(
						_search, ENC));
			} catch (UnsupportedEncodingException use) {
				use.printStackTrace();
				Log.e(TAG, "Unable to encode " + url);
			}
		}

		if (url != null) {

			// Results are stored under the search type, so a search never replaces a source's own
			// rows.
			downloadQuotes(MENU_OPT_SEARCH, url, charset, gzip, true);
		}
	}

	private Boolean deleteAllFavorites() {
		if (pref_general_logenable) {
			Log.d(TAG, "deleteAllFavorites"); // DBG
		}
		new AlertDialog.Builder(this)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle(R.string.dialog_title_clear_favorites)
				.setMessage(R.string.dialog_title_clear_favorites_summary)
				.setPositiveButton(R.string.dialog_title_button_clear_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

								// mCurrentPage is favorites here, since the clear item is only
								// offered on the favorites page.
								dbAdapter.deleteAll(mCurrentPage);
								mBaseAdapterCursor.requery();
								Toast.makeText(mContext,
										R.string.dialog_title_deleted,
										Toast.LENGTH_SHORT).show();
							}
						})
				.setNegativeButton(R.string.dialog_title_button_search_cancel,
						null).show();
		return true;
	}

	private Boolean exportFavoritesToFile() {
		if (pref_general_logenable) {
			Log.d(TAG, "exportFavoritesToFile"); // DBG
		}
		try {

			File root = Environment.getExternalStorageDirectory();

			Calendar cal = Calendar.getInstance();
			String DATE_FORMAT_NOW = "yyyyMMdd";
			SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
			String dt = sdf.format(cal.getTime());
			// The name carries the day as yyyyMMdd, so a second export on the same day overwrites
			// the first.
			String file = "Bogr_Fav_" + dt + ".txt";
			File f = new File(root, file);

			FileWriter fw = new FileWriter(f);
			BufferedWriter out = new BufferedWriter(fw);

			// Exports the rows of mBaseAdapterCursor, which is the favorites list in its displayed
			// newest-first order.
			if (mBaseAdapterCursor.moveToFirst()) {
				do {
					out.write("------------------------------------------\n"
							+ mBaseAdapterCursor.getString(2) + "\n"
							+ mBaseAdapterCursor.getString(4) + "\n"
							+ mBaseAdapterCursor.getString(3) + "\n");
					out.write("\n\n\n");
				} while (mBaseAdapterCursor.moveToNext());
			}

			out.close();
			Toast.makeText(
					this,
					getResources().getString(R.string.dialog_export_to_txt)
							+ " " + root.toString() + "/" + file,
					Toast.LENGTH_SHORT).show();
		} catch (IOException e) {
			Toast.makeText(this, R.string.dialog_export_noexternal,
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	private Boolean exportFavoritesToXmlFile() {

		if (pref_general_logenable) {
			Log.d(TAG, "exportFavoritesToXmlFile"); // DBG
		}
		try {
			File root = Environment.getExternalStorageDirectory();

			// Fixed name, so each XML export overwrites the last.
			String file = "Bogr_Fav.xml";
			File f = new File(root, file);

			FileWriter fw = new FileWriter(f);
			BufferedWriter out = new BufferedWriter(fw);

			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", "quotes");
			serializer.attribute("", "count", String.valueOf(mBaseAdapterCursor
					.getCount()));
			// Walks from last to first, which reverses the newest-first order and writes the
			// oldest favorite first.
			if (mBaseAdapterCursor.moveToLast()) {
				do {
					serializer.startTag("", "quote");
					serializer.attribute("", "type", mBaseAdapterCursor
							.getString(1));
					// The number attribute carries column 0, the row id; the quote number goes
					// into title.
					serializer.attribute("", "number", mBaseAdapterCursor
							.getString(0));
					serializer.attribute("", "crdate", mBaseAdapterCursor
							.getString(5));
					serializer.attribute("", "pbdate", mBaseAdapterCursor
							.getString(4));
					serializer.attribute("", "title", mBaseAdapterCursor
							.getString(2));
					serializer.text(mBaseAdapterCursor.getString(3));
					serializer.endTag("", "quote");
				} while (mBaseAdapterCursor.moveToPrevious());
			}
			serializer.endTag("", "quotes");
			serializer.endDocument();
			out.close();
			Toast.makeText(
					this,
					getResources().getString(R.string.dialog_export_to_txt)
							+ " " + root.toString() + "/" + file,
					Toast.LENGTH_SHORT).show();

		} catch (IOException e) {
			Toast.makeText(this, R.string.dialog_export_noexternal,
					Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	private void deleteFromFavorites() {
		// Deletes by the row id of the cursor row that onContextItemSelected moved to.
		dbAdapter.delete(mBaseAdapterCursor.getInt(0));
		Toast.makeText(this, R.string.dialog_title_deleted, Toast.LENGTH_SHORT)
				.show();
		mBaseAdapterCursor.requery();
	}

	private void wakeLock() {
		if (pref_general_logenable) {
			Log.d(TAG, "wakeLock()"); // DBG
		}
		// The flag keeps acquire and release balanced when resume and pause repeat.
		if (!mWakeLockEnabled) {
			mWakeLock.acquire();
			mWakeLockEnabled = true;
			if (pref_general_logenable) {
				Log.d(TAG, "wakeLock().mWakeLockEnabled = true;");
			}
		}
	}

	private void wakeUnlock() {
		if (pref_general_logenable) {
			Log.d(TAG, "wakeUnlock()");
		}
		if (mWakeLockEnabled) {
			mWakeLock.release();
			mWakeLockEnabled = false;
			if (pref_general_logenable) {
				Log.d(TAG, "wakeUnlock().mWakeLockEnabled = false;");
			}
		}
	}

	@Override
	public void onActivityResult(int _requestCode, int _resultCode,
			Intent _data) {
		super.onActivityResult(_requestCode, _resultCode, _data);
		switch (_requestCode) {
		// Any return from the preferences screen reloads the activity so changed settings take
		// effect.
		case 1:
			reload();
			break;
		}
	}

	   public static void setLanguage(Context context, String language) {
		     Locale locale;
		     // null or "default" keeps the device locale; any other value is used as a language
		     // code.
		     if (language == null || language.equals("default")) {
		        locale = Locale.getDefault();
		        }
		     else {
		        locale = new Locale(language);
		        }
		     Configuration config = new Configuration();
		     config.locale = locale;
		     context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
		}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		// Not cancelable, so the user must answer Yes, which finishes the activity, or No.
		case DIALOG_REALLY_EXIT_ID:
			dialog = new AlertDialog.Builder(this)
					.setMessage(R.string.dialog_really_exit).setCancelable(
							false).setPositiveButton(
							R.string.dialog_button_Yes,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									finish();
								}
							}).setNegativeButton(R.string.dialog_button_No,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							}).create();
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * Opens the system chooser with subject and text as a plain-text send.
	 */
	public static void ShareVia(Context _cntx, String _subject, String _body) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");
		share.putExtra(Intent.EXTRA_SUBJECT, _subject);
		share.putExtra(Intent.EXTRA_TEXT, _body);
		_cntx.startActivity(Intent.createChooser(share, (_cntx
				.getResources().getString(R.string.menu_cntx_share))));
	}
	public Locale getLocale() {
        String localeName = PreferenceManager.getDefaultSharedPreferences(this)
                .getString("pref_locale_key", null);
        // Empty, null or "auto" returns the locale captured in onCreate before setupLocale ran, so
        // switching back restores the original default.
        if (BogrUtils.isNullOrEmpty(localeName) || "auto".equalsIgnoreCase(localeName)) {
            return mDefaultLocale;
        } else {
            return new Locale(localeName);
        }
    }

    public void setupLocale() {
        Locale.setDefault(getLocale());
    }

	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    // A network that is still connecting also counts as online.
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
    /**
     * True only when a fixed remote host answers HTTP 200, with a connect timeout of 1000 ms; an
     * IOException gives false.
     */
    public static boolean isOnlineByTestConnection(Context context) {
    	boolean isConn = false;
    	try{
        ConnectivityManager cm =
            (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo().isConnectedOrConnecting()) {
        	URL url = new URL("http://ya.ru"); // any remote server of your choice
    		HttpURLConnection urlc = (HttpURLConnection) url.openConnection();
    		urlc.setRequestProperty("User-Agent", "Android");
    		urlc.setRequestProperty("Connection", "close");
    		urlc.setConnectTimeout(1000);// in milliseconds
    		urlc.connect();

            if (urlc.getResponseCode() == 200) {
              isConn = true;
            }
        }
    	}catch (IOException e) {
			e.printStackTrace();
		}
        return isConn;
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean _return;
		int action = event.getAction();
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		// With volume scrolling on, both key-down and key-up are consumed so the volume does not
		// change, and only key-down scrolls.
		case KeyEvent.KEYCODE_VOLUME_UP:
			// volume keys scroll the list when enabled
			if (mPrefs.getBoolean("pref_general_volume_scroll", false)) {
				if (action == KeyEvent.ACTION_DOWN) {
					scrollToPrevious();
				}
				_return = true;
			} else {
				_return = super.dispatchKeyEvent(event);
			}
			break;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			if (mPrefs.getBoolean("pref_general_volume_scroll", false)) {
				if (action == KeyEvent.ACTION_DOWN) {
					scrollToNext();
				}
				_return = true;
			} else {
				_return = super.dispatchKeyEvent(event);
			}
			break;
		case KeyEvent.KEYCODE_BACK:
			if (action == KeyEvent.ACTION_DOWN) {
				// Back from favorites returns to the previous source, which may start its download
				// as showQuotesById does.
				if (mCurrentPage == MENU_OPT_SHOW_FAVORITES
						&& mPrevPage != mCurrentPage) {
					showQuotesById(mPrevPage);
					_return = true;
					break;
				}
				// With exit confirmation on, Back shows the dialog instead of leaving.
				if (mPrefs.getBoolean("pref_general_exit_query", false)) {
					showDialog(DIALOG_REALLY_EXIT_ID);
					_return = true;
					break;
				}
			}
			_return = super.dispatchKeyEvent(event);
			break;
		default:
			_return = super.dispatchKeyEvent(event);
		}
		return _return;
	}

	private void scrollToNext() {
		int currentPosition = getListView().getFirstVisiblePosition();
		// Moves the selection one row past the first visible row unless that row is already the
		// last.
		if (currentPosition != getListView().getCount() - 1) {

			getListView().setSelection((currentPosition + 1));
			getListView().clearFocus();
		}
	}

	private void scrollToPrevious() {
		int currentPosition = getListView().getFirstVisiblePosition();
		if (currentPosition != 0) {
			getListView().setSelection(currentPosition - 1);
			getListView().clearFocus();
		}
	}

	/**
	 * Always portrait; onCreate and onConfigurationChanged store it in mRuntimeOrientation.
	 */
	protected int getScreenOrientation() {
		return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	}

	// On rotation, stay locked if the preference says so.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (pref_general_logenable) {
			Log.d(TAG, "onConfigurationChanged...");
		}
		// With locking on, the stored orientation is requested again after each change; otherwise
		// the stored value is refreshed.
		if (mPrefs.getBoolean("pref_general_lockorientation", false)) {
			super.onConfigurationChanged(newConfig);
			setRequestedOrientation(mRuntimeOrientation);
		} else {
			mRuntimeOrientation = getScreenOrientation();
			super.onConfigurationChanged(newConfig);
		}

	}

	// rotate
	private void lockScreenRotation() {
		// Stop the screen orientation changing during an event

		int currentOrientation = getResources().getConfiguration().orientation;
		// The display rotation tells normal from reversed, and the configuration tells portrait
		// from landscape. For example, rotation 270 in landscape requests reverse landscape.
		int rotation = getWindowManager().getDefaultDisplay().getOrientation();
		// The reverse orientations came with API level 9. At API level 8 and below they are
		// replaced by plain landscape and portrait.
		int SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
		int SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
		if (getSdkInt() <= Build.VERSION_CODES.FROYO) {
			SCREEN_ORIENTATION_REVERSE_LANDSCAPE = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			SCREEN_ORIENTATION_REVERSE_PORTRAIT = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		}

		if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90) {
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} else if (rotation == Surface.ROTATION_180
				|| rotation == Surface.ROTATION_270) {
			if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_PORTRAIT);
			} else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
				setRequestedOrientation(SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
			}
		}
	}

	private void unlockScreenRotation() {
		// Lets the system pick the orientation again once the download has finished.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	}

	public static int getSdkInt() {
		int sdkInt = Build.VERSION_CODES.CUPCAKE;
		// A 1.5 release gets CUPCAKE. The SDK_INT read sits in a nested class so that a VerifyError on
		// older platforms is confined to that call.
		if (!Build.VERSION.RELEASE.startsWith("1.5")) {
			try {
				sdkInt = HelperInternal.getSdkIntInternal();
			} catch (VerifyError e) {
			}
		}
		return sdkInt;
	}

	/**
	 * Holds the SDK_INT read apart so a VerifyError stays inside getSdkInt's try block.
	 */
	private static class HelperInternal {
		private static int getSdkIntInternal() {
			return Build.VERSION.SDK_INT;
		}
	 }

	 private void showSmilerDialog()
	 {
		    LayoutInflater inflater = this.getLayoutInflater();
		    // Inflates the promotion layout into a dialog whose Yes button opens a store listing
		    // through a market: URI.
		    View dialoglayout = inflater.inflate(R.layout.smiler, (ViewGroup) findViewById(R.id.dialog_layout_root));

		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	         builder.setView(dialoglayout);
	         // Set up the buttons
	         builder.setPositiveButton(R.string.dialog_button_Yes, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {
	            	 Intent intent = new Intent(Intent.ACTION_VIEW,
			                           Uri.parse("market://details?id=com.example.promo"));
			                      startActivity(intent);
	             }
	         });
	         builder.setNegativeButton(R.string.dialog_button_Cancel, new DialogInterface.OnClickListener() {
	             @Override
	             public void onClick(DialogInterface dialog, int which) {

	             }
	         });

	         builder.show();

	         new AlertDialog.Builder(this)
	           .setMessage(R.string.dialog_smiler)
	           .setIcon(R.drawable.ic_launcher)
	           .setTitle("Smiler!")
	           .setPositiveButton(R.string.dialog_button_Yes, new DialogInterface.OnClickListener() {
			                 public void onClick(DialogInterface arg0, int arg1) {
			                      Intent intent = new Intent(Intent.ACTION_VIEW,
			                           Uri.parse("market://details?id=com.example.promo"));
			                      startActivity(intent);
			                 }
			            })
	                 .setNegativeButton(R.string.dialog_button_Cancel, new DialogInterface.OnClickListener() {
	                      public void onClick(DialogInterface arg0, int arg1) {

	                      }
	                 });
	          	// Pull-to-refresh is enabled again, and smiler_dialog is stored as false in
	          	// preferences.
	          	mListView.setPullToRefreshEnabled(true);
			    SharedPreferences.Editor editor = mPrefs.edit();
			    editor.putBoolean("smiler_dialog", false);
			    editor.commit();

	 }

	/**
	 * Posted by parseTextToBase so the database delete runs on the UI thread, ahead of the adders
	 * posted after it.
	 */
	private class QuoteDeleter implements Runnable {

		int mType;

		QuoteDeleter(int _type) {
			mType = _type;
		}

		public void run() {
			dbAdapter.deleteAll(mType);
		}
	}

	/**
	 * Inserts one parsed quote on the UI thread, in the order the posts were made.
	 */
	private class QuoteAdder implements Runnable {

		BogrQuote mItem;

		QuoteAdder(BogrQuote item) {
			mItem = item;
		}

		public void run() {
			dbAdapter.insert(mItem);
		}
	}

	/**
	 * Advances the download-all dialog's primary and secondary bars by p1 and p2 and shows the
	 * source name in its label.
	 */
	private class progressUpdater implements Runnable {
		String title;
		int p1;
		int p2;

		progressUpdater(String _title, int _p1, int _p2) {
			title = _title;
			p1 = _p1;
			p2 = _p2;

		}

		public void run() {
			pb.incrementProgressBy(p1);
			pb.incrementSecondaryProgressBy(p2);
			pt.setText(title);
		}

	}

}
