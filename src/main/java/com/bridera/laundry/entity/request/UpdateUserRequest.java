/*
 * Profile update body sending phone, name and Address under the capitalized keys PhoneNumber,
 * UserName and Address.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class UpdateUserRequest {

    @SerializedName("PhoneNumber")
    public String phoneNumber;
    @SerializedName("UserName")
    public String userName;
    @SerializedName("Address")
    public Address address;

}
