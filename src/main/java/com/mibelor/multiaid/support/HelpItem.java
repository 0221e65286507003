package com.mibelor.multiaid.support;

/** One question of the help page with its answer text. */
public class HelpItem {
    private String title;
    private CharSequence content = "";

    public void setTitle(String title) {
        this.title = title;
    }

    public CharSequence getContent() {
        return content;
    }

    public void setContent(CharSequence content) {
        this.content = content;
    }
}
