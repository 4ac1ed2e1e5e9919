/*
 * Changes the account email: the new address is typed twice, checked for format and match, and
 * sent together with the profile's current email. onChangeEmailSuccess stores the new address in
 * the profile, pops back to the account page and has it redraw. onFailureResponse shows errors and
 * sends a 401 to login. Both handlers subscribe to ServerResponse, and status decides which one
 * acts on a given response.
 */
package com.bridera.laundry.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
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
import com.bridera.laundry.entity.request.ChangeEmailRequest;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.squareup.otto.Subscribe;

public class FragmentChangeEmail extends BaseFragment {

    private EditText editEmail, editEmailRepeat;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for the up arrow press to reach onOptionsItemSelected.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_email, container, false);
        editEmail = (EditText) view.findViewById(R.id.txt_edit_email);
        editEmailRepeat = (EditText) view.findViewById(R.id.txt_edit_email_repeat);

        Button button = (Button) view.findViewById(R.id.imgvwSave);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changeEmail();
            }
        });

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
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
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                    instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).
                    getChildFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    private void changeEmail() {
        // Read before validation, but only used once validation passes.
        String email =
                editEmail.getText().toString().trim();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isAcceptingText()) { // hide the keyboard while an editor is active
            // The view holding focus in the activity owns the keyboard, so its window token is
            // used; with no focused view nothing is hidden.
            View view = getActivity().getCurrentFocus();
            if (view != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        }

        if (isValidForChange()) {
            UserManager userManager = new UserManager(getContext());
            ChangeEmailRequest changeEmailRequest = new ChangeEmailRequest();
            changeEmailRequest.new_email = email;
            // The old address comes from the stored profile, not from the form.
            changeEmailRequest.email = getProfile().email;
            // The request goes out and the up arrow is hidden at once, without waiting for the
            // reply.
            userManager.changeEmailAddress(getUserSessionToken(), changeEmailRequest);
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
        }
    }

    public boolean isValidForChange() {
        if (editEmail.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.new_email_missing);
            return false;
        } else if (!(isValidEmail(editEmail.getText().toString().trim()))) {
            notifyUser(R.string.error_email_wrong);
            return false;
        } else if (editEmailRepeat.getText().toString().trim().isEmpty()) {
            notifyUser(R.string.retype_email_missing);
            return false;
        } else if (!editEmail.getText().toString().trim().equalsIgnoreCase(editEmailRepeat.getText().toString().trim())) {
            notifyUser(R.string.email_mismatch);
            return false;
        } else
            return true;
    }

    /**
     * Static so it can be used without an instance; null is rejected before Android's
     * Patterns.EMAIL_ADDRESS must match the whole text.
     */
    public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    @Subscribe
    public void onChangeEmailSuccess(ServerResponse response) {
        if (response.status) {
            // The first field's trimmed text is stored as typed; a repeat differing only in case
            // is not used.
            getProfile().email = editEmail.getText().toString().trim();
            // After the message, the AccountFragment at pager position 2 pops this screen off its
            // child back stack and redraws with updateUI, so the new email shows.
            notifyUser(R.string.email_reset_success);
            getActivity().getSupportFragmentManager();
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                    instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).
                    getChildFragmentManager().popBackStack();
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                    instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).updateUI();
        }
        // A failure is reported by onFailureResponse.
    }

    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse response) {
        if (!response.status) {
            // Same handling as the address screen: the error is shown, and a 401 finishes the
            // activity, clears the basket and opens login.
            notifyUser(response.getError());

            if (response.code.equalsIgnoreCase("401")) {
                getActivity().finish();
                clearBasketItem();
                Intent intent = new Intent(getContext(), LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        }
    }
}
