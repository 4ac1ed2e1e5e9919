/*
 * Cart sent inside PaymentRequest: customer and location ids, machine items, card payment and
 * discount amounts, all written with Gson under the short JSON keys given by the annotations.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Cart {

    public Payment payment;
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

    /**
     * These inner classes are non-static, so each instance needs an enclosing Cart, for example
     * cart.new LocationInfo().
     */
    public class LocationInfo {
        public String lon;
        public String lat;
    }

    public class Payment {
        public String cc_id;
        public String cc_last4;

    }

    public class Discount {
        public double wallet;
        public double loyalty;
        @SerializedName("dryerminutes")
        public boolean dryerMinutes;
    }

    /**
     * Pre-creates discounts, items and payment so callers can set their fields directly;
     * locationInfo stays null until a caller assigns it.
     */
    public Cart() {
        discounts = new Discount();
        items = new ArrayList<>();
        payment = new Payment();
    }
}
