/*
 * Builds the list of BogrSource objects by SAX-parsing an XML document, taken either from the
 * bundled raw resource or from a file path, and keeps the version string the handler reports.
 * After construction, callers read sources by list index or look one up by its number. Errors
 * while opening or parsing are only printed, which leaves the list empty and the version null.
 */
package com.belritix.bogr;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class BogrSourceHelper

{

	private static final String	TAG 	= "BogrSourceHelper";
	/**
	 * Starts empty so that getCount returns 0 when loading fails; a successful parse replaces the
	 * whole list.
	 */
	private ArrayList<BogrSource>	mSources = new ArrayList<BogrSource>();
	private String							mSourceVersion = null;	
	
	public BogrSourceHelper(Context _cntx) {
		if(Main.pref_general_logenable) Log.d(TAG,"BogrSourceHelper");
		InputStream is = _cntx.getResources().openRawResource(R.raw.source);
		loadData(is);
	}
	/**
	 * If the file is missing, the exception is printed and the list stays empty; the final log
	 * line is written whether or not loading succeeded and whatever the log switch says.
	 */
	public BogrSourceHelper(Context _cntx,String	filename) {
		if(Main.pref_general_logenable) Log.d(TAG,"BogrSourceHelper << "+filename);
		File source = new File(filename);
		FileInputStream fis;
		try {
			fis = new FileInputStream(source);
			loadData (fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		Log.d(TAG,"Read source:"+filename);
	}
	
	/**
	 * Closes the stream in the finally block on every path, so callers must not use it afterwards.
	 */
	private void loadData(InputStream is) {
		if(Main.pref_general_logenable) Log.d(TAG,"loadData");
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// SAXSourceHandler matches on localName, which only a namespace-aware parser fills in.
		factory.setNamespaceAware(true);
		// Внешние сущности не загружаются; если парсер не знает этих свойств, работаем как раньше
		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		try {
			SAXParser parser = factory.newSAXParser();
			SAXSourceHandler parser_handler = new SAXSourceHandler();
			parser.parse(new InputSource(is), parser_handler);
			// Both fields are assigned only after parse returns normally; a parse error partway
			// through keeps the empty list and null version.
			mSources = parser_handler.getSources();
			mSourceVersion = parser_handler.getSourceVersion();
			if(Main.pref_general_logenable) Log.d(TAG,"loadData.Loading Sources: " + mSources.size());
		} catch (IOException e) {

			e.printStackTrace();

		} catch (ParserConfigurationException e) {

			e.printStackTrace();

		} catch (SAXException e) {

			e.printStackTrace();

		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Throws IndexOutOfBoundsException for any index outside 0 to getCount() - 1.
	 */
	public BogrSource get(int _index) {
		return mSources.get(_index);
	}
	public String getCharset(int _index) {
		return mSources.get(_index).getCharset();
	}
	public int getCount() {
		return mSources.size();
	}
	/**
	 * Linear scan that returns the first match or null; with numbers 3, 7, 7 in the list,
	 * getNumber(7) returns the second entry.
	 */
	public BogrSource getNumber(int _number) {
		BogrSource source = null;
		for (int i = 0; i < mSources.size(); i++) {
			if(mSources.get(i).getNumber()==_number) {
				source = mSources.get(i);
				break;
			}
		}
		return source;
	}
	public	String	 getSourceVersion(){
		return mSourceVersion;
	}

}
