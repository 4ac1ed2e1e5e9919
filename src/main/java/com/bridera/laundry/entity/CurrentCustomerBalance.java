/*
 * Loyalty reply holding a result with a list of Loyalty entries, both created empty.
 */
package com.bridera.laundry.entity;

import java.util.ArrayList;

public class CurrentCustomerBalance {

    public Result result = new Result();

    public class Result {
        public ArrayList<Loyalty> loyalty = new ArrayList<>();
    }
}
