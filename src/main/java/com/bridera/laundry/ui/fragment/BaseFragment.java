/*
 * Registers each fragment instance on the shared ApplicationBus for its whole lifetime. It also
 * forwards session, profile, card, basket, loyalty, wallet and device-list state to the
 * BaseApplication object, so every fragment reads and writes one copy that outlives any single
 * screen. Each accessor dereferences getActivity(), so these methods only work while the fragment
 * is attached. Keyboard helpers hide the soft keyboard when views in a tree are touched. A bus
 * handler and two notifyUser overloads turn failed server responses and validation messages into
 * long toasts.
 */
package com.bridera.laundry.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.utilities.PermissionCheck.FragmentManagePermission;
import com.google.android.material.textfield.TextInputEditText;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class BaseFragment extends FragmentManagePermission {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here, before any view exists, lets this instance's @Subscribe methods
        // receive events from creation onward; it is paired with the unregister in onDestroy so
        // the bus keeps no reference to a destroyed fragment.
        ApplicationBus.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the registration made in onCreate, so events posted after this point no longer
        // reach this instance's handlers.
        ApplicationBus.getInstance().unregister(this);
    }


    /**
     * The cast assumes the application context is a BaseApplication, and every accessor below uses
     * the same pattern, so they all need a non-null getActivity().
     */
    public void setUserSessionToken(String token) {
        ((BaseApplication) getActivity().getApplicationContext()).setUserSessionToken(token);
    }

    public String getUserSessionToken() {
        return ((BaseApplication) getActivity().getApplicationContext()).getUserSessionToken();
    }

    public void setProfile(Profile profile) {
        ((BaseApplication) getActivity().getApplicationContext()).setProfile(profile);
    }

    /**
     * The profile is read from the application object rather than the fragment, so a profile set
     * by one fragment is what every other fragment sees here.
     */
    public Profile getProfile() {
        return ((BaseApplication) getActivity().getApplicationContext()).getProfile();
    }

    public void setCreditCard(ArrayList<CreditCard> card) {
        ((BaseApplication) getActivity().getApplicationContext()).setCreditCard(card);
    }

    public ArrayList<CreditCard> getCreditCard() {
        return ((BaseApplication) getActivity().getApplicationContext()).getCreditCard();
    }

    /**
     * Takes a single MachineInfo, while getBasketItem returns a whole list, so how one item joins
     * the stored basket is decided by BaseApplication.
     */
    public void setBasketItem(MachineInfo basketItem) {
        ((BaseApplication) getActivity().getApplicationContext()).setBasketItem(basketItem);
    }

    public void updateCreditCard(int position) {
        ((BaseApplication) getActivity().getApplicationContext()).updateCreditCard(position);
    }

    public ArrayList<MachineInfo> getBasketItem() {
        return ((BaseApplication) getActivity().getApplicationContext()).getBasketItem();
    }

    public void setLocation(String location) {
        ((BaseApplication) getActivity().getApplicationContext()).setLocation(location);
    }

    public void removeBasketItem(int position) {
        ((BaseApplication) getActivity().getApplicationContext()).removeBasketItem(position);
    }

    public String getLocation() {
        return ((BaseApplication) getActivity().getApplicationContext()).getLocation();
    }

    public void setCustId(String customerId) {
        ((BaseApplication) getActivity().getApplicationContext()).setCustId(customerId);
    }

    public String getCustId() {
        return ((BaseApplication) getActivity().getApplicationContext()).getCustId();
    }

    public void setLocId(String locationId) {
        ((BaseApplication) getActivity().getApplicationContext()).setLocId(locationId);
    }

    public String getLocId() {
        return ((BaseApplication) getActivity().getApplicationContext()).getLocId();
    }

    public void clearBasketItem() {
        ((BaseApplication) getActivity().getApplicationContext()).clearBasketItem();
    }
    public void clearCardFeePercentage() {
        ((BaseApplication) getActivity().getApplicationContext()).clearCardFeePercentage();
    }

    /**
     * The total balance comes back as a String while the dryer and washer totals are doubles, so
     * callers format or parse according to which getter they use.
     */
    public String getTotalBalance() {
        return ((BaseApplication) getActivity().getApplicationContext()).getTotalBalance();
    }

    public double getDryerTotalBalance() {
        return ((BaseApplication) getActivity().getApplicationContext()).getDryerTotalBalance();
    }

    public double getWasherTotalBalance() {
        return ((BaseApplication) getActivity().getApplicationContext()).getWasherTotalBalance();
    }

    public void setLoyalty(ArrayList<Loyalty> loyalty) {
        ((BaseApplication) getActivity().getApplicationContext()).setLoyalty(loyalty);
    }

    public void setCurrentCustomerLoyalty(ArrayList<Loyalty> loyalty) {
        ((BaseApplication) getActivity().getApplicationContext()).setCurrentCustomerLoyalty(loyalty);
    }

    public ArrayList<Loyalty> getLoyalties() {
        return ((BaseApplication) getActivity().getApplicationContext()).getLoyalties();
    }

    /**
     * Two overloads share this name: the no-argument form returns a Double, while the form keyed
     * by laundry id and machine type id returns a String.
     */
    public Double getLoyaltyBalance() {
        return ((BaseApplication) getActivity().getApplicationContext()).getLoyaltyBalance();
    }

    /**
     * As with loyalty balance, the no-argument dryer minutes is an int and the keyed overload
     * returns a String.
     */
    public int getDryerMinutes() {
        return ((BaseApplication) getActivity().getApplicationContext()).getDryerMinutes();
    }

    public String getLoyaltyBalance(String laundryId, String machineTypeId) {
        return ((BaseApplication) getActivity().getApplicationContext()).getLoyaltyBalance(laundryId,machineTypeId);
    }

    public String getDryerMinutes(String laundryId, String machineTypeId) {
        return ((BaseApplication) getActivity().getApplicationContext()).getDryerMinutes(laundryId,machineTypeId);
    }

    public void setUserWallets(ArrayList<UserWallet> userWallets) {
        ((BaseApplication) getActivity().getApplicationContext()).setUserWallets(userWallets);
    }

    public ArrayList<UserWallet> getUserWallets() {
        return ((BaseApplication) getActivity().getApplicationContext()).getUserWallets();
    }

    /**
     * The no-argument wallet balance is a Double, while the overload for one walletId returns a
     * String.
     */
    public Double getUserWalletBalance() {
        return ((BaseApplication) getActivity().getApplicationContext()).getUserWalletBalance();
    }

    public String getUserWalletBalance(String walletId) {
        return ((BaseApplication) getActivity().getApplicationContext()).getUserWalletBalance(walletId);
    }

    public void reduceWalletBalance(String walletId, double balance) {
        ((BaseApplication) getActivity().getApplicationContext()).reduceWalletBalance(walletId,balance);
    }

    /**
     * All three credit-card fee methods delegate to the same BaseApplication instance, so fee
     * options set from one fragment's scan response are what other fragments read when asking for
     * a cart's fee.
     */
    public void setCreditCardFeeTotal(ScanResponse options){
        ((BaseApplication) getActivity().getApplicationContext()).setCreditCardFeeTotal(options);
    }

    public double getCreditCardFeePercentage(double cartValue){
       return ((BaseApplication) getActivity().getApplicationContext()).getCreditCardFeePercentage(cartValue);
    }

    public boolean checkCreditCardFeeAvailable(){
        return ((BaseApplication) getActivity().getApplicationContext()).checkCreditCardFeeAvailable();

    }

    /**
     * Only the view's window token is used, so any view in the window works; the keyboard is
     * hidden with no extra flags.
     */
    public  void hideSoftKeyboard(View view) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getActivity().getSystemService(
                        Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                view.getWindowToken(), 0);
    }

    /**
     * Walks the view tree depth-first from the given root and attaches keyboard-hiding touch
     * listeners; since a view holds one OnTouchListener, this replaces any listener already set on
     * those views.
     */
    public  void setupUI(final View view) {
        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves the touch unconsumed, so the view still gets its
                    // normal click, focus and scroll handling after the keyboard is hidden.
                    hideSoftKeyboard(view);
                    return false;
                }
            });
        }

        if (!(view instanceof TextInputEditText)) {
            view.setOnTouchListener(new OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftKeyboard(view);
                    return false;
                }
            });
        }

        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {

            // Recursion reaches every descendant present now, so one call on a layout root covers
            // the whole screen, but views added later get no listener.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    public ArrayList<String> getWifiDeviceList() {
        return ((BaseApplication) getActivity().getApplicationContext()).getWifiDeviceList();
    }

    public void setWifiDeviceList(ArrayList<String> wifiDeviceList) {
        ((BaseApplication) getActivity().getApplicationContext()).setWifiDeviceList(wifiDeviceList);
    }

    /**
     * Bus handler for ServerResponse events: a toast appears only when status is false, while the
     * error is logged in every case, and prefixing "" turns a null error into printable text.
     */
    @Subscribe
    public void onFailureResponse(ServerResponse failureResponse) {
        if(!failureResponse.status) {
            notifyUser(failureResponse.getError());
        }
        Log.e("Msg", "" + failureResponse.getError());


    }

    /**
     * Resource-id overload used by form validation; the toast uses getContext(), so it needs an
     * attached fragment.
     */
    public void notifyUser(@StringRes int errorRes) {
        Toast.makeText(getContext(),errorRes,Toast.LENGTH_LONG).show();
    }

    /**
     * String overload for server messages and formatted errors; both overloads show a long toast.
     */
    public void notifyUser(String error) {
        Toast.makeText(getContext(),error,Toast.LENGTH_LONG).show();
    }
}
