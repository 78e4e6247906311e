/*
 * Pairs a number, kept as text so that leading zeros like "05" stay, with a selected flag that can
 * change after creation.
 */
package com.welsavo.dimension.models;

public class PickUpNum {

    String number;
    boolean selected;

    public PickUpNum(String number, boolean selected) {
        this.number = number;
        this.selected = selected;
    }

    public String getNumber() {
        return number;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
