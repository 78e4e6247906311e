/*
 * Records one voucher: its id, date, number, amount and the Clock of the draw, with win, bonus-win
 * and verified flags. Every field is set once in the constructor and only read afterwards. The
 * Clock is held by reference, so changes made to it through its setters show through getClock.
 */
package com.welsavo.dimension.models;

public class Voucher {

    int id;
    String date;
    String number;
    int amount;
    Clock clock;
    boolean win;
    boolean bonus_win;
    boolean verified;


    public Voucher(int id, String date, String number, int amount, Clock clock, boolean win, boolean bonus_win, boolean verified) {
        this.id = id;
        this.date = date;
        this.number = number;
        this.amount = amount;
        this.clock = clock;
        this.win = win;
        this.bonus_win = bonus_win;
        this.verified = verified;
    }

    public int getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getNumber() {
        return number;
    }

    public Clock getClock() {
        return clock;
    }

    public boolean isWin() {
        return win;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isBonus_win() {
        return bonus_win;
    }
}
