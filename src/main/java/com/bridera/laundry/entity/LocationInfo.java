/*
 * Short location record whose annotations map the locid, name and custid keys onto these fields.
 */
package com.bridera.laundry.entity;

import com.google.gson.annotations.SerializedName;

public class LocationInfo {
    @SerializedName("locid")
    public String locationId;
    @SerializedName("name")
    public String name;
    @SerializedName("custid")
    public String custId;
}
