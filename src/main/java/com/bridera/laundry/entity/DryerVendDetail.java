/*
 * Groups a Vend, a string list mod and mid; mod starts as an empty list.
 */
package com.bridera.laundry.entity;

import java.util.ArrayList;

public class DryerVendDetail {
    public Vend vend;
    public ArrayList<String> mod;
    public String mid;

    public DryerVendDetail() {
        mod = new ArrayList<>();
    }
}
