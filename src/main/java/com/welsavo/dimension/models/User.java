/*
 * Holds a user's id, name, email, phone, avatar path, int balance, token and recovery hint, all
 * set once by the constructor. Only name, phone, avatarUrl, balance and passwordRecoveryHint have
 * getters. Seven of the eight parameters are Strings, so swapped arguments compile without
 * warning.
 */
package com.welsavo.dimension.models;

public class User {

    String id;
    String name;
    String email;
    String phone;
    String avatarUrl;
    int balance;
    String token;
    String passwordRecoveryHint;

    public User(String id, String name, String email, String phone, String avatarUrl, int balance, String token, String passwordRecoveryHint) {
        this.id = id;
        this.name = name;
        this.email = email;
        this.phone = phone;
        this.avatarUrl = avatarUrl;
        this.balance = balance;
        this.token = token;
        this.passwordRecoveryHint = passwordRecoveryHint;
    }

    public String getName() {
        return name;
    }

    public String getPhone() {
        return phone;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getBalance() {
        return balance;
    }

    public String getPasswordRecoveryHint() {
        return passwordRecoveryHint;
    }
}
