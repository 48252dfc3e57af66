/*
 * Coin count as an int and its money value as a string.
 */
package com.alronor.android.bean;

/**
 * Coins in the wallet and their money value.
 */
public class WalletCoinBean {
    public int coin;
    public String amount;
}
