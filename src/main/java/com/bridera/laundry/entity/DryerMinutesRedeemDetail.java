/*
 * Opening and closing dryer-minute balances, plus a DryerDetail list that starts null.
 */
package com.bridera.laundry.entity;

import java.util.ArrayList;

public class DryerMinutesRedeemDetail {
    public int InitialDryerMinutesBalance;
    public int FinalDryerMinutesBalance;
    public ArrayList<DryerDetail> DryerDetails;
}
