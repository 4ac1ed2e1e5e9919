/*
 * Customer and location ids for a loyalty balance query, both set by the constructor.
 */
package com.bridera.laundry.entity.request;

public class LoyaltyBalanceRequest {
    public String custid;
    public String locid;

    public LoyaltyBalanceRequest(String custid, String locid) {
        this.custid = custid;
        this.locid = locid;
    }
}
