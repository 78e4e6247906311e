/*
 * Carries one number in a purchase: the number string, the amount placed on it and the allowed
 * amount, with hot-number and hot-pairing flags. Only the amount can change after construction,
 * through setAmount. toJSONObject turns the id, number, amount and allowed amount into a JSON
 * object.
 */
package com.welsavo.dimension.models;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyNumber {

    int id;
    int allowed_amount;
    String number;
    int amount;
    boolean hotNumber;
    boolean hotPairing;



    /**
     * This shorter constructor always leaves hotNumber and hotPairing false.
     */
    public BuyNumber(int id, String number, int amount, int allowed_amount) {
        this.id = id;
        this.number = number;
        this.amount = amount;
        this.allowed_amount = allowed_amount;
        this.hotNumber = false;
        this.hotPairing = false;
    }

    public BuyNumber(int id, String number, int amount, int allowed_amount, boolean hotNumber, boolean hotPairing) {
        this.id = id;
        this.number = number;
        this.amount = amount;
        this.allowed_amount = allowed_amount;
        this.hotNumber = hotNumber;
        this.hotPairing = hotPairing;
    }

    public int getId() {
        return id;
    }

    public int getAllowed_amount() {
        return allowed_amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public String getNumber() {
        return number;
    }

    public int getAmount() {
        return amount;
    }

    public boolean isHotNumber() {
        return hotNumber;
    }

    public boolean isHotPairing() {
        return hotPairing;
    }

    /**
     * The hot flags are left out of the JSON. Each key is added once to a fresh object, so
     * accumulate acts as a plain put here. A JSONException is rethrown unchecked, so callers need
     * no try block.
     */
    public JSONObject toJSONObject() {
        JSONObject jo = new JSONObject();

        try {
            jo.accumulate("id", id);
            jo.accumulate("number", number);
            jo.accumulate("amount", amount);
            jo.accumulate("allowed_amount", allowed_amount);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        return jo;
    }

}
