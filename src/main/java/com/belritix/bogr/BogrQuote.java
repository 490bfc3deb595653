/*
 * A plain holder for one quote: the constructor sets all five fields and the getters only read
 * them, which is how BogrDbAdapter.insert copies a quote into a row.
 */
package com.belritix.bogr;

/**
 * One quote: its type (the source number, or favourites or search), title (the quote number),
 * link, text and publication date.
 */
public class BogrQuote {

	private int mType;
	private String mTitle;
	private String mLink;
	private String mBody;
	private String mPubDate;

	public BogrQuote(int _type, String _title, String _link, String _body,
			String _pubdate) {
		this.mType = _type;
		this.mTitle = _title;
		this.mLink = _link;
		this.mBody = _body;
		this.mPubDate = _pubdate;
	}

	public int getType() {
		return mType;
	}

	public String getTitle() {
		return mTitle;
	}

	public String getBody() {
		return mBody;
	}

	public String getPubDate() {
		return mPubDate;
	}
}
