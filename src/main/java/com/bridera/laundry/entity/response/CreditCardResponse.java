/*
 * Reply listing saved cards from Credit_Cards. The list starts empty, so a reply without that key
 * still yields an empty list rather than null.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.ServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CreditCardResponse extends ServerResponse {
    @SerializedName("Credit_Cards")
    public ArrayList<CreditCard> creditCards = new ArrayList<>();
}
