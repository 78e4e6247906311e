package com.welsavo.dimension.models;

public class LotteryType {

    int id;
    String type;
    int coefficient;
    boolean open;

    /**
     * t becomes type and c becomes coefficient.
     */
    public LotteryType(int id, String t, int c, boolean open) {
        this.id = id;
        type = t;
        coefficient = c;
        this.open = open;
    }

    public int getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public int getCoefficient() {
        return coefficient;
    }

    /**
     * No setters exist.
     */
    public boolean isOpen() {
        return open;
    }
}
