/*
 * One location entry's code, name, list type, country and creation date, all kept as strings.
 */
package com.bridera.laundry.entity.response;

public class LocationDetailsList{

    public String Code;
    public String Name;
    public String listType;
    public String CountryID;
    public String CountryCode;
    public String CreatedDate;
}
