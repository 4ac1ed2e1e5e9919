/*
 * Plain postal address fields, serialized by their own names and used by the sign-up and
 * profile-update requests.
 */
package com.bridera.laundry.entity.request;

public class Address {

    public String AddressLine1;
    public String AddressLine2;
    public String City;
    public String State;
    public String Country;
    public String CountryCode;
    public String ZipCode;

}
