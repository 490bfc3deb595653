/*
 * Builds one Apache HttpClient on first request and hands that same instance to every later
 * caller, so all requests share one thread-safe connection manager. The proxy settings are read
 * only while the client is built, so later changes to the system properties do not reach it.
 */
package com.belritix.bogr;

import android.app.Application;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;

/**
 * Holds one HttpClient for the whole application, shared by the worker threads.
 */
public class ApplicationEx extends Application {

	private HttpClient mHttpClient = null;

	/**
	 * Synchronized, so two threads calling at once cannot each build a client and overwrite the
	 * other's.
	 */
	public synchronized HttpClient getHttpClient() {
		if (mHttpClient == null) {
			HttpParams params = new BasicHttpParams();
			// a proxy configured for the device comes in the standard properties
			String proxyHost = System.getProperty("http.proxyHost");
			// An empty host counts as no proxy. When only the host is set, the port defaults to
			// 80.
			if (proxyHost != null && proxyHost.length() > 0) {
				ConnRouteParams.setDefaultProxy(params, new HttpHost(proxyHost,
						Integer.parseInt(System.getProperty("http.proxyPort", "80"))));
			}
			SchemeRegistry registry = new SchemeRegistry();
			// Only plain http on port 80 is registered here.
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			mHttpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
		}
		return mHttpClient;
	}
}
