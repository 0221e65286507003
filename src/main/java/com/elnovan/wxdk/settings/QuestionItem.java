package com.elnovan.wxdk.settings;

/** One question of the help list, folded or expanded. */
public class QuestionItem {
    private String title;
    private CharSequence answer;
    private boolean expanded;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public CharSequence getAnswer() { return answer; }
    public void setAnswer(CharSequence answer) { this.answer = answer; }
    public boolean isExpanded() { return expanded; }
    public void setExpanded(boolean expanded) { this.expanded = expanded; }
}
