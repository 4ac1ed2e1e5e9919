/*
 * Reply to adding a card, holding the card id and verification flag that getCreditCard merges into
 * the stored CreditCard.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.ServerResponse;

public class AddCardResponse extends ServerResponse{

    public String CC_ID;
    public Boolean isVerified;
    private CreditCard creditCard;

    /**
     * On each call, copies isVerified and CC_ID onto the held card, overwriting its values;
     * returns null when no card was set through setCreditCard.
     */
    public CreditCard getCreditCard() {
        if (creditCard != null) {
            creditCard.setVerified(isVerified);
            creditCard.setCcId(CC_ID);
        }
        return creditCard;
    }

    public void setCreditCard(CreditCard creditCard) {
        this.creditCard = creditCard;
    }
}
