/*
 * Login reply holding the session token, error number, profile, and card, loyalty and wallet
 * lists; each list starts empty when its key is absent. getCreditCards filters the card list in
 * place and returns it, so callers see only cards that are not for authentication only.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.UserWallet;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LoginResponse extends ServerResponse {

    @SerializedName("Session_Token")
    public String sessionToken;

    @SerializedName("ErrorNumber")
    public int errorNumber;

    @SerializedName("Profile")
    public Profile profile;

    @SerializedName("Credit_Cards")
    public ArrayList<CreditCard> creditCards = new ArrayList<>();

    @SerializedName("Loyalties")
    public ArrayList<Loyalty> loyalties = new ArrayList<>();

    @SerializedName("UserWallets")
    public ArrayList<UserWallet> userWallets = new ArrayList<>();

    // Drops cards that are only used for authentication from the stored list.
    public ArrayList<CreditCard> getCreditCards() {

        // cards is the same list object as creditCards, so each removal changes the field itself
        // and stays in effect for later calls.
        ArrayList<CreditCard> cards = creditCards;

        for (int i = 0; i < cards.size(); i++) {
            CreditCard tempCard = cards.get(i);
            if (tempCard.isForAuthenticationOnly) {
                cards.remove(i);
                // Steps i back after a removal so the element that shifted into slot i is also
                // checked; for example, auth-only cards at slots 0 and 1 are both removed.
                i--;
            }
        }
        return cards;
    }

}
