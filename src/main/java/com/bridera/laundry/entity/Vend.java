/*
 * A minutes string and an integer id, keyed by their field names.
 */
package com.bridera.laundry.entity;

public class Vend {
    public String minutes;
    public int id;
}
