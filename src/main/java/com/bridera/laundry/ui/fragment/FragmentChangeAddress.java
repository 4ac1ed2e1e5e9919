/*
 * Edits the user's postal address, prefilled from the fragment's arguments, with country and state
 * pickers fed from the server. onCreateView fills the fields, wires the pickers and asks for the
 * country list. Location lists come back through onGetLocationDetails, which fills the parallel
 * country name and code lists and then asks for the states of the shown country. Save validates
 * the form and, only when something differs from the arguments, sends the address with the
 * country's code; the success response updates the stored profile and pops back to the account
 * page. Failed responses land in onFailureResponse, where a 401 sends the user to login.
 */
package com.bridera.laundry.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.Profile;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.Address;
import com.bridera.laundry.entity.request.UpdateUserRequest;
import com.bridera.laundry.entity.response.LocationDetailsList;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class FragmentChangeAddress extends BaseFragment {

    private AutoCompleteTextView actCountry, actState;
    private EditText etAddressLine1, etAddressLine2, etCity, etZipCode;
    /**
     * Set only when the user picks a country from the list; the next state response resets it and
     * empties the state field, so a state from the old country is not kept, while the first load
     * leaves a prefilled state alone.
     */
    private boolean isCountryChanged;
    /**
     * Filled together from one country response, so a name and its code share an index;
     * getCountryCode relies on this.
     */
    ArrayList<String> countryNameList = new ArrayList<>();
    ArrayList<String> countryCodeList = new ArrayList<>();
    /**
     * Names of the current country's states; empty means the state field takes free typing.
     */
    ArrayList<String> stateList = new ArrayList<String>();

    public FragmentChangeAddress() {

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_address, container, false);
        setHasOptionsMenu(true);
        Button btnSave = (Button) view.findViewById(R.id.btn_save_name);
        actCountry = (AutoCompleteTextView) view.findViewById(R.id.txt_edit_country);
        etAddressLine1 = (EditText) view.findViewById(R.id.txt_edit_address_one);
        etAddressLine2 = (EditText) view.findViewById(R.id.txt_edit_address_two);
        etCity = (EditText) view.findViewById(R.id.txt_edit_city);
        actState = (AutoCompleteTextView) view.findViewById(R.id.txt_edit_state);
        etZipCode = (EditText) view.findViewById(R.id.txt_edit_zip_code);

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation comes first, so an invalid form stays put with a message even when
                // nothing was changed.
                if (isValidForUpdateAddress()) {
                    // If nothing differs from the arguments, the else branch sends no request and
                    // only pops the child back stack of the AccountFragment at pager position 2,
                    // reached through instantiateItem, then hides the up arrow.
                    if (isUpdated()) {
                        UserManager userManager = new UserManager(getActivity());
                        UpdateUserRequest updateUserRequest = new UpdateUserRequest();
                        Address address = new Address();
                        // The name is mapped back to a code; validation has made sure it is in
                        // the loaded list.
                        address.CountryCode = getCountryCode(actCountry.getText().toString().trim());
                        address.AddressLine1 = etAddressLine1.getText().toString().trim();
                        address.AddressLine2 = etAddressLine2.getText().toString().trim();
                        address.City = etCity.getText().toString().trim();
                        address.State = actState.getText().toString().trim();
                        address.ZipCode = etZipCode.getText().toString().trim();
                        updateUserRequest.address = address;
                        userManager.updateAddress(getUserSessionToken(), updateUserRequest);
                    } else {
                        ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                                instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).
                                getChildFragmentManager().popBackStack();
                        ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
                    }
                }
            }
        });

        actCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                isCountryChanged = true;
                // The tapped entry's name is mapped back to its code to ask for that country's
                // states.
                apiCallGetStateList(getCountryCode(parent.getItemAtPosition(position).toString()));
            }
        });

        actCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actCountry.showDropDown();
            }
        });

        actCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // hasFocus is not checked, so the list is shown both when focus arrives and when
                // it leaves.
                actCountry.showDropDown();
            }
        });

        actState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no state list the field becomes plain text entry without the arrow, so any
                // state can be typed; with a list, TYPE_NULL keeps the keyboard away and the field
                // acts as a picker.
                if (stateList.isEmpty()) {
                    actState.setInputType(InputType.TYPE_CLASS_TEXT);
                    actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    actState.setInputType(InputType.TYPE_NULL);
                    actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    actState.showDropDown();
                }
            }
        });

        actState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same switch as on click, run on gaining and on losing focus.
                if (stateList.isEmpty()) {
                    actState.setInputType(InputType.TYPE_CLASS_TEXT);
                    actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    actState.setInputType(InputType.TYPE_NULL);
                    actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    actState.showDropDown();
                }
            }
        });

        // Fields are filled before the country list is asked for, so when it arrives the prefilled
        // country already sits in the field and its states can be loaded.
        setView();
        apiCallGetCountryList();
        return view;
    }

    private void setView() {
        if (getArguments() != null) {
            // These argument keys are the same ones isUpdated compares against, so a caller must
            // use them exactly.
            actCountry.setText(getArguments().getString("Country"));
            etAddressLine1.setText(getArguments().getString("Address Line 1"));
            etAddressLine2.setText(getArguments().getString("Address Line 2"));
            etCity.setText(getArguments().getString("City"));
            actState.setText(getArguments().getString("State"));
            etZipCode.setText(getArguments().getString("Zip Code"));
        }
    }

    private void apiCallGetCountryList() {
        // The reply is handled in onGetLocationDetails, which tells a country list from a state
        // list by listType.
        new UserManager(getContext()).getCountryList(getActivity());
    }

    private void apiCallGetStateList(String countryCode) {
        new UserManager(getContext()).getStateList(getActivity(), countryCode);
    }

    private String getCountryCode(String countryName) {
        // Exact, case-sensitive linear search where the first match wins. With names [A, B] and
        // codes [x, y], "B" is found at 1 and gives "y"; an unknown name, or any name before the
        // list has loaded, gives "".
        int index = -1;
        for (int i = 0; i < countryNameList.size(); i++) {
            if (countryNameList.get(i).equals(countryName)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            return "";
        }
        return countryCodeList.get(index);
    }

    /**
     * The country must be one of the loaded names, since the request carries its code.
     */
    private boolean isValidForUpdateAddress() {
        // Since an unknown name maps to "", this check also fails while the country list has not
        // arrived.
        if (TextUtils.isEmpty(getCountryCode(actCountry.getText().toString().trim()))) {
            notifyUser(R.string.error_country_missing);
            return false;
        }
        if (TextUtils.isEmpty(etAddressLine1.getText().toString())) {
            notifyUser(R.string.error_addressOne_missing);
            return false;
        }
        if (TextUtils.isEmpty(etCity.getText().toString())) {
            notifyUser(R.string.error_city_missing);
            return false;
        }
        if (TextUtils.isEmpty(actState.getText().toString())) {
            notifyUser(R.string.error_state_missing);
            return false;
        }
        if (TextUtils.isEmpty(etZipCode.getText().toString())) {
            notifyUser(R.string.error_zipcode_missing);
            return false;
        } else return true;
    }

    /**
     * Without arguments any save counts as a change. Comparison is trimmed and exact, so editing
     * only surrounding spaces counts as unchanged, while a change of letter case is sent. A
     * missing argument compares as changed.
     */
    private boolean isUpdated() {

        if (getArguments() == null) {
            return true;
        }

        if (actCountry.getText().toString().trim().equals(getArguments().getString("Country"))
                && actState.getText().toString().trim().equals(getArguments().getString("State"))
                && etAddressLine1.getText().toString().trim().equals(getArguments().getString("Address Line 1"))
                && etAddressLine2.getText().toString().trim().equals(getArguments().getString("Address Line 2"))
                && etCity.getText().toString().trim().equals(getArguments().getString("City"))
                && etZipCode.getText().toString().trim().equals(getArguments().getString("Zip Code"))) {

            return false;
        } else {

            return true;
        }
    }

    @Subscribe
    public void onGetLocationDetails(ArrayList<LocationDetailsList> details) {
        if (details != null) {
            if (!details.isEmpty()) {
                if (details.get(0).listType.equalsIgnoreCase("country")) {
                    countryNameList.clear();
                    countryCodeList.clear();
                    // After the clear, add(i, ...) appends in order, so names and codes stay
                    // index-aligned.
                    for (int i = 0; i < details.size(); i++) {
                        countryNameList.add(i, details.get(i).Name);
                        countryCodeList.add(i, details.get(i).Code);
                    }
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item,
                            countryNameList);
                    actCountry.setAdapter(adapter);
                    actCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_blue_text_color));
                    // A country already in the field, from the arguments or typed, gets its states
                    // loaded; a name not in the list sends an empty code.
                    if (!actCountry.getText().toString().trim().equalsIgnoreCase(""))
                        apiCallGetStateList(getCountryCode(actCountry.getText().toString().trim()));
                    // Without arguments the form defaults to this country and asks for the "USA"
                    // states directly; saving still needs this text to match a loaded name exactly
                    // to find its code.
                    if (getArguments() == null) {
                        actCountry.setText("United States of America");
                        apiCallGetStateList("USA");
                    }
                } else if (details.get(0).listType.equalsIgnoreCase("state")) {
                    stateList.clear();
                    for (int i = 0; i < details.size(); i++) {
                        stateList.add(i, details.get(i).Name);
                    }
                    ArrayAdapter adapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item,
                            stateList);
                    actState.setAdapter(adapter);
                    actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    actState.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_blue_text_color));
                    if (isCountryChanged) {
                        isCountryChanged = false;
                        actState.setText("");
                    }
                }
            } else {
                // An empty result removes the state suggestions and arrow; with stateList empty,
                // the click and focus handlers turn the field into free text.
                actState.setAdapter(null);
                stateList.clear();
                if (isCountryChanged) {
                    isCountryChanged = false;
                    actState.setText("");
                }
                actState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    @Subscribe
    public void onUserAddressChange(ServerResponse response) {

        if (response.status) {
            if (getArguments() != null) {
                // The profile keeps the country name as shown, while the request carried its code.
                getProfile().address.Country = actCountry.getText().toString().trim();
                getProfile().address.AddressLine1 = etAddressLine1.getText().toString().trim();
                getProfile().address.AddressLine2 = etAddressLine2.getText().toString().trim();
                getProfile().address.City = etCity.getText().toString().trim();
                getProfile().address.State = actState.getText().toString().trim();
                getProfile().address.ZipCode = etZipCode.getText().toString().trim();

            } else {
                // Without arguments a new profile holding only the address is stored through
                // setProfile.
                Profile profile = new Profile();
                Address address = new Address();
                address.Country = actCountry.getText().toString().trim();
                address.AddressLine1 = etAddressLine1.getText().toString().trim();
                address.AddressLine2 = etAddressLine2.getText().toString().trim();
                address.City = etCity.getText().toString().trim();
                address.State = actState.getText().toString().trim();
                address.ZipCode = etZipCode.getText().toString().trim();
                profile.address = address;

                setProfile(profile);
            }
            notifyUser(R.string.address_reset_success);
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                    instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).
                    getChildFragmentManager().popBackStack();
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
        }
        // A failure is reported by onFailureResponse.
    }

    @Override
    public void onResume() {
        // The up arrow shows while this screen is resumed; the unchanged-save, success and up
        // paths hide it again.
        super.onResume();
        ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        if (view != null) {
            // The keyboard is closed whenever the screen pauses, so it does not stay open over the
            // next screen.
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow pops the same account back stack as a save; the item still goes to the
        // superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            ((LaundryBossPagerActivity) getActivity()).showHomeAsUp(false);
            ((AccountFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().
                    instantiateItem((((LaundryBossPagerActivity) getActivity()).mViewPager), 2)).
                    getChildFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    @Subscribe
    public void onFailureResponse(ServerResponse response) {
        // Any failed response shows its error; code "401" also finishes the activity, clears the
        // basket and starts the login screen as a new task with CLEAR_TOP.
        if (!response.status) {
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
