/*
 * Static helpers shared across the app: version lookup, network checks, reading streams, a
 * progress dialog and tag stripping. convertStreamToString is built on copyStream and closes the
 * input itself, so the caller hands over the stream.
 */
package com.belritix.bogr.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belritix.bogr.Main;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BogrUtils
{
	public static String getAppVersion(Context _cntx) {
		try {
			return _cntx.getPackageManager().getPackageInfo(_cntx.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			// A failed package lookup gives an empty version string instead of an exception.
			return "";
		}
	}

	/**
	 * An active network is enough, unless _check asks for a test connection as well.
	 */
	public static boolean isOnline(Context _cntx, boolean _check) {
		if (_check) {
			return Main.isOnlineByTestConnection(_cntx);
		}
		ConnectivityManager cm = (ConnectivityManager) _cntx.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// No active network means offline. A link that is still connecting already counts as
		// online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	public static boolean isNullOrEmpty(String _s) {
		return _s == null || _s.length() == 0;
	}

	public static String convertStreamToString(InputStream _is, String _charset) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyStream(_is, out);
		} finally {
			_is.close();
		}
		// The bytes are decoded only after the whole stream has been read, so a multi-byte
		// character split across two reads stays intact.
		return out.toString(_charset);
	}

	public static void copyStream(InputStream _in, OutputStream _out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 only at the end of the stream. Each pass writes just the n bytes it
		// received.
		while ((n = _in.read(buffer)) != -1) {
			_out.write(buffer, 0, n);
		}
	}

	/**
	 * The dialog is only created; the caller shows it.
	 */
	public static ProgressDialog createProgressDialog(Context _cntx, String _title, String _message) {
		ProgressDialog pd = new ProgressDialog(_cntx);
		pd.setTitle(_title);
		pd.setMessage(_message);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		return pd;
	}

	public static String removeHtmlTags(String _s) {
		// Drops everything from a '<' to the next '>', so "<b>hi</b> x" becomes "hi x". Entities
		// such as &amp; are left as they are.
		return _s.replaceAll("<[^>]*>", "");
	}
}
