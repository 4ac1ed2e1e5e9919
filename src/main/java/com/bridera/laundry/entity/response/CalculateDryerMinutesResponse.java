/*
 * Reply carrying one DryerMinutesRedeemDetail, read from the JSON key of the same name.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.DryerMinutesRedeemDetail;
import com.bridera.laundry.entity.ServerResponse;

public class CalculateDryerMinutesResponse extends ServerResponse {
    public DryerMinutesRedeemDetail DryerMinutesRedeemDetail;

}
