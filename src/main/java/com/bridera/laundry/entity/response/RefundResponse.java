/*
 * Refund reply whose transaction id is read from the JSON key txnid into TransactionID.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.ServerResponse;
import com.google.gson.annotations.SerializedName;

public class RefundResponse extends ServerResponse {

    @SerializedName("txnid")
    public String TransactionID;


}
