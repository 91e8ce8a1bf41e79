/*
 * Scans HTML one character at a time and turns it into a flat list of Element blocks: paragraphs,
 * lists, h2 to h4 headers, blockquotes and definition lists. processHTML feeds each character to
 * processOneChar, which switches between text and tag states; each finished tag goes through
 * handleTag to handleTagBegin or handleTagEnd, and closing block tags flush the text buffer
 * through addToResult. Skip rules (tables, buttons, hidden divs before the first element, and
 * filters added with addSkipTag) suppress tags and text until the matching closing tag, counting
 * nested tags of the same name. All scan state lives in fields and carries over between
 * processHTML calls until reset is called; subclasses adjust output through tweakText and the
 * notify hooks.
 */
package com.renrelin.voicewikilib.htmlparse;

import com.renrelin.voicewikilib.utils.MyLogger;

import java.util.ArrayList;

public class HTMLExtractor {

	protected static class HtmlTagFilter {
		public String tag;
		public String prop;
		public String value;

		public HtmlTagFilter(String tag, String prop, String value) {
			this.tag = tag;
			this.prop = prop;
			this.value = value;
		}
	};

	/**
	 * One extracted block: its text, its tag constant, the links found in a list, and for headers
	 * a section id.
	 */
	public static class Element {

		private int mTag;
		private String mText;
		private ArrayList<HReference> mHrefs;
		private String mSecId;

		/**
		 * All fields stay null until init is called, so the getters need init first.
		 */
		public Element() {
		}

		public Element(String text) {
			init(text, TAG_P, new ArrayList<HReference>(), null);
		}

		public Element(String text, int tag) {
			init(text, tag, new ArrayList<HReference>(), null);
		}

		public Element(String text, int tag, ArrayList<HReference> hrefs) {
			init(text, tag, hrefs, null);
		}

		public Element(String text, int tag, String secId) {
			init(text, tag, new ArrayList<HReference>(), secId);
		}

		public void init(String text, int tag, ArrayList<HReference> hrefs, String secId) {
			mText = text;
			mTag = tag;
			mHrefs = hrefs;
			mSecId = secId;
		}

		public boolean isHeader() {
			return HTMLExtractor.isHeader(mTag);
		}

		public int getHeaderLevel() {
			// The level sits in the low byte: TAG_H3 is 0x103, and 0x103 & 0xff gives 3;
			// non-headers give INVAL_HEADER_LEVEL.
			return isHeader() ? (mTag & TAG_H_LEVEL_MASK) : INVAL_HEADER_LEVEL;
		}

		public String getText() {
			return mText;
		}

		public int getNumHref() {
			return mHrefs.size();
		}

		/**
		 * index must lie in 0 to getNumHref() - 1.
		 */
		public String getHref(int index) {
			return mHrefs.get(index).getHref();
		}

		public String getHrefText(int index) {
			return mHrefs.get(index).getText();
		}

		public String getSectionId() {
			return mSecId;
		}
	}
	private static class HReference {
		public String href;
		public String text;
		public HReference(String h, String t) {
			href = h;
			text = t;
		}
		public String getHref() {
			return href;
		}
		public String getText() {
			return text;
		}
	}
	/**
	 * Each element's text is cut to MAX_ELEMENT_SIZE characters, and one run emits at most
	 * MAX_NUM_ELEMENT elements.
	 */
	private static int MAX_ELEMENT_SIZE = 3000;
	private static int MAX_NUM_ELEMENT = 1000;

	// constants
	public static final int	TAG_IGNORE = 0; // no tag in progress
	public static final int	TAG_P = 1;		// tag <p>
	public static final int	TAG_LIST = 2;	// <ul> or <ol>
	/**
	 * Header tags set bit 0x100 and keep the level in the low byte, so TAG_H2 is 0x102; every
	 * other tag value is below 0x100, which lets isHeader test the bit alone.
	 */
	public static final int	TAG_H_MASK = 0x100;
	public static final int	TAG_H_LEVEL_MASK = 0xff;
	public static final int	TAG_H2 = (TAG_H_MASK | 2);
	public static final int	TAG_H3 = (TAG_H_MASK | 3);
	public static final int	TAG_H4 = (TAG_H_MASK | 4);
	public static final int	TAG_BLOCKQUOTE = 3; 
	public static final int	TAG_DL = 4; 
	public static final int INVAL_HEADER_LEVEL = 0;

