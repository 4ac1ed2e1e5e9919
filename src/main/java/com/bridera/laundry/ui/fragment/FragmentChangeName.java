/*
 * Lets the user edit their display name, prefilled from the "Name" argument, and sends it with the
 * unchanged "PhoneNumber" argument through UserManager when the trimmed entry differs from the
 * original. Save runs isValidForChange before changeName. The Up arrow is shown in onResume and
 * hidden again when a request goes out or the screen is left. Replies arrive as ServerResponse
 * events, which both subscriber methods receive: onUserNameChangeSuccess acts on a true status and
 * onFailureResponse on a false one. Closing the screen pops the child back stack of the
 * AccountFragment that the pager adapter holds at position 2.
 */
package com.bridera.laundry.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

public class FragmentChangeName extends BaseFragment{

    /**
     * Key used both to prefill the field and to read the original name that changeName compares
     * against.
     */
    private String NAMEKEY = "Name";
    private EditText edtxtName;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_name, container, false);
        setHasOptionsMenu(true);
        Button btnSave = (Button) view.findViewById(R.id.btn_save_name);
        edtxtName = (EditText) view.findViewById(R.id.txt_edit_name);
        // Arguments must be set before the view is created, since getArguments() is used here
        // without a check.
        edtxtName.setText(getArguments().getString(NAMEKEY));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first, so a rejected name neither hides the keyboard nor sends
                // anything.
                if (isValidForChange()) {
                    changeName();
                }
            }
        });

        return view;
    }

    private void changeName() {
        View view = getActivity().getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        final String fullnameOld;
        // A missing "Name" argument counts as an empty original, so any valid entry is treated as
        // a change.
        if(!(getArguments().getString(NAMEKEY)==null)){
            fullnameOld = getArguments().getString(NAMEKEY);
        } else{
            fullnameOld = "";
        }
        // The comparison is trimmed and exact, so "ABCD" against a stored "abcd" is a change. An
        // unchanged name sends no request and the screen just pops back.
        if(!edtxtName.getText().toString().trim().equals(fullnameOld)){
            UserManager userManager = new UserManager(getContext());
            UpdateUserRequest updateUserRequest = new UpdateUserRequest();
            updateUserRequest.userName = edtxtName.getText().toString().trim();
            // The request carries both fields, so the phone number from the arguments goes back
            // unchanged alongside the new name.
            updateUserRequest.phoneNumber = getArguments().getString("PhoneNumber");
            // The screen is not closed here; onUserNameChangeSuccess pops it once the server
            // replies.
            userManager.changeName(getUserSessionToken(), updateUserRequest);
            ((LaundryBossPagerActivity)getActivity()).showHomeAsUp(false);
        }else{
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
        // Runs on every pause, so the keyboard is closed however the screen is left.
        View view = getView();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Emptiness is checked on the raw text and length on the trimmed text, so "   " passes the
     * first check but trims to length 0 and fails the second, and " ab " trims to "ab", length 2,
     * under the minimum of 4.
     */
    public boolean isValidForChange() {
        if (edtxtName.getText().toString().isEmpty()) {
            notifyUser(R.string.error_fullname_missing);
            return false;
        }
        if (edtxtName.getText().toString().trim().length() < 4) {
            notifyUser(R.string.error_fullname_length);
            return false;
        }
        return true;
    }

    public boolean isAlpha(String inputString){
        // Matches one or more ASCII letters only: "Anna" passes, while "Anna Lee" and "" do not.
        return inputString.matches("[a-zA-Z]+");
    }

    @Subscribe
    public void onUserNameChangeSuccess(ServerResponse serverResponse){

        if (serverResponse.status) {
            // The local profile takes the trimmed field text, matching what changeName sent.
            this.getProfile().name = edtxtName.getText().toString().trim();
            notifyUser(R.string.name_reset_success);
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).getChildFragmentManager().popBackStack();
            ((AccountFragment) ((LaundryBossPagerActivity)getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity)getActivity()).mViewPager, 2)).updateUI();
        }
        // A failure is reported by onFailureResponse.
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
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
            // and starts LoginActivity in a fresh task, so no earlier screens remain behind it.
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
