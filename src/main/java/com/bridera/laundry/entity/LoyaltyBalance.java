/*
 * Reply to the String-body loyalty call, laid out exactly like CurrentCustomerBalance.
 */
package com.bridera.laundry.entity;

import java.util.ArrayList;

public class LoyaltyBalance {

    public Result result = new Result();

    public class Result {
        public ArrayList<Loyalty> loyalty = new ArrayList<>();
    }
}