	private static boolean isHeader(int tag) {
		return (tag & TAG_H_MASK) != 0;
	}

	protected boolean 	mIsExtractHref;
	protected int 		mNum;
	protected int 		mMaxNum;
	protected int		mScanState;		// 0 normal text, 1 in <> 
	protected int      	mTextState;		// 0 normal text, 1 in &??; 2 in [..] 3 in (..) 
	protected int      	mNestDepth;		// count of nested ( or [ 
	protected int      	mAttrState;		// 0 not in attribute, 1 in attribute... 
	protected int      	mSNumTagSkip;	//skip all parsing until </SSkipTagName> is encountered 
	protected int      	mSCurTag;		// one of TAG_P, TAG_LIST, TAG_H2... 
	protected String    mSSkipTagName;  
	protected StringBuilder   	mTagBuf;
	protected StringBuilder   	mCurBuf;
	protected StringBuilder   	mCurAttr;
	/**
	 * Target and start offset of the first link in the current li; the offset marks where that
	 * link's text begins in mCurBuf.
	 */
	protected String   	mCurHref;
	protected String   	mCurDivId;
	protected int 		mCurAStartPos;
	/**
	 * Links gathered for the list under construction, handed to the list Element when it is
	 * flushed.
	 */
	protected ArrayList<HReference>  mCurHrefs;
	protected int      	mNumHrefInLi;
	protected int			mNumLiInUL;

	/**
	 * When true, plain text characters are dropped even outside skipped tags.
	 */
	protected boolean 	mSkipPlain;
	public  boolean 	mSkipParentheses;
	public  boolean 	mSkipTables;

	// auto section numbering
	protected int 			mH2;
	protected int 			mH3;
	protected int 			mH4;

	protected ArrayList<HtmlTagFilter> mSkipTags;
	protected boolean		mInBlockTag;

	/**
	 * mCurDivId starts null here but reset sets it to an empty string.
	 */
	public HTMLExtractor() {
		mIsExtractHref = false;
		mNum = 0;
		mMaxNum = MAX_NUM_ELEMENT;
		mScanState	= 0;
		mTextState	= 0;
		mNestDepth	= 0;
		mAttrState	= 0;
		mSNumTagSkip	= 0;
		mSCurTag		= 0;
		mTagBuf		= new StringBuilder(8);
		mCurBuf		= new StringBuilder(MAX_ELEMENT_SIZE);
		mCurAttr	= new StringBuilder(256);
		mCurHref	= null;
		mCurDivId	= null; 
		mCurAStartPos = 0; 
		mCurHrefs	= new ArrayList<HReference>();
		mNumHrefInLi = 0;
		mNumLiInUL	= 0;

		mSkipPlain	= false;
		mSkipParentheses = true;
		mSkipTables	= true;

		// auto section numbering
		mH2 = 0; 
		mH3 = 0; 
		mH4 = 0;

		mSkipTags = new ArrayList<HtmlTagFilter>();
		mInBlockTag = false;
	}

	/**
	 * With prop "*" any tag of that name is skipped; otherwise the attribute must start with val,
	 * contain it as a space-separated word, or end with it, so class="nav hlist" matches "hlist".
	 */
	public void addSkipTag(String tag, String prop, String val) {
		mSkipTags.add(new HtmlTagFilter ( tag, prop, val ));
	}

	/**
	 * Registered skip tags and mIsExtractHref are left untouched, so a configured extractor can be
	 * reused for the next page.
	 */
	public void reset() {
		MyLogger.vv("in HTMLExtractor.reset");

		mSNumTagSkip	= 0;
		mAttrState	= 0;
		mNestDepth	= 0;
		mTextState	= 0;
		mScanState	= 0;
		mH4 = 0;
		mH3 = 0;
		mH2 = 0;

		mNum = 0;
		mMaxNum = MAX_NUM_ELEMENT;
		mSCurTag = 0;
		mCurBuf.setLength(0);
		mSkipParentheses = true;
		mSkipTables	= true;
		mInBlockTag = false;
		mCurHrefs = new ArrayList<HReference>();
		mCurDivId = "";
	}

