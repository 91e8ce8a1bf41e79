package com.renrelin.voicewikilib.utils;

// A simple structure to store both href and text of a hyper link.

public class HyperLink {
    // The real target of the hyper link.
    public String href;

    // The text that should be displayed on the hyper link.
    public String htext;

    /**
     * Both fields are stored as given; nulls are not checked.
     */
    public HyperLink(String ref, String text) {
         href = ref;
         htext = text;
    }
}
