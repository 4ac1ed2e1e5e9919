/*
 * One machine's details and pricing, mapped by Gson from capitalized JSON keys onto camel-case
 * fields. Price, minutes and amounts mostly arrive as strings, while initialMinute, discountAmount
 * and isMachineReady are typed.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MachineInfo {

    @SerializedName("MachineID")
    public String machineId;
    @SerializedName("TransactionUID")
    public String transactionUID;
    @SerializedName("MachineNumber")
    public String machineNumber;
    @SerializedName("InitialAmount")
    public String initialAmount;
    @SerializedName("Item")
    public String item;
    @SerializedName("PricingID")
    public String pricingId;
    @SerializedName("LocationCode")
    public String locationCode;
    @SerializedName("CustomerCode")
    public String customerCode;
    @SerializedName("MachineType")
    public String machineType;
    @SerializedName("Model")
    public String model;

    @SerializedName("InitialMinutes")
    public int initialMinute;
    @SerializedName("DiscountAmount")
    public double discountAmount;
    @SerializedName("MachineCode")
    public String machineCode;
    @SerializedName("Price")
    public String price;
    @SerializedName("IsMachineReady")
    public boolean isMachineReady;
    @SerializedName("Minutes")
    public String minutes;
    @SerializedName("HasFreeSpecial")
    public String hasFreeSpecial;
    /**
     * Created empty, and Gson runs the default constructor, so when the JSON omits these lists
     * they stay empty instead of null.
     */
    @SerializedName("Vend_Options")
    public ArrayList<PricingInfo> vendOption = new ArrayList<>();
    @SerializedName("Modifiers")
    public ArrayList<PricingInfo> modifiers = new ArrayList<>();
    /**
     * No annotation, so these three fields use their own names as keys.
     */
    public String transactionId;
    /**
     * Stays true when the JSON lacks the key, because Gson keeps initializer values it does not
     * overwrite.
     */
    public boolean machineStarted = true;
    public String status;
}
