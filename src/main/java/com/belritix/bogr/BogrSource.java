/*
 * Holds the settings for one source: its number, name and text, four URLs, five regular-expression
 * strings chosen by a type name, several number/date/text position triples, a charset and some
 * on/off flags. The constructors set only identity and charset; everything else arrives through
 * setters afterwards and is read back through getters. BogrSourceHelper keeps a list of these
 * objects and finds one by comparing getNumber().
 */
package com.belritix.bogr;

public class BogrSource

{
	private static final String	TAG 					= "BogrSource";
			
	/**
	 * Identifier that BogrSourceHelper.getNumber compares against; it stays 0 when the no-argument
	 * constructor is used.
	 */
	private int				mNumber;
	private String				mName					= null;
	private String				mTitle					= null;
	private String				mInfo					= null;
	private String				mGroup					= null;
	private String				mUrlSource				= null;			// Url основной страницы - начинает разбор
	private String				mUrlPage				= null;
	private String				mUrlItem				= null;
	private String				mUrlSearch				= null;
	private String				mCharset				= null;
	private boolean				mUnDisabled				= false;		// Флаг недоступного сайта
	private boolean				mLock					= false;
	private boolean				mDefEnable				= false;		// Флаг включения по умолчанию
	private boolean				mEnCopy					= true;
	private boolean				mEnFav					= true;
	private boolean				mShowNew				= false;
	private boolean				mGzip					= false;
	private String				mRegContent				= null;
	private String				mRegNext				= null;
	private String				mRegPage				= null;
	private String				mRegError				= null;
	private String				mRegSearch				= null;
	private int					mPosSourceNumber;	// Позиция номера комикса в списке
	private int					mPosSourceDate;	// Позиция даты обновления списка
	private int					mPosSourceText;	// Позиция списка
	/**
	 * Each group of three positions is set as a unit by its own setter, in the order number, date,
	 * text.
	 */
	private int					mPosErrorNumber;
	private int					mPosErrorDate;
	private int					mPosErrorText;
	private int					mPosPageNumber;
	private int					mPosPageDate;
	private int					mPosPageText;
	private int					mPosItemNumber;
	private int					mPosItemDate;
	private int					mPosItemText;
	private int					mPosSearchNumber;
	private int					mPosSearchDate;
	private int					mPosSearchText;

	public BogrSource() {
	}
	/**
	 * Leaves URLs, regular expressions, positions and group unset (null or 0), so setUrls,
	 * setRegexpr and the setPos methods must follow before those getters return anything useful.
	 */
	public BogrSource(int _number, String _name, String _title, String _info,
			String _charset) {
		this.mNumber = _number;
		this.mName = _name;
		this.mTitle = _title;
		this.mInfo = _info;
		this.mCharset = _charset;
	}
	public	void	setUrls(String _urlsource, String _urlpage, String _urlitem,
			String _urlsearch){
		this.mUrlSource = _urlsource;
		this.mUrlPage = _urlpage;
		this.mUrlItem = _urlitem;
		this.mUrlSearch = _urlsearch;
	};
	public	void	setPosSource(int _posnumber, int _posdate, int _postext){
		this.mPosSourceNumber = _posnumber;
		this.mPosSourceDate = _posdate;
		this.mPosSourceText = _postext;
	}
	public	void	setPosPage(int _posnumber,int _posdate,int _postext){
		this.mPosPageNumber = _posnumber;
		this.mPosPageDate = _posdate;
		this.mPosPageText = _postext;
	}
	public	void	setPosItem(int _posnumber, int _posdate, int _postext){
		this.mPosItemNumber = _posnumber;
		this.mPosItemDate = _posdate;
		this.mPosItemText = _postext;
	}	
	public	void	setPosError(int _posnumber, int _posdate, int _postext){
		this.mPosErrorNumber = _posnumber;
		this.mPosErrorDate = _posdate;
		this.mPosErrorText = _postext;
	}
	/**
	 * The type is matched case-sensitively against five fixed names, and each match writes one
	 * field; for example ("Next", r) sets only mRegNext. An unknown or null type changes nothing.
	 */
	public	void	setRegexpr(String _type, String _regexpr) {
		if ("Content".equals(_type)) 	this.mRegContent = _regexpr;
		if ("Next".equals(_type)) 		this.mRegNext = _regexpr;
		if ("Page".equals(_type)) 		this.mRegPage = _regexpr;
		if ("Error".equals(_type)) 		this.mRegError = _regexpr;
		if ("Search".equals(_type)) 	this.mRegSearch = _regexpr;
	}
	public	int		getNumber(){
		return this.mNumber;
	}
	public	String	getName(){
		return mName;
	}
	public	String	getTitle(){						
		return mTitle;
	}
	public	String	getInfo(){
		return mInfo;
	}
	public	String	getUrlSource(){
		return mUrlSource;
	}
	public	String	getUrlSearch(){
		return mUrlSearch;
	}
	public	String	getUrlItem(){
		return mUrlItem;
	}
	public	String	getUrlPage(){
		return mUrlPage;
	}
	public	String	getRegContent(){
		return mRegContent;
	}
	public	String	getRegNext(){
		return mRegNext;
	}
	public	String	getRegPage(){
		return mRegPage;
	}
	public	String	getRegError(){
		return mRegError;
	}
	public	String	getCharset(){
		return mCharset;
	}
	public	int		getPosSourceNumber(){
		return mPosSourceNumber;
	}
	public	int		getPosSourceDate(){
		return mPosSourceDate;
	}
	public	int		getPosSourceText(){
		return mPosSourceText;
	}
	public	boolean	getShowNew(){
		return mShowNew;
	}
	/**
	 * The Boolean argument is unboxed into a primitive field, so passing null throws
	 * NullPointerException; the other Boolean setters below behave the same way.
	 */
	public	void	setShowNew(Boolean _s){
		this.mShowNew=_s;
	}
	public	void	setEnCopy ( Boolean _s){
		this.mEnCopy = _s;
	}
	public	void	setEnFav ( Boolean _s){
		this.mEnFav = _s;
	}
	public	void	setDefEnable(Boolean _s){
		this.mDefEnable = _s;
	}
	/**
	 * Boxes the primitive field, so the result is never null.
	 */
	public 	Boolean	getDefEnable(){
		return mDefEnable;
	}
	public	Boolean	getEnCopy(){
		return mEnCopy;
	}
	public	Boolean	getEnFav(){
		return mEnFav;
	}
	public	void	setGroup (String _name){
		mGroup =_name;
	}
	public	String	getGroup (){
		return mGroup;
	}
	public 	void	setLock(Boolean _s){
		mLock = _s;
	}
	public 	Boolean	getLock(){
		return mLock;
	}
	public 	void	setGzip(Boolean _g){
		mGzip = _g;
	}
	public 	Boolean	getGzip(){
		return mGzip;
	}
	
	
	/**
	 * Covers only the names, URLs and four of the regular expressions; number, charset, flags,
	 * positions and mRegSearch are not printed, and each listed expression begins on its own line.
	 */
	@Override
	public String toString(){		
		return	" mName:"+mName+" mTitle:"+mTitle+" mInfo:"+mInfo+" mGroup:"+mGroup+" mUrlSource:"+mUrlSource
				+" mUrlPage:"+mUrlPage+" mUrlItem:"+mUrlItem+" mUrlSearch:"+mUrlSearch
				+"\n mRegPage:"+mRegPage+"\n mRegContent:"+mRegContent+"\n mRegNext:"+mRegNext+"\n mRegError:"+mRegError+"\n"; 
	}

}
