/*
 * Names the single transaction to refund by its TransactionID string.
 */
package com.bridera.laundry.entity.request;

public class RefundRequest {
    public String TransactionID;
}
