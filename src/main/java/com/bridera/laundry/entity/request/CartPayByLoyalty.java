/*
 * Has the same JSON keys as Cart but no payment object, and is wrapped by PaymentRequestByLoyalty,
 * so that request carries no card fields.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CartPayByLoyalty {

    @SerializedName("custid")
    public String custId;
    @SerializedName("location")
    public LocationInfo locationInfo;
    public ArrayList<MachineIds> items;
    @SerializedName("locid")
    public String locId;
    @SerializedName("discounts")
    public Discount discounts;

    @SerializedName("version")
    public String version;

    public class LocationInfo {
        public String lon;
        public String lat;
    }


    public class Discount {
        public double wallet;
        public double loyalty;
        @SerializedName("dryerminutes")
        public boolean dryerMinutes;
    }

    /**
     * Creates discounts and items up front so callers can fill them; locationInfo is left null
     * until it is set.
     */
    public CartPayByLoyalty() {
        discounts = new Discount();
        items = new ArrayList<>();
    }
}
