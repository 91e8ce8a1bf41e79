/*
 * Plain data holder for what a page view shows at one moment: the current header and page text,
 * the page index out of the total, and the can-speak, speaking and can-go-back flags.
 */
package com.renrelin.voicewikilib.model;

public class WikiPageInfo {
    public String curHeader;
    public String curPage;
    public int curPageIndex;
    public int totalPageNum;
    
    public boolean canSpeak;
    public boolean isSpeaking;
    public boolean canGoBack;
    
    public WikiPageInfo(String header, String page, int pageIndex, int totalPage,
            boolean canSpeak, boolean isSpeaking, boolean canGoBack) {
        this.curHeader = header;
        this.curPage = page;
        this.curPageIndex = pageIndex;
        this.totalPageNum = totalPage;
        this.canSpeak = canSpeak;
        this.isSpeaking = isSpeaking;
        this.canGoBack = canGoBack;
    }
}
