/*
 * Downloads the content at a URL and writes it to a local file through BogrUtils.copyStream.
 */
package com.belritix.bogr.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

public class CHttpGetFile
{
	public void saveToFile(String _url, String _filename)
	{
		try {
			InputStream in = new URL(_url).openStream();
			OutputStream out = new FileOutputStream(_filename);
			BogrUtils.copyStream(in, out);
			out.close();
			in.close();
		} catch (IOException e) {
			// I/O failures are only printed, so the caller gets no signal, and a partly written
			// file may remain.
			e.printStackTrace();
		}
	}
	 
}// class CHttpGetFile
