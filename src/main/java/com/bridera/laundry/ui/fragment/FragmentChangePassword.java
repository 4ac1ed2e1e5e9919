/*
 * Lets the user change their password: old password, new password and a repeat are read trimmed,
 * checked, and sent through UserManager as a ChangePasswordRequest with the session token. Save
 * calls changePassword, which hides the keyboard before running isValidForChange, so the keyboard
 * closes even when validation fails. The Up arrow is shown in onResume and hidden when the request
 * goes out or Up is pressed. Replies arrive as ServerResponse events received by both subscriber
 * methods: onChangePinSuccess handles a true status by notifying and popping the child back stack
 * of the AccountFragment at pager position 2, and onFailureResponse handles a false one.
 */
package com.bridera.laundry.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.ChangePasswordRequest;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.squareup.otto.Subscribe;

public class FragmentChangePassword extends BaseFragment {

    private EditText newPasswordTxt, newPasswordRepeat;
    private EditText oldPasswordTxt;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Enabling the options menu lets the Up item reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_password, container, false);
        oldPasswordTxt = (EditText) view.findViewById(R.id.txt_edit_password_old_password);
        newPasswordTxt = (EditText) view.findViewById(R.id.txt_edit_password_new_password);
        newPasswordRepeat = (EditText) view.findViewById(R.id.txt_edit_password_new_password_repeat);
        Button imgvwSave = (Button) view.findViewById(R.id.imgvwSave);
        // Only the old and new password fields are set to the default typeface; the repeat field
        // keeps what its layout sets.
        oldPasswordTxt.setTypeface(Typeface.DEFAULT);
        newPasswordTxt.setTypeface(Typeface.DEFAULT);
        imgvwSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();
            }
        });
        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home){
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
            // Returning true marks the Up press as handled, so it does not fall through to super.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void changePassword() {
        // The trimmed values are read before validation and are exactly what gets sent if the
        // checks pass.
        String newPassword = newPasswordTxt.getText().toString().trim();
        String oldPassword = oldPasswordTxt.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when an input connection is active and some view holds
        // focus.
        if (imm.isAcceptingText()) {
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }
        if (isValidForChange()) {
            UserManager userManager = new UserManager(getContext());
            ChangePasswordRequest changePasswordRequest = new ChangePasswordRequest();
            changePasswordRequest.oldPassword = oldPassword;
            changePasswordRequest.newPassword = newPassword;
            // The screen is not closed here; onChangePinSuccess pops it once the server replies.
            userManager.changePassword(changePasswordRequest, getUserSessionToken());
            ((LaundryBossPagerActivity)getActivity()).showHomeAsUp(false);
        }
    }

    /**
     * Checks stop at the first failure, in this order: old empty, new empty, new shorter than 4,
     * repeat empty, mismatch. For example, new "abc" with an empty repeat reports the length
     * error, not the missing repeat.
     */
    private boolean isValidForChange() {
        // The old password is only checked for presence; whether it is correct is left to the
        // server.
        if (oldPasswordTxt.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.old_pin_missing);
            return false;
        }
        if (newPasswordTxt.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.new_password_missing);
            return false;
        }
        if(newPasswordTxt.getText().toString().trim().length() < 4) {
            notifyUser(R.string.error_max_pin);
            return false;
        }
        if (newPasswordRepeat.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.retype_pin_missing);
            return false;
        }
        // Both sides are trimmed before comparing, so "1234" and "1234 " count as equal.
        if (!(newPasswordTxt.getText().toString().trim().equals(newPasswordRepeat.getText().toString().trim()))) {
            notifyUser(R.string.new_pin_mismatch);
            return false;
        }
        return true;
    }

    @Subscribe
    public void onChangePinSuccess(ServerResponse serverResponse) {

        if (serverResponse.status) {
            // Nothing local is updated on success; the message is shown and the screen closed.
            notifyUser(R.string.password_reset_success);
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
        }
        // A failure is reported by onFailureResponse.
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

    @Override
    public void onResume() {
        super.onResume();
        ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(true);
    }

    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse serverResponse) {
        if (!serverResponse.status) {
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
