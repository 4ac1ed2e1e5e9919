/*
 * Reply listing Transactions objects under the key Transactions; the field has no initializer, so
 * it stays null when that key is missing.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.Transactions;

import java.util.ArrayList;

public class CheckoutFailedCorrectionResponse extends ServerResponse {
    public ArrayList<Transactions> Transactions;
}
