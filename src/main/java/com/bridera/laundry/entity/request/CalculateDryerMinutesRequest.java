/*
 * Request body holding a customer code, a location code and a list of DryerVendDetail entries,
 * each sent under its capitalized field name.
 */
package com.bridera.laundry.entity.request;

import com.bridera.laundry.entity.DryerVendDetail;

import java.util.ArrayList;

public class CalculateDryerMinutesRequest {
    public String CustomerCode;
    public String LocationCode;
    public ArrayList<DryerVendDetail> DryerVendDetails;
}
