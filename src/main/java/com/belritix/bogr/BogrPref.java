/*
 * Builds and handles the app's settings screen. On creation it applies the saved language, loads
 * the XML preferences, then adds one checkbox per data source from BogrSourceHelper, grouped under
 * category headers. Clicks on fixed preference keys open an about dialog, a donate activity, a
 * changelog fetched over HTTP, or confirmation dialogs that start a background export or import of
 * the database file between app storage and external storage. Each background task shows a
 * progress dialog in onPreExecute and, in onPostExecute, dismisses it and reports the outcome. The
 * changelog loader shares mProgressDialog with showChangeLog, which must create that dialog before
 * the task is executed.
 */
package com.belritix.bogr;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belritix.bogr.utils.BogrUtils;
import com.belritix.bogr.utils.FileUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

public class BogrPref  extends PreferenceActivity {
	
	private static final String TAG = "app.example";

	/**
	 * Created in showChangeLog, then shown and dismissed by TextLoader; null until the first
	 * changelog request.
	 */
	private ProgressDialog mProgressDialog = null;
	/**
	 * Holds the most recent changelog task; a new one is created on each request, because an
	 * AsyncTask can be executed only once.
	 */
	private TextLoader mChangeLogLoader = null;
	public static final String URL_HOST = "http://files.example/u/0000000/Smiler/";
	public static final String URL_CHANGELOG = URL_HOST+"bogrchangelog.txt";
	/**
	 * Built in onCreate, from the external source file when it exists, otherwise with the
	 * one-argument constructor.
	 */
	BogrSourceHelper mBSH;
	
	ListPreference mLanguage;
	ListPreference mTheme;
	ListPreference mUpdateInterval;
	ListPreference mFontSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		// Supplies the saved language here and the stored checkbox states read in the source loop
		// below.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

		// Applied before the preference XML is inflated; a language that was never saved falls
		// back to "default".
		Main.setLanguage(this, prefs.getString("pref_general_language", "default"));		
		
		addPreferencesFromResource(R.xml.pref);
		
		// Whether this file exists picks both the helper constructor and the summary text set on
		// the source screen below.
		File source = new File(Main.SOURCE);

		if(source.exists()){
			mBSH = new BogrSourceHelper(this,Main.SOURCE);
		}else{
			mBSH = new BogrSourceHelper(this);
		}
        
        
		
		// The generated source checkboxes and their category headers are all added to this nested
		// screen.
		PreferenceScreen prefScreen = (PreferenceScreen)getPreferenceManager().findPreference("source_preference");
		if(source.exists()){
			prefScreen .setSummary(R.string.title_pref_source_external);
		}else{
			prefScreen .setSummary(R.string.title_pref_source_default);
		}
		
		// A new category header is added whenever a source's group differs from the previous one,
		// so sources must arrive in group order. For example, groups A, A, B, A produce the
		// headers A, B, A.
		String group = "";
		CheckBoxPreference cbp;
		BogrSource mBS;
		
		
		for(int i=0;i<mBSH.getCount();i++){
			mBS = mBSH.get(i);
			if(!mBS.getGroup().equals(group)){
				group = mBS.getGroup();
				PreferenceCategory cat = new PreferenceCategory(this);
				cat.setTitle(group);
				prefScreen.addPreference(cat);
			}
			cbp = new CheckBoxPreference(this);
			// The key is built from the source number, e.g. number 3 gives "pref_sourse_enable_3".
			// The same key is read on the next lines, with the source's own default used when
			// nothing is stored yet.
			cbp.setKey("pref_sourse_enable_"+mBS.getNumber());
		    cbp.setTitle(mBS.getName());
		    cbp.setChecked(prefs.getBoolean("pref_sourse_enable_"+mBS.getNumber(), mBS.getDefEnable()));
		    cbp.setSummary(mBS.getInfo());
		    // Locked sources are still listed but cannot be toggled.
		    cbp.setEnabled(!mBS.getLock());
		    prefScreen.addPreference(cbp);
		}
		
		// Fixed extra checkbox added after all generated sources; it is always disabled and
		// defaults to unchecked.
		cbp = new CheckBoxPreference(this);
		cbp.setKey("pref_sourse_enable_bash_comics");
	    cbp.setTitle(R.string.title_pref_general_data_source_allow_bash_comics);
	    cbp.setChecked(prefs.getBoolean("pref_sourse_enable_bash_comics", false));
	    cbp.setSummary(R.string.title_pref_general_data_source_allow_bash_comics_summary);
	    cbp.setEnabled(false);
	    prefScreen.addPreference(cbp);
	    
