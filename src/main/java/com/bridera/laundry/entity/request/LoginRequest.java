/*
 * Login body of phone, password and device fields, with version prefilled from
 * Configurations.APP_VERSION when the object is built.
 */
package com.bridera.laundry.entity.request;

import com.bridera.laundry.utilities.Configurations;

public class LoginRequest {

    public String phone;
    public String password;
    public String language;
    public String devicetype;
    public String devicetoken;
    public String version = Configurations.APP_VERSION;
}