	/**
	 * Returns only elements completed during this call; text still being built stays in mCurBuf
	 * for a later call.
	 */
	public ArrayList<Element> processHTML(String src) {
		ArrayList<Element> ret = new ArrayList<Element>(); 
		MyLogger.vv(src);
		for (int i=0; i<src.length(); i++) {
			processOneChar(src.charAt(i), ret);
		}
		return ret;
	}

	/**
	 * Called once per emitted element, before the buffer is cleared; subclasses override it to
	 * decorate the text.
	 */
	protected String tweakText() {
		return mCurBuf.toString();
	}

	/**
	 * No-op hooks, called after the base class has handled li, a and div tags.
	 */
	protected void notifyLiBegin() {};
	protected void notifyLiEnd() {};
	protected void notifyABegin() {};
	protected void notifyAEnd() {};
	protected void notifyDivBegin() {};

	/**
	 * Works on the attributes of the most recent tag that had any. With mCurAttr = class="x"
	 * id="sec1", searching " id=" in the space-prefixed copy gives a = 10, b = 14, the quote at 13
	 * is '"', the closing quote is at 18, so the result is sec1. Unquoted values give "", and a
	 * missing closing quote throws inside the try and also gives "".
	 */
	protected String getCurAttribute(String attrName) {
		String r = "";
		try {
			// The name must start the attribute list or follow a space, and be followed by '='.
			int a = (" " + mCurAttr).indexOf(" " + attrName + "=");
			if (a < 0) return r;
			int b = a + attrName.length() + 2;
			char quoteChar = mCurAttr.charAt(b-1);
			if (quoteChar == '\'' || quoteChar == '\"') {
				int e = mCurAttr.indexOf(Character.toString(quoteChar), b);
				r = mCurAttr.substring(b, e);
			}
		} catch (Exception e) {}

		return r;
	}

	/**
	 * Empty buffers only reset the current tag. Once the element limit is reached it returns at
	 * once, leaving the buffer and current tag as they are.
	 */
	private void addToResult(ArrayList<Element> result) {
		if (mCurBuf.length() == 0) {
			// empty
		} else {
			if (mNum >= mMaxNum) {
				// stop adding
				return;
			}

			if (mCurBuf.length() > MAX_ELEMENT_SIZE) {
				mCurBuf.setLength(MAX_ELEMENT_SIZE);
			}

			String text = tweakText(); // process mCurBuf first!!!

			if (text != "") {
				// The header id comes from mCurAttr, which closing tags leave alone, so it is the
				// attributes of the last tag inside the header that carried any.
				if (isHeader(mSCurTag)) {
					result.add(new Element(text, mSCurTag, getCurAttribute("id")));
				} else if (mIsExtractHref) {
					// The list element takes the current link list and a new one is started, so
					// links never leak into the next list.
					result.add(new Element(text, mSCurTag, mCurHrefs));
					mCurHrefs = new ArrayList<HReference>();
				} else 
					result.add(new Element(text, mSCurTag));

				mCurBuf.setLength(0);
				mNum++;
			}
		}
		// Text that follows outside any block still collects in mCurBuf, but the next block start
		// clears it.
		mSCurTag = TAG_IGNORE;
	}

	/**
	 * While skipping, another opening tag of the skipped name raises the count, so skipping ends
	 * only at its matching close. The hidden div or span check applies only before the first
	 * element is emitted, and needs the style text after position 0.
	 */
	private void checkSkipTagBegin(String tagName) {
		if (mSNumTagSkip > 0) {
			if (tagName.equals(mSSkipTagName)) {
				mSNumTagSkip ++;
			}
		} else if (mSkipTables && tagName.equals("table")) {
			mSNumTagSkip = 1;
			mSSkipTagName = tagName;
		} else if (tagName.equals("button")) {
			mSNumTagSkip = 1;
			mSSkipTagName = tagName;
		} else if (mNum == 0 && ( tagName.equals("div") || tagName.equals("span") ) ) {			
			if (mCurAttr.indexOf("display: none;") > 0) {
				mSNumTagSkip = 1;
				mSSkipTagName = tagName;
			}
		}

		if (mSNumTagSkip == 0) {
			for (int i=0; i<mSkipTags.size(); i++) {
				HtmlTagFilter f = mSkipTags.get(i);
				if (f.tag.equals(tagName) && (
						f.prop.equals("*")
						|| 	getCurAttribute(f.prop).startsWith(f.value)
						||  getCurAttribute(f.prop).contains(" "+f.value+" ")
						|| 	getCurAttribute(f.prop).endsWith(" "+f.value) )
				) {
					mSNumTagSkip = 1;
					mSSkipTagName = tagName;
					MyLogger.vv("skipped div: ", f.value);
					break;
				}
			}
		}
	}

