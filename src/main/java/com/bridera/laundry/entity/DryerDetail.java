/*
 * Per-dryer row of base and final minutes and prices, discounts, redeemed dryer minutes and
 * machine number.
 */
package com.bridera.laundry.entity;

public class DryerDetail {
    public int BaseMinutes;
    public int Minutes;
    public double BasePrice;
    public double Price;
    public double Discount;
    public double OriginalPrice;
    public int DryerMinutesRedeemed;
    public int MachineNumber;
    public double SpecialsDiscount;
}
