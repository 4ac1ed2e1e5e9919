/*
 * Card verification reply listing cards under CreditCards, unlike the Credit_Cards key used
 * elsewhere; the list has no initializer, so it is null when absent.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.ServerResponse;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class VerifyCreditCardResponse extends ServerResponse{

    @SerializedName("CreditCards")
    public ArrayList<CreditCard> creditCards;

}
