/*
 * Scan reply giving location and machine info plus payment rules: whether loyalty payment is
 * allowed, whether a card fee is charged, and that fee's percentage as a double. Fields are mapped
 * from snake_case and capitalized JSON keys.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.ServerResponse;
import com.google.gson.annotations.SerializedName;

public class ScanResponse extends ServerResponse {

    @SerializedName("location_info")
    public LocationInfo locationInfo;

    @SerializedName("machine_info")
    public MachineInfo machineInfo;

    @SerializedName("IsLoyaltyPaymentAllowed")
    public boolean isLoyaltyPaymentAllowed;

    @SerializedName("IsCreditCardFeeCharged")
    public boolean isCreditCardFeeCharged;

    @SerializedName("CreditCardFeePercentage")
    public double creditCardFeePercentage;
}
