/*
 * Holds one lottery type: its id, type name, an integer coefficient and whether it is open. Every
 * field is set once in the constructor and only read afterwards.
 */
package com.welsavo.dimension.models;

public class LotteryType {

    int id;
    String type;
    int coefficient;
    boolean open;

    public LotteryType(int id, String type, int coefficient, boolean open) {
        this.id = id;
        this.type = type;
        this.coefficient = coefficient;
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

    public boolean isOpen() {
        return open;
    }
}
