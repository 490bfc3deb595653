/*
 * Builds a list of BogrSource objects from an XML document as a SAX parser walks it. A "sources"
 * element creates the list and records its version attribute. Each "source" element builds a
 * BogrSource from its attributes and adds it to the list at its end tag. Text inside each
 * "regexpr" element is gathered and stored on the current source under that element's type. The
 * handler expects "regexpr" inside "source" and "source" inside "sources"; otherwise the current
 * source or the list is still null.
 */
package com.belritix.bogr;

import android.util.Log;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class SAXSourceHandler extends DefaultHandler {
    private static final String TAG = "SAXSourceHandler";
    private BogrSource mBogrSource;
    private String mSourceVersion;
    private ArrayList<BogrSource> mSources;
    private boolean in_regexpr = false;
    private String regtype = "";
    private String cdata = "";

    /**
     * Null until a "sources" element starts, and each new "sources" element replaces the list.
     */
    public ArrayList<BogrSource> getSources() {
        return this.mSources;
    }

    @Override
    public void startDocument() throws SAXException {
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        if (localName.equals("sources")) {
            this.mSources = new ArrayList<>();
            this.mSourceVersion = attributes.getValue("version");
        }
        if (localName.equals("source")) {
            // This parseInt is outside the try, so a missing or non-numeric number attribute
            // throws NumberFormatException out of the parse.
            this.mBogrSource = new BogrSource(Integer.parseInt(attributes.getValue("number")), attributes.getValue("name"), attributes.getValue("title"), attributes.getValue("info"), attributes.getValue("charset"));
            this.mBogrSource.setUrls(attributes.getValue("urlsource"), attributes.getValue("urlpage"), attributes.getValue("urlitem"), attributes.getValue("urlsearch"));
            // Boolean.parseBoolean gives false for a missing attribute, so every absent flag
            // defaults to false.
            this.mBogrSource.setShowNew(Boolean.parseBoolean(attributes.getValue("shownew")));
            this.mBogrSource.setDefEnable(Boolean.parseBoolean(attributes.getValue("defenable")));
            this.mBogrSource.setEnCopy(Boolean.parseBoolean(attributes.getValue("encopy")));
            this.mBogrSource.setEnFav(Boolean.parseBoolean(attributes.getValue("enfav")));
            this.mBogrSource.setLock(Boolean.parseBoolean(attributes.getValue("lock")));
            this.mBogrSource.setGroup(attributes.getValue("group"));
            this.mBogrSource.setGzip(Boolean.parseBoolean(attributes.getValue("gzip")));
        }
        try {
            if (localName.equals("regexpr")) {
                this.in_regexpr = true;
                this.regtype = attributes.getValue("type");
                // Positions are set only when posnumber is present. A non-numeric posdate or
                // postext is then caught below and logged with the source number.
                if (attributes.getValue("posnumber") != null) {
                    this.mBogrSource.setPosSource(Integer.parseInt(attributes.getValue("posnumber")), Integer.parseInt(attributes.getValue("posdate")), Integer.parseInt(attributes.getValue("postext")));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error source:" + this.mBogrSource.getNumber());
        }
    }

    @Override
    public void characters(char[] _ch, int _start, int _length) throws SAXException {
        if (this.in_regexpr) {
            // SAX may split one text node across several calls, so chunks are appended.
            this.cdata = this.cdata + new String(_ch, _start, _length);
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if (localName.equals("source")) {
            this.mSources.add(this.mBogrSource);
        }
        if (localName.equals("regexpr")) {
            // Line breaks are removed before trimming, e.g. "\n a\n b \n" becomes "a b".
            this.mBogrSource.setRegexpr(this.regtype, this.cdata.replaceAll("\r\n|\r|\n", "").trim());
            this.in_regexpr = false;
            this.cdata = "";
        }
    }

    @Override
    public void endDocument() throws SAXException {
        super.endDocument();
    }

    public String getSourceVersion() {
        return this.mSourceVersion;
    }
}
