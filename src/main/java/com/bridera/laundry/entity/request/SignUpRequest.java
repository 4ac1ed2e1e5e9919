/*
 * Sign-up body with an address, contact details, credentials and a device token; version is
 * prefilled from Configurations.APP_VERSION at construction.
 */
package com.bridera.laundry.entity.request;

import com.bridera.laundry.utilities.Configurations;

public class SignUpRequest {

    public Address Address;
    public String phone;
    public String password;
    public String email;
    public String name;
    public String deviceToken;
    public String version = Configurations.APP_VERSION;

}
