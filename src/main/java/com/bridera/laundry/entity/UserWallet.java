/*
 * A wallet's id, balance, amount redeemed and owning customer name and code, all strings read from
 * capitalized JSON keys.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class UserWallet {

    @SerializedName("UserWalletID")
    public String userWalletId;
    @SerializedName("BalanceAmount")
    public String balanceAmount;
    @SerializedName("AmountRedeemed")
    public String amountRedeemed;
    @SerializedName("CustomerName")
    public String customerName;
    @SerializedName("CustomerCode")
    public String customerCode;
}
