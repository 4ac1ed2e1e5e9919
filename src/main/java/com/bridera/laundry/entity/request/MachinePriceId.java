/*
 * Modifier entry holding an id and a minutes value, both kept as strings.
 */
package com.bridera.laundry.entity.request;

public class MachinePriceId {
    public String id;
    public String minutes;
}
