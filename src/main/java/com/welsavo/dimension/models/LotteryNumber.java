/*
 * Describes one number on sale for a given clock and lottery type, with its sell and demand
 * counts, a sell-progress value and a disabled flag, all fixed at construction. The selected,
 * hot-number and hot-pairing flags are the only state callers can change afterwards, through their
 * setters.
 */
package com.welsavo.dimension.models;

public class LotteryNumber {

    int id;
    int clock_id;
    int lottery_type_id;
    String number;
    int sell;
    int demand;
    int sellProgress;
    boolean disable;
    boolean selected;
    boolean hot_number;
    boolean hot_pairing;



    /**
     * Only the eight listed values are taken here; selected, hot_number and hot_pairing always
     * begin false. Any hot state must therefore be applied with the setters after construction.
     */
    public LotteryNumber(int id, int clock_id, int lottery_type_id, String number, int sell, int demand, int sellProgress, boolean disable) {
        this.id = id;
        this.clock_id = clock_id;
        this.lottery_type_id = lottery_type_id;
        this.number = number;
        this.sell = sell;
        this.demand = demand;
        this.sellProgress = sellProgress;
        this.disable = disable;
        this.selected = false;
        this.hot_number = false;
        this.hot_pairing = false;
    }

    public int getId() {
        return id;
    }

    public int getClock_id() {
        return clock_id;
    }

    public int getLottery_type_id() {
        return lottery_type_id;
    }

    public String getNumber() {
        return number;
    }

    public int getSell() {
        return sell;
    }

    public int getDemand() {
        return demand;
    }

    public int getSellProgress() {
        return sellProgress;
    }


    public boolean isDisable() {
        return disable;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }


    public void setHot_pairing(boolean hot_pairing) {
        this.hot_pairing = hot_pairing;
    }

    public boolean isHot_pairing() {
        return hot_pairing;
    }

    public void setHot_number(boolean hot_number) {
        this.hot_number = hot_number;
    }

    public boolean isHot_number() {
        return hot_number;
    }
}