		mLanguage = (ListPreference)findPreference("pref_general_language");
		// The summary shows the readable entry that matches the stored value, not the raw value.
		mLanguage.setSummary(mLanguage.getEntries()[mLanguage.findIndexOfValue(mLanguage.getValue())]);
		
		// Returning true lets the new value be saved; the summary gains the restart note because
		// the language is applied only in onCreate.
		mLanguage.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				
				String newValue = arg1.toString();
				// The index is looked up for the incoming value, because getValue still returns
				// the old value while this listener runs.
				int i = mLanguage.findIndexOfValue(newValue);
				mLanguage.setSummary(mLanguage.getEntries()[i]+", "+getResources().getString(R.string.title_needrestart));
				
				return true;
			}

		});
		
		mTheme = (ListPreference)findPreference("pref_general_theme");
		mTheme.setSummary(mTheme.getEntries()[mTheme.findIndexOfValue(mTheme.getValue())]); 
		
		mTheme.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				
				String newValue = arg1.toString();
				int i = mTheme.findIndexOfValue(newValue);
				mTheme.setSummary(mTheme.getEntries()[i]+", "+getResources().getString(R.string.title_needrestart));

				return true;
			}

		});
		
		// Same summary pattern as language and theme, but without the restart note.
		mFontSize = (ListPreference)findPreference("pref_general_font_size");
		mFontSize.setSummary(mFontSize.getEntries()[mFontSize.findIndexOfValue(mFontSize.getValue())]);
		
		mFontSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			@Override
			public boolean onPreferenceChange(Preference arg0, Object arg1) {
				
				String newValue = arg1.toString();
				int i = mFontSize.findIndexOfValue(newValue);
				mFontSize.setSummary(mFontSize.getEntries()[i]);

				return true;
			}

		});
	}
	  
	/**
	 * Each key is tested in its own if, and the click is always passed on to super afterwards, so
	 * nested screens still open normally.
	 */
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, final Preference preference) {
		
		String version = BogrUtils.getAppVersion(this);
		
		if ("about".equals(preference.getKey())) {
			// The source folder is created every time the about dialog is opened.
			File source = new File(Main.SOURCEFOLDER);
			source.mkdirs();
			Log.d(TAG,"Make dirs:"+Main.SOURCEFOLDER);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);			
			builder.setIcon(R.drawable.icon);
        	LayoutInflater inflater = LayoutInflater.from(this);
        	View qView = inflater.inflate(R.layout.about, null);

        	TextView tvText = (TextView) qView.findViewById(R.id.aboutText);
        	TextView tvTitle = (TextView) qView.findViewById(R.id.aboutTitle);

        	tvTitle.setText(getResources().getString(R.string.app_name)+" "+version);
        	tvText.setText(getResources().getString(R.string.title_pref_general_about));
        	// Web addresses and email addresses in the about text become tappable links.
        	Linkify.addLinks(tvText, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
        	
			builder.setView(qView);
			
			builder.setPositiveButton(R.string.dialog_title_button_ok, null);
			builder.show();
			
			//Для отладки
			SharedPreferences appPrefs = PreferenceManager.getDefaultSharedPreferences(this);
			// Every stored key and value is written to the debug log, one line per key.
			Map<String, ?> prefMap = appPrefs.getAll();
			for (String key : prefMap.keySet()) {
				Log.d(TAG, "PREF KEY: "+key+", VALUE: "+prefMap.get(key));
			}
		}
		if ("donate".equals(preference.getKey())) {
			startActivity(new Intent(this,DonateActivity.class));
		}
		if ("whatisnew".equals(preference.getKey())) {
			showChangeLog();
		}
		if ("backup".equals(preference.getKey())) {
			// On Yes, the export starts only if external storage is mounted; otherwise a toast is
			// shown and nothing is written.
			new AlertDialog.Builder(this).setMessage(R.string.dialog_backup_query)
			.setTitle(R.string.title_pref_backup).setIcon(android.R.drawable.ic_dialog_info)
			.setPositiveButton(R.string.dialog_button_Yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface arg0, int arg1) {
	        	   if(isExternalStorageAvail()){
		        	   Log.i(TAG, "importing database from external storage, and resetting database");
					   new ExportDatabaseTask().execute();
	        	   }else{
	        		   Toast.makeText(BogrPref.this, R.string.dialog_export_noexternal, Toast.LENGTH_SHORT).show();
	        	   }
	           }
	       })
	       .setNegativeButton(R.string.dialog_button_No, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface arg0, int arg1) {
	           }
	       }).show();
		}
		if ("restore".equals(preference.getKey())) {
			// Same flow as backup, but it starts ImportDatabaseTask, which overwrites the app's
			// database file.
			new AlertDialog.Builder(this).setMessage(R.string.dialog_restore_query)
			.setTitle(R.string.title_pref_restore).setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(R.string.dialog_button_Yes, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface arg0, int arg1) {
		        	   if(isExternalStorageAvail()){
		        		   Log.i(TAG, "importing database from external storage, and resetting database");
						   new ImportDatabaseTask().execute();
					   }else{
						   Toast.makeText(BogrPref.this, R.string.dialog_export_noexternal, Toast.LENGTH_SHORT).show();
					   }
		           }
		       })
		       .setNegativeButton(R.string.dialog_button_No, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface arg0, int arg1) {
		           }
		       }).show();
		}
		if ("smiler".equals(preference.getKey())) {
			showSmilerDialog();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}
	
	/**
	 * Yes opens a store listing through an ACTION_VIEW intent; Cancel just closes the dialog.
	 */
	private void showSmilerDialog(){
		
		new AlertDialog.Builder(this).setMessage(R.string.dialog_smiler)
		.setIcon(R.drawable.ic_launcher).setTitle("Smiler!")
		.setPositiveButton(R.string.dialog_button_Yes, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface arg0, int arg1) {
	        	   Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=ru.droidlab.bogrpro"));
	        	   startActivity(intent);
	           }
	       })
	       .setNegativeButton(R.string.dialog_button_Cancel, new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface arg0, int arg1) {
	           }
	       }).show();
	}
	
	@Override
	public void onResume(){
		super.onResume();

	}
	
	//Проверка доступности SD карты
	private boolean isExternalStorageAvail(){
		 // Only the fully mounted state counts; any other state, including read-only, returns
		 // false.
		 String state = Environment.getExternalStorageState();
		 if (Environment.MEDIA_MOUNTED.equals(state)) {
			 return true;
		 }else{
			 return false;
		 }
	}
	
	private void showChangeLog() {
		
		// When offline, only a toast is shown and no task or progress dialog is created.
		if(!BogrUtils.isOnline(this,false)){
			Toast.makeText(this, R.string.dialog_title_noconnection_text, Toast.LENGTH_SHORT).show();
		}else{
			// The dialog must exist before execute, because TextLoader.onPreExecute shows it.
			mProgressDialog = new ProgressDialog(this);
	        mProgressDialog.setMessage(getString(R.string.dialog_title_wait));
	        mProgressDialog.setIndeterminate(false);
	        mProgressDialog.setCancelable(true);
	        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        
			mChangeLogLoader = new TextLoader();
			mChangeLogLoader.execute(URL_CHANGELOG);
		}
	}
	/**
	 * The downloaded text is kept in the field text rather than passed as the task result;
	 * doInBackground always returns null, and onPostExecute reads the field.
	 */
	private class TextLoader extends AsyncTask<String, Integer, String> {

		String text = null;
		@Override
		protected void onPreExecute(){
			mProgressDialog.show();
		}
		@Override
	    protected String doInBackground(String... _url) {
			try{
				// An empty charset makes getHttpContent take the charset from the response; gzip
				// is not requested.
				text = getHttpContent(_url[0], "" ,false);
			}catch(Exception e){
				text=null;
			}
			return null;
	        
	    }
		@Override
	    protected void onPostExecute(String _result) {
			mProgressDialog.dismiss();
			
			// When the download failed or came back empty, only the progress dialog is dismissed
			// and no changelog dialog appears.
			if(!BogrUtils.isNullOrEmpty(text)){
				AlertDialog.Builder builder = new AlertDialog.Builder(BogrPref.this);
				builder.setTitle(getString(R.string.dialog_title_what_is_new));
				builder.setMessage(text);
				builder.setPositiveButton(R.string.dialog_button_Cancel, null);
				builder.show();
			}
		}
	}
	/**
	 * Returns the response body as a string, or null if any step throws.
	 */
	public String getHttpContent(final String _url, final String _charset, final Boolean _use_gzip){
		String result = null;
		try{
			String url = _url;
			if(!url.startsWith("http://"))
				url = "http://"+url;
			// Uses the HTTP client held by the application object rather than creating a new one.
			HttpClient client = ((ApplicationEx)getApplication()).getHttpClient();
			
			HttpGet httpGet = new HttpGet();
			HttpResponse response;
			
			httpGet.setURI(new URI(url));
			if(_use_gzip){
				httpGet.addHeader("Accept-Encoding","gzip");
			}
			
			response = client.execute(httpGet);
			
			String charset = _charset;
			// When no charset is given, the one declared by the response entity is used.
			if(charset.equals(""))
				charset = EntityUtils.getContentCharSet(response.getEntity());
			
			if(_use_gzip){
				InputStream instream = response.getEntity().getContent();
				//Распаковщик
				InputStream ungzip = new GZIPInputStream(instream);
				result = BogrUtils.convertStreamToString(ungzip, charset);
			}else{
				result = EntityUtils.toString(response.getEntity(), charset);
			}  
		}catch(Exception e){
			e.printStackTrace();
			Log.d(TAG, "getHttpContent = null");
			result = null;
		}
		
		return result;
	}
	/**
	 * Экспорт базы данных
	 */
	private class ExportDatabaseTask extends AsyncTask<Void, Void, Boolean> {
		/**
		 * Each task instance owns its own progress dialog, separate from mProgressDialog.
		 */
		private final ProgressDialog dialog = new ProgressDialog(BogrPref.this);

	    /**
	     * перед выполнением операции
	     */
		@Override
	    protected void onPreExecute() {
	        dialog.setMessage(getResources().getString(R.string.dialog_export_message));
	        dialog.show();
	    }
		@Override
	    protected Boolean doInBackground(final Void... args) {
			
			// The database path is built by concatenation, so Main.DATAFOLDER must start with a
			// separator; ImportDatabaseTask uses the same path.
			File dbFile = new File(Environment.getDataDirectory()+Main.DATAFOLDER+File.separator+"databases"+File.separator+Main.DATAFILE);
			File exportDir = new File(Environment.getExternalStorageDirectory(), Main.DATAFOLDER);
			if (!exportDir.exists()) {
			  exportDir.mkdirs();
			}
			// The backup always goes to the fixed name bogr.db, which ImportDatabaseTask reads
			// back.
			File file = new File(exportDir, "bogr.db");
			try {
				// createNewFile does nothing if the file already exists; the copy then writes over
				// it.
				file.createNewFile();
				
				FileUtil.copyFile(dbFile, file);			
				
				return true;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage(), e);
				return false;
			}
					
	    }
		@Override
	    protected void onPostExecute(final Boolean success) {
	        // The isShowing check prevents dismissing a dialog that is already closed.
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        if (success) {
	        	Toast.makeText(BogrPref.this, R.string.dialog_export_successful, Toast.LENGTH_SHORT).show();
	        }else{
	        	Toast.makeText(BogrPref.this, R.string.dialog_export_failed, Toast.LENGTH_SHORT).show();	        			
	        }
	    }
	}
	private class ImportDatabaseTask extends AsyncTask<Void, Void, String> {
		private final ProgressDialog dialog = new ProgressDialog(BogrPref.this);

	    /**
	     * перед выполнением операции
	     */
		@Override
	    protected void onPreExecute() {
	        dialog.setMessage(getResources().getString(R.string.dialog_import_message));
	        dialog.show();
	    }
		@Override
	    protected String doInBackground(final Void... args) {
			
			// Built by string concatenation, while export uses File(parent, child). Both point to
			// the same file only if Main.DATAFOLDER begins with a separator.
			final String inFileName = Environment.getExternalStorageDirectory()+Main.DATAFOLDER+File.separator+"bogr.db";
			File dbBackupFile = new File(inFileName);
			
			// Checks run in order: missing, then unreadable. Each failure returns a message, and
			// null means success.
			if(!dbBackupFile.exists()){
				return "Database backup file does not exist, cannot import.";
			}else if (!dbBackupFile.canRead()) {
		        return "Database backup file exists, but is not readable, cannot import.";
		    }else{
		    	File dbFile = new File(Environment.getDataDirectory()+Main.DATAFOLDER+File.separator+"databases"+File.separator+Main.DATAFILE);

		        // The current database file is removed before the backup is copied over it.
		        if (dbFile.exists()) {
		          dbFile.delete();
		        }
	
		        
		        try {
					dbFile.createNewFile();
					
					FileUtil.copyFile(dbBackupFile, dbFile);			
					return null;
				} catch (IOException e) {
					Log.e(TAG, e.getMessage(), e);
					return e.getMessage();
				}
		    }
	    }
		@Override
	    protected void onPostExecute(final String errMsg) {
	        if (dialog.isShowing()) {
	            dialog.dismiss();
	        }
	        // A null message means the copy succeeded; any other value is appended to the failure
	        // text.
	        if (errMsg == null) {
	        	Toast.makeText(BogrPref.this, R.string.dialog_import_successful, Toast.LENGTH_SHORT).show();
	        }else{
	        	Toast.makeText(BogrPref.this, getResources().getString(R.string.dialog_import_failed)+" - "+errMsg, Toast.LENGTH_SHORT).show();	        			
	        }
	    }
	}
}
