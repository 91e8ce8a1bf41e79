/*
 * Holds an article as an ordered list of spoken elements with a cursor over it, and tracks the
 * title of the section the cursor is in. addUtterance appends elements and builds a table of
 * contents from the headers, pairing each header's indented text with its list position.
 * moveToNext, moveToPrev and moveToSection move the cursor, and getCurUtteranceInfo reports where
 * it is. When the current element carries links, checkJumpToHref turns a number in a command into
 * the chosen link. Most methods lock mUtterancesMutex around the shared list and cursor.
 */
package com.renrelin.voicewikilib.model;

import com.renrelin.voicewikilib.htmlparse.HTMLExtractor.Element;
import com.renrelin.voicewikilib.utils.HyperLink;
import com.renrelin.voicewikilib.utils.MyLogger;

import java.util.ArrayList;

public class WikiUtterances {
    private Object mUtterancesMutex = null;
    private ArrayList<Element> mUtterances = null;
    public class UtteranceInfo {
        public UtteranceInfo(String header, String utter, int index, int total) {
            curHeader = header;
            curUtterance = utter;
            curIndex = index;
            totalNum = total;
        }
        public String curHeader;
        public String curUtterance;
        public int curIndex; 
        public int totalNum;
    }
    private int mLastUtter = 0;
    private String mSearchStr = "";
    /**
     * The current section title: the search string, a simple message's title, or the text of the
     * header the cursor last reached.
     */
    private String mCurHeaderStr = null;
    
    /**
     * Header texts indented by level; mContentIndex holds, at the same position, the index of each
     * header's element in mUtterances.
     */
    private ArrayList<String> mContentTable = null;
    private ArrayList<Integer> mContentIndex = null;
    private int mNumTopHeader = 0;
    
    public WikiUtterances() {
        mLastUtter = 0;
        mUtterances = new ArrayList<Element>();
        mContentTable = new ArrayList<String>();
        mContentIndex = new ArrayList<Integer>();
        mUtterancesMutex = new Object();
    }
    
    public void clearUtterances() {
        synchronized(mUtterancesMutex) {
            mUtterances.clear();
            mContentTable.clear();
            mContentIndex.clear();
            speakingSimpleMessage = false;
            mNumTopHeader = 0;
            mLastUtter = 0;
        }
    }
    
    /**
     * The search string serves as the title until an opening header element replaces it.
     */
    public void prepareForSearch(String req) {
        mSearchStr = req;
        mCurHeaderStr = req;
        speakingSimpleMessage = false;
    }
    
    // Used to display a simple message under the given title.
    public void setSimpleMessage(String title, String msg) {
        // mSearchStr is emptied so that getContentTable returns null while a message is shown.
        clearUtterances();
        mCurHeaderStr = title;
        mSearchStr = "";
        mUtterances.add(new Element(msg));
        speakingSimpleMessage = true;
    }
    
    public boolean isSimpleMessage() {
        return speakingSimpleMessage;
    }
    
    private boolean speakingSimpleMessage = false;
    
    public void addUtterance(Element e) {
        synchronized(mUtterancesMutex) {
            if (e.isHeader()) {
                String headerText = e.getText();
                // Level 2 headers stay flush, and levels 3 and 4 get two and four leading spaces,
                // so the table reads as an outline; any other level is logged and added without
                // indent.
                if (e.getHeaderLevel() == 2) {
                    mNumTopHeader++;
                } else if (e.getHeaderLevel() == 3) {
                    headerText = "  " + headerText;
                } else if (e.getHeaderLevel() == 4) {
                    headerText = "    " + headerText;
                } else {
                    MyLogger.e("header level > 4");
                }
                mContentTable.add(headerText);
                // The size before the add is the index this header is about to take.
                mContentIndex.add(mUtterances.size());
                
                // A header that opens the article becomes the title at once, because the cursor
                // already rests on index 0.
                if (mUtterances.size() == 0) {
                    mCurHeaderStr = e.getText();
                }
            }
            mUtterances.add(e);
        }
    }
    
    public void addUtterances(ArrayList<Element> content) {
        for (int i = 0; i < content.size(); i++) {
            addUtterance(content.get(i));
        }
    }

    public boolean moveToNext() {
        synchronized (mUtterancesMutex) {
            boolean success = true;
            // On an empty list size()-1 is -1, so this fails and the cursor stays where it is.
            if (mLastUtter < mUtterances.size() - 1) {
                mLastUtter++;
                if (mUtterances.get(mLastUtter).isHeader()) {
                    mCurHeaderStr = mUtterances.get(mLastUtter).getText();
                }
            } else {
                success = false;
            }
            return success;
        }
    }
    
