/*
 * One transaction's status, id, type, machine number and amount due, all strings read from
 * capitalized keys.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class Transaction {

    @SerializedName("Status")
    public String status;
    @SerializedName("TransactionID")
    public String transactionId;
    @SerializedName("TransactionType")
    public String transactionType;
    @SerializedName("MachineNumber")
    public String machineNumber;
    @SerializedName("AmountDue")
    public String amountDue;
}
