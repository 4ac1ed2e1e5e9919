/*
 * Request body carrying only a phone number, sent under the key PhoneNumber.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class OTPRequest {

    @SerializedName("PhoneNumber")
    public String PhoneNumber;
}
