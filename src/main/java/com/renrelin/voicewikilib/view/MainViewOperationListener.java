/*
 * Callbacks through which MainView reports user gestures, searches, page flips and extracted page
 * HTML to its owner.
 */
package com.renrelin.voicewikilib.view;

public interface MainViewOperationListener {
  public void onTextSearch(String text, String url);
  public void onFlipPrevPage();
  public void onFlipNextPage();
  public void onToggleSpeech();
  public void onVoiceSearch();
  public void onExtractHtml(String req, String html);
  public void onShowContent();
}
