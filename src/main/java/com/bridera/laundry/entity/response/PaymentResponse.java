/*
 * Payment reply listing Transaction objects under Transactions; the list starts empty, so a reply
 * without that key yields an empty list.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.Transaction;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PaymentResponse extends ServerResponse {
    @SerializedName("Transactions")
    public ArrayList<Transaction> transactions = new ArrayList<>();
}
