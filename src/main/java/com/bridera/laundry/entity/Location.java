/*
 * One laundry location as the server sends it: codes, address, time zone, demo and multi-zone
 * flags, and a list of Coordinate points. Gson uses the capitalized field names as JSON keys, so
 * renaming a field changes the wire format. Coordinates stays null when absent.
 */
package com.bridera.laundry.entity;

import java.util.ArrayList;

public class Location {

    public int LocationID;
    public int CustomerID;
    public String CustomerCode;
    public String LocationCode;
    public String State;
    public String Name;
    public int LicensedMIBs;
    public String Country;
    public String AgentIP;
    public boolean IsDemoMode;
    public String TimeZone;
    public String AddressLine1;
    public String City;
    public String AddressLine2;
    public String CreatedDate;
    public boolean IsMultiZone;
    public String LogoFileName;
    public ArrayList<Coordinate> Coordinates;
    public String UpdatedDate;
    public String Zip;
}
