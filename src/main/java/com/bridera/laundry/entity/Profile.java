/*
 * User profile with name, address, email, phone and the SMS and push notification flags, each read
 * from a capitalized key. The flags are false when absent.
 */
package com.bridera.laundry.entity;

import com.bridera.laundry.entity.request.Address;
import com.google.gson.annotations.SerializedName;

public class Profile {

    @SerializedName("Name")
    public String name;
    @SerializedName("Address")
    public Address address;
    @SerializedName("Email")
    public String email;
    @SerializedName("Phone")
    public String phone;
    @SerializedName("SendSMSNotification")
    public boolean sendSMSNotification;
    @SerializedName("SendPushNotification")
    public boolean sendPushNotification;
}
