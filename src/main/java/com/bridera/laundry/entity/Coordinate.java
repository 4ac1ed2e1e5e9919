/*
 * One geographic point with type, id and radius, keyed in JSON by its field names.
 */
package com.bridera.laundry.entity;

public class Coordinate {

    public double Longitude;
    public String Type;
    public int CoordinateID;
    public double Latitude;
    public int Radius;
}
