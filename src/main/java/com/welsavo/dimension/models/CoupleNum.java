/*
 * Models one selectable option with a title, two even flags (first and second) and a couple flag.
 * The even flags and selected can be changed later through their setters. The title and couple
 * flag are fixed at construction.
 */
package com.welsavo.dimension.models;

public class CoupleNum {

    String title;
    boolean firstEven;
    boolean secondEven;
    boolean selected;
    boolean couple;

    public CoupleNum(String title, boolean firstEven, boolean secondEven, boolean couple, boolean selected) {
        this.title = title;
        this.firstEven = firstEven;
        this.secondEven = secondEven;
        this.selected = selected;
        this.couple = couple;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFirstEven() {
        return firstEven;
    }

    public void setFirstEven(boolean firstEven) {
        this.firstEven = firstEven;
    }

    public boolean isSecondEven() {
        return secondEven;
    }

    public void setSecondEven(boolean secondEven) {
        this.secondEven = secondEven;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isCouple() {
        return couple;
    }
}
