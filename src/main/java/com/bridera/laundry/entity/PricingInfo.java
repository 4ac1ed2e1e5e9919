/*
 * One vend option or modifier. Its values are kept as strings and the getters parse them on each
 * call. The two flags hold selection state for the app.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class PricingInfo {

    @SerializedName("Price")
    public String price;
    @SerializedName("Minutes")
    public String minutes;
    @SerializedName("ID")
    public String id;
    @SerializedName("Name")
    public String name;
    @SerializedName("Start")
    public String start;
    public boolean isSelected = false;
    public boolean isModifier = false;

    /**
     * Double.parseDouble throws NullPointerException on null and NumberFormatException on
     * non-numeric text.
     */
    public double getPrice() {
        return Double.parseDouble(price);
    }

    /**
     * Clamps at zero: with price "2.50", a discount of 3.0 gives 0 and a discount of 1.0 gives
     * 1.5.
     */
    public double getPrice(double discountAmount) {
        return Math.max(0, Double.parseDouble(price) - discountAmount);
    }

    public double getStart() {
        return Double.parseDouble(start);
    }

    /**
     * Integer.parseInt rejects decimals, so minutes of "30.0" throws NumberFormatException.
     */
    public int getMinutes() {
        return Integer.parseInt(minutes);
    }

    public int getId() {
        return Integer.parseInt(id);
    }
}
