/*
 * Wallet reply listing UserWallet entries from UserWallets; the list starts empty, so a missing
 * key still gives an empty list.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.UserWallet;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class UserWalletResponse extends ServerResponse{
    @SerializedName("UserWallets")
    public ArrayList<UserWallet> userWallets = new ArrayList<>();
}
