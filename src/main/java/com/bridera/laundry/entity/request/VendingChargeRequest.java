/*
 * Identifies a transaction by TransactionUID and carries the card id plus the loyalty and wallet
 * amounts as strings. Every field starts null until a caller sets it.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class VendingChargeRequest {

    @SerializedName("TransactionUID")
    public String transactionUID = null;

    @SerializedName("CreditCardId")
    public String creditCardId = null;

    @SerializedName("loyaltyamount")
    public String loyaltyAmount = null;

    @SerializedName("walletamount")
    public String walletAmount = null;
}