	/**
	 * Discards whatever text gathered since the last flush, such as loose text between blocks.
	 */
	private void startTagClearBuf(int tag) {
		mSCurTag = tag;
		mCurBuf.setLength(0);		
	}

	private void handleTagBegin(String tagName, ArrayList<Element> ret) {
		checkSkipTagBegin(tagName);
		if (mSNumTagSkip > 0)	{
			return;
		}

		// Inside a blockquote or dl, nested tags are ignored so all their text forms a single
		// element.
		if (mInBlockTag)	return;

		// process regular tags
		if (tagName.equals("p")) {		
			startTagClearBuf(TAG_P);
		}
		else if (tagName.equals("ul") || tagName.equals("ol")) {		
			// add cached p or list before starting a new one
			if (mSCurTag==TAG_LIST) {
				mNestDepth = 0;
				mTextState = 0;
				addToResult(ret);
			}
			mNumLiInUL = 0;
			startTagClearBuf(TAG_LIST);
		}
		else if (tagName.startsWith("h")) {
			// Only h2 to h4 start a header; h1, h5 and other h-tags such as html or hr fall
			// through with no effect.
			if (tagName.charAt(1)=='2') startTagClearBuf(TAG_H2);
			else if (tagName.charAt(1)=='3') startTagClearBuf(TAG_H3);
			else if (tagName.charAt(1)=='4') startTagClearBuf(TAG_H4);
		} 
		else if (tagName.equals("li")) {
			// deal with reference
			if (mIsExtractHref) {
				if (mSCurTag == TAG_LIST) {
					// mNumLiInUL denotes how many <li> are in
					mNumLiInUL ++;

					// normal <li> statement
					// 1: number this <li> (used for reference)
					// 2: reset flag mNumHrefInLi
					mNumHrefInLi = 0;	// reset this flag
					// Prefixes each item with its number in the list, as "(1) ", "(2) ".
					mCurBuf.append("(" + mNumLiInUL + ") ");
				}
			}
			notifyLiBegin();
		}
		else if (tagName.equals("a")) {
			// deal with reference
			if (mIsExtractHref) {
				if (mSCurTag == TAG_LIST) {
					// Only the first link of each li is recorded; its text is sliced out of
					// mCurBuf from this offset at the closing a.
					if (mNumHrefInLi == 0) {
						// no other references found in this li 
						// record the possible beginning of this reference
						mCurAStartPos = mCurBuf.length();
						mCurHref = getCurAttribute("href");
					}
				}
			}
			notifyABegin();
		}
		else if (tagName.equals("div")) {
			// keep track of the current section
			mCurDivId = getCurAttribute("id");
			notifyDivBegin();
		}
		else if (tagName.equals("blockquote")) {
			mInBlockTag = true;
			startTagClearBuf(TAG_BLOCKQUOTE);
		}
		else if (tagName.equals("dl")) {
			mInBlockTag = true;
			startTagClearBuf(TAG_DL); 
		}
	}

