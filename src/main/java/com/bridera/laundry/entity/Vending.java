/*
 * Transaction id, price and item for a vend, all strings keyed by their names.
 */
package com.bridera.laundry.entity;

public class Vending {

    public String TransactionUID;
    public String Price;
    public String Item;
}
