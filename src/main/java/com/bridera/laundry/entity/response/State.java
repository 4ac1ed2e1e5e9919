/*
 * One state's code, name and country code, all as plain strings.
 */
package com.bridera.laundry.entity.response;

public class State {
    public String Code;
    public String Name;
    public String CountryCode;
}