	private void handleTagEnd(String tagName, ArrayList<Element> ret) {
		// While skipping, only closing tags of the skipped name count down; everything else is
		// ignored.
		if (mSNumTagSkip > 0)	{
			if (tagName.equals(mSSkipTagName))
				mSNumTagSkip --;
			return;
		}

		// Inside a block only its own closing tag matters; after the flush processing continues
		// below, where those names match nothing.
		if (mInBlockTag) {
			if (tagName.equals("blockquote")) {
				addToResult(ret);
				mInBlockTag = false;
			}
			else if (tagName.equals("dl")) {
				addToResult(ret);
				mInBlockTag = false;
			}
			else return;
		}

		// process regular tags
		if (tagName.equals("div")) {
			mCurDivId = "";
		}
		else if (tagName.equals("p") || tagName.equals("ul") || tagName.equals("ol")
				|| tagName.equals("h2") || tagName.equals("h3") || tagName.equals("h4"))
		{
			// Clears the bracket state so an unclosed [ or ( cannot swallow the next block.
			mNestDepth = 0;
			mTextState = 0;
			addToResult(ret);
		}
		else if (tagName.equals("li")) {
			if (mSCurTag == TAG_LIST) {
				// Items are separated by a blank line; an item without a link gets an empty entry
				// so it still adds one link record.
				if (mCurBuf.length()!=0) {
					// use two \n to split two elements
					mCurBuf.append("\n\n");
					if (mNumHrefInLi == 0) {
						// if there is no link then empty
						MyLogger.vv("no href in <li>");
						mCurHrefs.add(new HReference("", ""));
					}
				}
			}
			mNestDepth = 0;
			mTextState = 0;
			notifyLiEnd();
		}
		else if (tagName.equals("html")) {
			addToResult(ret);
		}
		else if (tagName.equals("a")) {
			// deal with reference
			if (mIsExtractHref) {
				if (mSCurTag == TAG_LIST) {
					if (mNumHrefInLi == 0) {
						// The link text is everything appended since the link opened.
						String hrefText = mCurBuf.substring(mCurAStartPos, mCurBuf.length());
						mCurHrefs.add(new HReference(mCurHref, hrefText));
						mNumHrefInLi ++;
					}
				}
			}
			notifyAEnd();
		}
	}

	private void handleTag(ArrayList<Element> ret){
		String tagName = mTagBuf.toString();

		if (tagName.startsWith("/")) {
			handleTagEnd(tagName.substring(1).toLowerCase(), ret);
		} else {
			// An opening tag without attributes must not see the previous tag's attributes.
			if (mAttrState == 0) mCurAttr.setLength(0);
			handleTagBegin(tagName.toLowerCase(), ret);
		}
	}

	/**
	 * Checking '<' first means tags are still handled inside skipped brackets and parentheses. A
	 * space is added where a tag starts, unless one is already there, so words on either side of a
	 * tag stay apart.
	 */
	private void processOneChar(char c, ArrayList<Element> ret)  {
		switch (mScanState) {
		case 0: // normal text
			   if (c=='<') {
				   mScanState=1;	// into <..> 
				   mAttrState=0;	// out of attribute, reading tag name
				   mTagBuf.setLength(0);
				   if (mCurBuf.length()>0 && mCurBuf.charAt(mCurBuf.length()-1)!=' ')
					   mCurBuf.append(' ');
			   } else {
				   switch (mTextState) {
				   case 0:	// normal text
					   // Entities are dropped whole: everything up to ';' is discarded, so "&amp;"
					   // adds nothing.
					   if (c=='&') {
						   mTextState = 1; // in escape sequence
					   } else if (c=='[') {
						   // Bracketed text such as citation marks is dropped, nesting counted in
						   // mNestDepth.
						   mTextState = 2; // in reference		
						   mNestDepth = 0;	// count of nested [ 
					   } else if (c == '(' && mSkipParentheses) {
						   mTextState = 3; // in parentheses 
						   mNestDepth = 0;	// count of nested ( 
					   } else {
						   if (mSNumTagSkip == 0 && !mSkipPlain)
							   mCurBuf.append(c); 
					   }
					   break;
				   case 1: // in &....;
					   if (c==';') mTextState=0;
					   break;
				   case 2: // [..]
					   // Nesting is counted so that "[a[b]c]" ends only at the last ']'.
					   if (c==']') {
						   if (mNestDepth == 0)
							   mTextState=0;
						   else
							   mNestDepth--;
					   } else if (c=='[')
						   mNestDepth++;
					   break;
				   case 3: // (..)
					   if (c==')') {
						   if (mNestDepth == 0)
							   mTextState=0;
						   else
							   mNestDepth--;
					   } else if (c=='(')
						   mNestDepth++;
					   break;
				   default:
					   MyLogger.e("fatal error: mTextState out of range");
				   }
			   }
			   break; /// case 0 normal text

		case 1:	// in tag <..... 
			if (c=='>') {
				mScanState=0;
				handleTag(ret);	// mTagBuf, mCurAttr    	
			} else if (mAttrState==1) {	// in attribute
				mCurAttr.append(c);
			}
			else if (c==' ') {	// finish tag, start reading attribute
				mAttrState = 1;		// enter attribute mode
				mCurAttr.setLength(0);
			} else {
				mTagBuf.append(c);
			}
			break;

		default:
			MyLogger.e("fatal error: mScanState out of range");
		}
	}
}
