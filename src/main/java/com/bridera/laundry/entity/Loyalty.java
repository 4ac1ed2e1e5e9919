/*
 * One loyalty entry per customer location, with balances held as strings and field names used as
 * keys.
 */
package com.bridera.laundry.entity;

public class Loyalty {
    public String custid;
    public String customername;
    public String locid;
    public String locname;
    public String email;
    public String balance;
    public String balance_dryer_minutes;
}
