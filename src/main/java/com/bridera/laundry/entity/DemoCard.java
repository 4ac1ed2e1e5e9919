/*
 * A vend item's display name, price text and an int for its image.
 */
package com.bridera.laundry.entity;

public class DemoCard {

    public String vendName;
    public String vendPrice;
    public int vendImage;
}
