/*
 * Holds one bank option for a list: its id, name and icon URL, plus a selected flag that starts
 * false and changes only through setSelected.
 */
package com.welsavo.dimension.models;

public class Bank {

    int id;
    String bank;
    String icon_url;
    boolean selected = false;



    public Bank(int id, String bank, String icon_url) {
        this.id = id;
        this.bank = bank;
        this.icon_url = icon_url;
    }

    public int getId() {
        return id;
    }


    public String getBank() {
        return bank;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }
}
