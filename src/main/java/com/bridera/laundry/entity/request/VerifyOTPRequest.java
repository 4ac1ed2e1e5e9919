/*
 * Carries a single OTP string under the JSON key OTP.
 */
package com.bridera.laundry.entity.request;

import com.google.gson.annotations.SerializedName;

public class VerifyOTPRequest {
    @SerializedName("OTP")
    public String otp;
}
