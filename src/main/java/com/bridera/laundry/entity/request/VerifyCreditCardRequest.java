/*
 * Card verification body: a numeric card id under cc_id, with zip and CVV strings under Zip and
 * CVV.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class VerifyCreditCardRequest {
    @SerializedName("cc_id")
    public int ccID;
    @SerializedName("Zip")
    public String zip;
    @SerializedName("CVV")
    public String cvv;
}
