/*
 * Two lists of transaction id strings, one to refund and one to complete, sent in a single
 * request.
 */
package com.bridera.laundry.entity.request;

import java.util.ArrayList;

public class CheckoutFailedCorrectionRequest {
    public ArrayList<String> TransactionsToRefund;
    public ArrayList<String> TransactionsToComplete;
}
