/*
 * Reads txnid into TransactionNID and amount into Amount; TransactionID keeps its own name as an
 * int.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class Transactions {

    @SerializedName("txnid")
    public String TransactionNID;
    public int TransactionID;
    @SerializedName("amount")
    public String Amount;
}
