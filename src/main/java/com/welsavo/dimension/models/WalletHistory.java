package com.welsavo.dimension.models;

/**
 * amount is kept as the server's text. income tells money in from money out.
 */
public class WalletHistory {

    int id;
    String date;
    String title;
    String amount;
    boolean income;

    public WalletHistory(int id, String date, String title, String amount, boolean income) {
        this.id = id;
        this.date = date;
        this.title = title;
        this.amount = amount;
        this.income = income;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public boolean isIncome() {
        return income;
    }
}
