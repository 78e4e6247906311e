package com.welsavo.dimension.models;

/**
 * A range of numbers for quick pick: phrase is the size of the range.
 */
public class PhraseNum {

    String title;
    int phrase;
    boolean selected;

    public PhraseNum(String title, int phrase, boolean selected) {
        this.title = title;
        this.phrase = phrase;
        this.selected = selected;
    }

    public String getTitle() {
        return title;
    }

    public int getPhrase() {
        return phrase;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
