/*
 * Common base for the app's activities. It puts each activity and an error-relay object on the
 * shared Otto event bus for the activity's whole lifetime, and it exposes session data held on the
 * application object. Registration happens in onCreate and is undone in onDestroy, so the activity
 * stays subscribed while stopped in the background. The getters and setters hold no state of their
 * own. Each one casts the application context to BaseApplication and delegates to it, so every
 * activity reads and writes the same shared values.
 */
package com.bridera.laundry.ui.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.utilities.LocaleHelper;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering in onCreate rather than onStart keeps the subscription alive across stop and
        // restart; onDestroy undoes it.
        busRegister();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Relays a failed response's error text as a separate String event. Successful responses
     * are ignored here. Registered and unregistered with the activity.
     */
    private Object errorRelay;

    private void busRegister() {

        // Otto matches handlers by event type. The String this relay posts therefore reaches
        // String subscribers and not this ServerResponse handler again, so no repost loop forms.
        errorRelay = new Object() {
            @Subscribe
            public void onError(ServerResponse response) {
                if (!response.status) {
                    ApplicationBus.getInstance().post(response.getError());
                }
            }
        };

        ApplicationBus.getInstance().register(errorRelay);
        // The activity object itself is registered as well, alongside the relay.
        ApplicationBus.getInstance().register(this);
    }

    /**
     * Both objects registered in busRegister are removed together. The relay is an anonymous inner
     * object that references this activity, so leaving it registered would keep the activity
     * reachable from the bus.
     */
    private void busUnRegister() {
        ApplicationBus.getInstance().unregister(errorRelay);
        ApplicationBus.getInstance().unregister(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setUserSessionToken(String userSessionToken) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setUserSessionToken(userSessionToken);
    }

    public String getUserSessionToken() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getUserSessionToken();
    }

    public void setProfile(Profile profile) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setProfile(profile);
    }

    public Profile getProfile() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getProfile();
    }

    public void setCreditCard(ArrayList<CreditCard> creditCard) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setCreditCard(creditCard);
    }

    public ArrayList<CreditCard> getCreditCard() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getCreditCard();
    }

    /**
     * Takes a single MachineInfo, while getBasketItem returns the whole ArrayList.
     */
    public void setBasketItem(MachineInfo basketItem) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setBasketItem(basketItem);
    }

    public ArrayList<MachineInfo> getBasketItem() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getBasketItem();
    }

    public void setLocation(String location) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setLocation(location);
    }

    public void removeBasketItem(int index) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.removeBasketItem(index);
    }

    public String getLocation() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getLocation();
    }

    public void setCustId(String custId) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setCustId(custId);
    }

    public String getCustId() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getCustId();
    }

    public void setLocId(String locid) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setLocId(locid);
    }

    public String getLocId() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getLocId();
    }

    public void clearBasketItem() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.clearBasketItem();
    }

    public String getTotalBalance() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getTotalBalance();
    }

    public void setLoyalty(ArrayList<Loyalty> loyalty) {
        BaseApplication app = (BaseApplication) getApplicationContext();

        app.setLoyalty(loyalty);
    }

    public void setCurrentCustomerLoyalty(ArrayList<Loyalty> loyalty) {
        BaseApplication app = (BaseApplication) getApplicationContext();

        app.setCurrentCustomerLoyalty(loyalty);
    }

    public ArrayList<Loyalty> getLoyalties() {
        BaseApplication app = (BaseApplication) getApplicationContext();

        return app.getLoyalties();
    }

    public Double getLoyaltyBalance() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getLoyaltyBalance();
    }

    public int getDryerMinutes() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getDryerMinutes();
    }

    /**
     * This overload, keyed by location and group code, returns a String, whereas the no-argument
     * getLoyaltyBalance returns a Double.
     */
    public String getLoyaltyBalance(String locationId, String groupCode) {
        BaseApplication app = (BaseApplication) getApplicationContext();

        return app.getLoyaltyBalance(locationId, groupCode);

    }

    /**
     * Returns a String here, unlike the int from the no-argument getDryerMinutes.
     */
    public String getDryerMinutes(String locationId, String groupCode) {
        BaseApplication app = (BaseApplication) getApplicationContext();

        return app.getDryerMinutes(locationId, groupCode);

    }

    public void setUserWallets(ArrayList<UserWallet> wallets) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        app.setUserWallets(wallets);
    }

    public ArrayList<UserWallet> getUserWallets() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getUserWallets();
    }

    public Double getUserWalletBalance() {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getUserWalletBalance();
    }

    /**
     * Location-scoped overload returning a String, whereas the no-argument version returns a
     * Double.
     */
    public String getUserWalletBalance(String locId) {
        BaseApplication app = (BaseApplication) getApplicationContext();
        return app.getUserWalletBalance(locId);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops bus delivery to this activity before the rest
        // of its teardown runs.
        busUnRegister();
        super.onDestroy();
    }

    @Subscribe
    public void onFailureResponse(ServerResponse response) {
        // A failed response also shows its error as a short toast; a successful one is only
        // logged.
        if (!response.status) {
            notifyUser(response.getError());
        }
        // Runs for successful responses too. Concatenating with an empty string turns a null error
        // into the text "null", so the log message is never null.
        Log.e("Msg", "" + response.getError());
    }

    public void notifyUser(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Takes a string resource id, which Toast.makeText resolves, instead of literal text.
     */
    public void notifyUser(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {

        // Wrapping the base context through LocaleHelper before attaching means resources in every
        // subclass resolve with the locale LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
}
