/*
 * Lets the user edit their phone number, prefilled from the "PhoneNumber" argument, and sends it
 * with the unchanged "Name" argument through UserManager.changePhone when the trimmed entry
 * differs from the original. An unchanged number sends nothing and just closes the screen. Save
 * runs isValidForChange before changePhone. Replies arrive as ServerResponse events received by
 * both subscribers: onSuccess updates the local profile and refreshes the AccountFragment at pager
 * position 2 on a true status, while onFailureResponse shows the error on a false one and sends a
 * 401 back to login. The Up arrow is shown in onResume and hidden when a request goes out or the
 * screen is left.
 */
package com.bridera.laundry.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.UpdateUserRequest;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.squareup.otto.Subscribe;

public class FragmentChangePhoneNumber extends BaseFragment {

    /**
     * Key used both to prefill the field and to read the original number that changePhone compares
     * against.
     */
    private String PHONEKEY = "PhoneNumber";
    private EditText phoneText;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the fragment_edit_phone layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_phone, container, false);
        setHasOptionsMenu(true);
        phoneText = (EditText) view.findViewById(R.id.account_change_number);
        Button btnSave = (Button) view.findViewById(R.id.imgvwSave);
        phoneText.setText(getArguments().getString(PHONEKEY));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first, so rejected input neither hides the keyboard nor sends a
                // request.
                if (isValidForChange()) {
                    changePhone();
                }
            }

        });
        return view;
    }

    private void changePhone() {

        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final String phoneOld;
        // A missing argument counts as an empty original, so any valid number is treated as a
        // change.
        if(!(getArguments().getString(PHONEKEY)==null)){
            phoneOld = getArguments().getString(PHONEKEY);
        } else{
            phoneOld = "";
        }

        // The comparison is trimmed and exact: " 12345 " against a stored "12345" is no change,
        // while "123-45" against "12345" is one and gets sent.
        if(!phoneText.getText().toString().trim().equals(phoneOld)){
            UserManager userManager = new UserManager(getContext());
            UpdateUserRequest updateUserRequest = new UpdateUserRequest();
            updateUserRequest.phoneNumber = phoneText.getText().toString().trim();
            // The request carries both fields, so the name from the arguments goes back unchanged
            // with the new number.
            updateUserRequest.userName = getArguments().getString("Name");
            // The screen is not closed here; onSuccess pops it once the server replies.
            userManager.changePhone(getUserSessionToken(), updateUserRequest);
            ((LaundryBossPagerActivity)getActivity()).showHomeAsUp(false);
        } else{
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        // Runs on every pause, so the keyboard is closed however the screen is left.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Subscribe
    public void onSuccess(ServerResponse serverResponse){

        if (serverResponse.status) {
            // The local profile takes the trimmed field text, matching what changePhone sent.
            this.getProfile().phone = phoneText.getText().toString().trim();
            notifyUser(R.string.phone_reset_success);
            getActivity().getSupportFragmentManager();
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).updateUI();
        } else {
            // The Up arrow was hidden when the request went out. It is restored only when field
            // errors come back; onFailureResponse reports the failure.
            if (serverResponse.errors != null && serverResponse.errors.size() > 0) {
                ((LaundryBossPagerActivity)getActivity()).showHomeAsUp(true);
            }
        }
    }

    /**
     * Checks stop at the first failure, in this order: empty after trimming, exactly ten zeros, a
     * leading zero, then Patterns.PHONE. So "0000000000" gets the all-zero message while "0123"
     * gets the leading-zero message, although both start with zero.
     */
    public boolean isValidForChange() {
        if (phoneText.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.phone_number_missing);
            return false;
        }
        if (phoneText.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            notifyUser(getString(R.string.error_phone_all_zero));
            return false;
        }
        if (phoneText.getText().toString().trim().startsWith("0")) {
            notifyUser(getString(R.string.error_phone_start_zero));
            return false;
        }
        // This check matches the raw field text, while the earlier checks use the trimmed text.
        if(!Patterns.PHONE.matcher(phoneText.getText().toString()).matches()) {
            notifyUser(R.string.error_phone_wrong);
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up hides the arrow and pops the screen, then the item still goes to super, whose result
        // is returned.
        if(item.getItemId() == android.R.id.home){
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse serverResponse) {
        if (!serverResponse.status) {
            // The server's error is shown for every failure, 401 included.
            notifyUser(serverResponse.getError());
            // A "401" code, matched case-insensitively, finishes the activity, clears the basket
            // and starts LoginActivity in a fresh task with earlier screens cleared.
            if(serverResponse.code.equalsIgnoreCase("401")){
                getActivity().finish();
                clearBasketItem();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
            }
        }
    }
}
