/*
 * Social sign-up body combining the provider's userID and accessToken with profile and device
 * fields; osVersion is the only numeric field.
 */
package com.bridera.laundry.entity.request;

public class FBSignUpRequest {

    public String userID;
    public String accessToken;
    public String provider;
    public String userName;
    public String userEmail;
    public String birthday;
    public String gender;
    public String language;
    public String androidID;
    public String deviceType;
    public int osVersion;
    public String deviceToken;

}