    public boolean moveToPrev() {
        synchronized(mUtterancesMutex) {
            boolean success = true;
            if (mLastUtter > 0) {
                mLastUtter--;
                // Stepping back onto a header makes it current; stepping back off a header onto body
                // text searches backwards for the nearest earlier header.
                if (mUtterances.get(mLastUtter).isHeader()) {
                    mCurHeaderStr = mUtterances.get(mLastUtter).getText();
                } else if (mUtterances.get(mLastUtter+1).isHeader()) {
                    // Scans from the new position down to 0; if no header is found, i ends at -1
                    // and the title falls back to the search string.
                    int i = mLastUtter;
                    for (; i >= 0; i--) {
                        if (mUtterances.get(i).isHeader()) {
                            mCurHeaderStr = mUtterances.get(i).getText();
                            break;
                        }
                    }
                    if (i < 0) {
                        mCurHeaderStr = mSearchStr;
                    }
                }
            } else {
                success = false;
            }
            return success;
        }
    }
    
    public void moveToSection(int sectionIndex) {
        synchronized(mUtterancesMutex) {
            // sectionIndex indexes the table of contents, not the element list; a value outside it
            // throws IndexOutOfBoundsException.
            mLastUtter = mContentIndex.get(sectionIndex);
            mCurHeaderStr = mUtterances.get(mLastUtter).getText();
        }
    }
    
    public UtteranceInfo getCurUtteranceInfo() {
        synchronized(mUtterancesMutex) {
            UtteranceInfo res = null;
            if (mUtterances.size() > 0) {
                res = new UtteranceInfo(mCurHeaderStr,
                        mUtterances.get(mLastUtter).getText(), 
                        mLastUtter, mUtterances.size());
            }
            return res;
        }
    }
    
    public int getTotalNum() {
        synchronized(mUtterancesMutex) {
            return mUtterances.size();
        }
    }
    
    public String getSearchStr() {
        return mSearchStr;
    }
    
    public CharSequence[] getContentTable() {
        synchronized(mUtterancesMutex) {
            CharSequence[] ret = null;
            // An empty search string, as before any search or after setSimpleMessage, yields null
            // instead of a table.
            if (mSearchStr.length() == 0) {
                ret = null;
            } else {
                ret = mContentTable.toArray(new String[mContentTable.size()]);
            }
            return ret;
        }
    }
    
    public boolean isWaitingForChoice() {
        synchronized(mUtterancesMutex) {
            return mUtterances.size() > 0 && mUtterances.get(mLastUtter).getNumHref() > 0;
        }
    }
    
    public HyperLink checkJumpToHref(String cmd) {
        synchronized(mUtterancesMutex) {
            // isWaitingForChoice takes the same lock again, which Java monitors allow for the
            // thread that already holds it.
            if (isWaitingForChoice()) {
                int choice = 0;
                try {
                    // For "open 12 please", begin becomes 5 and end becomes 7, which gives 12.
                    int begin = -1, end = -1;
                    // take the first run of digits in the command
                    for (int i = 0; i < cmd.length(); i++) {
                        if (Character.isDigit(cmd.charAt(i))) {
                            if (begin == -1) {
                                begin = i;
                            }
                            end = i+1;
                        } else {
                            if (begin != -1) {
                                break;
                            }
                        }
                    }
                    // With no digit, begin stays -1 and substring throws; a run of digits too long
                    // for an int makes parseInt throw. Either way choice stays 0, and the range
                    // check rejects it.
                    choice = Integer.parseInt(cmd.substring(begin, end));
                } catch (Exception e) {
                }
                MyLogger.d(String.format("Waiting for choice and got cmd: %s, choice: %d", cmd, choice));
                
                // Choices are 1-based, from 1 to the element's link count, and choice n maps to
                // link index n-1.
                if (isChoiceInRange(choice, mUtterances, mLastUtter)) {
                    String text = getChoiceHrefText(choice, mUtterances, mLastUtter);
                    String href = getChoiceHref(choice, mUtterances, mLastUtter);
                    // if the href is a internal anchor link, like #Description
                    // this is not the link we want, so neglect that.
                    if (href.length() > 0 && href.charAt(0) == '#') { 
                        // The link text is still returned, paired with an empty href.
                        href = ""; 
                    }
                    return new HyperLink(href, text);
                }
            }
            // Null means no link was chosen, either because the element has no links or because
            // the number is out of range.
            return null;
        }
    }
    
    private boolean isChoiceInRange(int i, ArrayList<Element> utterances, int index) {
        return i > 0 && (i <= utterances.get(index).getNumHref());
    }
    
    private String getChoiceHref(int i, ArrayList<Element> utterances, int index) {
        return utterances.get(index).getHref(i-1);
    }
    
    private String getChoiceHrefText(int i, ArrayList<Element> utterances, int index) {
        return utterances.get(index).getHrefText(i-1);
    }

    public void manualRelease() {
        clearUtterances();
        // After clearing, the old list is swapped for a new one with capacity 1.
        mUtterances = new ArrayList<Element>(1);
    }
   
}
