/*
 * Drives the sign-up screen: initView wires the form and creates the UserManager, and only then is
 * the country list requested, since that call needs it. Country and state lists arrive as bus
 * events in onGetCountryList, where the first entry's listType decides which dropdown they fill.
 * Picking a country maps its name to a code and requests that country's states. The sign-up button
 * runs isValidForCreateAccount, which stops at the first failing check with a toast, then builds a
 * SignUpRequest, with an Address only when some address field is filled, and passes it to
 * userManager.signUp.
 */
package com.bridera.laundry.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.request.Address;
import com.bridera.laundry.entity.request.SignUpRequest;
import com.bridera.laundry.entity.response.LocationDetailsList;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.TermAndConditionPrivacyAndPolicyActivity;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.iid.FirebaseInstanceId;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Locale;

public class CreateAccountFragment extends BaseFragment {

    private TextInputEditText etPhone, etPin, etConfirmPin, etFullName, etEmail,
            etAddressLine1, etAddressLine2, etCity, etZipCode;
    private AutoCompleteTextView etState, etCountry;
    RelativeLayout rlSignIn;
    /**
     * countryNameList and countryCodeList are parallel: entry i of each describes the same
     * country, which getCountryCode relies on to turn a displayed name back into a code.
     */
    ArrayList<String> countryNameList = new ArrayList<>();
    ArrayList<String> countryCodeList = new ArrayList<>();
    /**
     * Holds the state names for the chosen country; whether it is empty decides if the state field
     * accepts typing or works as a pick list.
     */
    ArrayList<String> stateList = new ArrayList<>();
    UserManager userManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.create_fragment, container, false);
        initView(view);
        // Must follow initView, which creates userManager; the list itself comes back later
        // through onGetCountryList.
        apiCallGetCountryList();
        return view;
    }

    private void initView(View view) {
        userManager = new UserManager(getContext());
        Button btnSignup = view.findViewById(R.id.btnSignup);
        etPhone = view.findViewById(R.id.etPhone);
        etPin = view.findViewById(R.id.etPin);
        etConfirmPin = view.findViewById(R.id.etConfirmPin);
        etFullName = view.findViewById(R.id.etFullName);
        etEmail = view.findViewById(R.id.etEmail);
        etCountry = view.findViewById(R.id.etCountry);
        etAddressLine1 = view.findViewById(R.id.etAddressOne);
        etAddressLine2 = view.findViewById(R.id.etAddressTwo);
        etCity = view.findViewById(R.id.etCity);
        etState = view.findViewById(R.id.etState);
        etZipCode = view.findViewById(R.id.etZipCode);
        etPin.setTypeface(Typeface.DEFAULT);
        etConfirmPin.setTypeface(Typeface.DEFAULT);


        SpannableString policyText = new SpannableString(getString(R.string.agree_term_condition));
        // Clickable ranges are fixed character offsets into the localized string, end index
        // exclusive: in English the terms link covers characters 11 to 24 and the privacy link 30
        // to 49, other locales use 24 to 44 and 49 to 68. Rewording the string means changing
        // these offsets, and setSpan throws if an end offset exceeds the string length.
        if (Locale.getDefault().getLanguage().equalsIgnoreCase("en")) {
            policyText.setSpan(new PrivacyPolicySpan(), 30, 50, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setSpan(new TermsOfUsageSpan(), 11, 25, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        }else{
            policyText.setSpan(new PrivacyPolicySpan(), 49, 69, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            policyText.setSpan(new TermsOfUsageSpan(), 24, 45, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        TextView txtTermsPrivacy = view.findViewById(R.id.txtTermsPrivacy);
        txtTermsPrivacy.setText(policyText);
        // Without LinkMovementMethod the TextView would draw the spans but never pass taps to
        // their onClick.
        txtTermsPrivacy.setMovementMethod(LinkMovementMethod.getInstance());
        rlSignIn = view.findViewById(R.id.rlSignIn);
        rlSignIn.setVisibility(View.VISIBLE);
        rlSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                // Returns to the previous screen by popping one back-stack entry; when the stack
                // is empty the tap does nothing.
                if (mFragmentManager.getBackStackEntryCount() > 0) {

                    mFragmentManager.popBackStack();
                }
            }
        });

        btnSignup.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_right_to_left);
        btnSignup.startAnimation(animation);

        etCountry.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The display name is turned back into its code because the state request takes a
                // code; a name not found in countryNameList would send an empty code.
                apiCallGetStateList(getCountryCode(parent.getItemAtPosition(position).toString()));
            }
        });
        // Opening the dropdown on tap and on focus change lets the user see every loaded country
        // without typing a prefix first.
        etCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                etCountry.showDropDown();
            }
        });
        etCountry.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                etCountry.showDropDown();
            }
        });

        // With no states loaded the field becomes free text without the arrow; otherwise TYPE_NULL
        // blocks keyboard input so a value can only be picked from the dropdown. The focus
        // listener below repeats this so moving focus by keyboard behaves like a tap.
        etState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(stateList.isEmpty()) {
                    etState.setInputType(InputType.TYPE_CLASS_TEXT);
                    etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }else {
                    etState.setInputType(InputType.TYPE_NULL);
                    etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    etState.showDropDown();
                }
            }
        });

        etState.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(stateList.isEmpty()) {
                    etState.setInputType(InputType.TYPE_CLASS_TEXT);
                    etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }else {
                    etState.setInputType(InputType.TYPE_NULL);
                    etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                    etState.showDropDown();

                }
            }
        });

        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation shows its own toast and returns false on the first problem, so no
                // request is built until every check passes.
                if (isValidForCreateAccount()) {
                    SignUpRequest signUpRequest = new SignUpRequest();
                    // Both branches fill the same user fields and differ only in whether an
                    // Address is attached; a blank email leaves signUpRequest.email unset rather
                    // than empty.
                    if (isAddressSpecified()) {
                        Address address = new Address();
                        // Validation has made sure the typed country is in the loaded list.
                        address.CountryCode = getCountryCode(etCountry.getText().toString());
                        address.AddressLine1 = etAddressLine1.getText().toString().trim();
                        address.City = etCity.getText().toString().trim();
                        address.State = etState.getText().toString().trim();
                        address.ZipCode = etZipCode.getText().toString().trim();
                        address.AddressLine2 = etAddressLine2.getText().toString().trim();
                        if (!etEmail.getText().toString().trim().isEmpty())
                            signUpRequest.email = etEmail.getText().toString().trim();
                        signUpRequest.password = etPin.getText().toString().trim();
                        signUpRequest.name = etFullName.getText().toString().trim();
                        signUpRequest.phone = etPhone.getText().toString().trim();
                        signUpRequest.deviceToken = FirebaseInstanceId.getInstance().getToken();
                        signUpRequest.Address = address;
                    }else{
                        if (!etEmail.getText().toString().trim().isEmpty())
                            signUpRequest.email = etEmail.getText().toString().trim();
                        signUpRequest.password = etPin.getText().toString().trim();
                        signUpRequest.name = etFullName.getText().toString().trim();
                        signUpRequest.phone = etPhone.getText().toString().trim();
                        signUpRequest.deviceToken = FirebaseInstanceId.getInstance().getToken();
                        signUpRequest.Address = null;
                    }
                    userManager.signUp(signUpRequest);

                }

            }

        });
        // Applied to the root layout so a tap anywhere outside the fields hides the keyboard.
        setupUI(view.findViewById(R.id.parent));

    }

    /**
     * True when any of country, first address line, city, state or zip code has non-blank text;
     * the second address line is not checked, so filling only that line gives false and no Address
     * is sent.
     */
    private  Boolean isAddressSpecified(){
        return (!etCountry.getText().toString().trim().isEmpty() || !etAddressLine1.getText().toString().trim().isEmpty() || !etCity.getText().toString().trim().isEmpty() || !etState.getText().toString().trim().isEmpty() || !etZipCode.getText().toString().trim().isEmpty());
     }

    /**
     * Styled link for the privacy range: a tap opens TermAndConditionPrivacyAndPolicyActivity with
     * the page passed under the "Url" extra, and updateDrawState sets a fixed colour and removes
     * the default underline.
     */
    class PrivacyPolicySpan extends ClickableSpan{
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(getActivity(), TermAndConditionPrivacyAndPolicyActivity.class)
                    .putExtra("Url","https://www.google.co.in");
            startActivity(intent);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#024F7D"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Behaves like PrivacyPolicySpan for the terms range, opening the same activity with the same
     * extra and styling.
     */
    class TermsOfUsageSpan extends ClickableSpan {
        @Override
        public void onClick(@NonNull View view) {
            Intent intent = new Intent(getActivity(), TermAndConditionPrivacyAndPolicyActivity.class)
                    .putExtra("Url","https://www.google.co.in");
            startActivity(intent);
        }
        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(Color.parseColor("#024F7D"));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Both calls hand the work to UserManager; this class receives lists only through the
     * onGetCountryList bus handler.
     */
    private void apiCallGetCountryList() {
            userManager.getCountryList(getActivity());
    }

    private void apiCallGetStateList(String countryCode) {
            userManager.getStateList(getActivity(), countryCode);
    }

    /**
     * Linear search for an exact, case-sensitive match, returning the code at the same index.
     * Example: with names [Canada, Mexico] and codes [CA, MX], "Mexico" matches index 1 and
     * returns MX, while "mexico" or any name never loaded returns an empty string, which
     * validation treats as a missing country.
     */
    private String getCountryCode(String countryName) {
        int countryIndex=-1;
        for (int i = 0; i < countryNameList.size(); i++) {
            if (countryNameList.get(i).equals(countryName)) {
                countryIndex = i;
                break;
            }
        }

        if(countryIndex != -1) {
            return countryCodeList.get(countryIndex);
        }else{
            return "";
        }
    }

    /**
     * Checks run in a fixed order: phone presence and format, PIN and confirmation presence, full
     * name, email format, the address block, PIN match, then the phone-zero and length rules.
     * Presence checks use untrimmed text, so a field holding only spaces passes them.
     */
    private boolean isValidForCreateAccount() {
        if (etPhone.getText().toString().isEmpty()) {
            notifyUser(R.string.error_phone_missing);
            return false;
        } else {
            // Patterns.PHONE accepts common phone formats; the zero rules further down run only
            // after the address and PIN checks.
            if (!Patterns.PHONE.matcher(etPhone.getText().toString()).matches()) {
                notifyUser(R.string.error_phone_wrong);
                return false;
            }
        }
        if (etPin.getText().toString().isEmpty()) {
            notifyUser(R.string.error_password_missing);
            return false;
        }
        if (etConfirmPin.getText().toString().isEmpty()) {
            notifyUser(R.string.error_repeatpassword_missing);
            return false;
        }

        if (etFullName.getText().toString().isEmpty()) {
            notifyUser(R.string.error_fullname_missing);
            return false;
        }
        // Email is optional: only a non-empty value has to match Patterns.EMAIL_ADDRESS.
        if(!etEmail.getText().toString().isEmpty()) {
            if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString()).matches()) {
                notifyUser(R.string.error_email_wrong);
                return false;
            }
        }
       // Once any address field is filled, country, first line, city, state and zip code all
       // become required; the second line never is.
       if(isAddressSpecified()){
           // The country must be one of the loaded names, since the request carries its code.
           if(getCountryCode(etCountry.getText().toString()).isEmpty()){
               notifyUser(R.string.error_country_missing);
               return false;
           }
           if(etAddressLine1.getText().toString().isEmpty()){
               notifyUser(R.string.error_addressOne_missing);
               return false;
           }
           if(etCity.getText().toString().isEmpty()){
               notifyUser(R.string.error_city_missing);
               return false;
           }
           if(etState.getText().toString().isEmpty()){
               notifyUser(R.string.error_state_missing);
               return false;
           }
           if(etZipCode.getText().toString().isEmpty()){
               notifyUser(R.string.error_zipcode_missing);
               return false;
           }
       }
        if (!etPin.getText().toString().equalsIgnoreCase(etConfirmPin.getText().toString())) {
            notifyUser(R.string.error_password_mismatch);
            return false;
        }

        // Ten zeros get their own message, and any other leading zero is caught by the next check;
        // both compare the trimmed number.
        if (etPhone.getText().toString().trim().equalsIgnoreCase("0000000000")) {
            notifyUser(getString(R.string.error_phone_all_zero));
            return false;
        }
        if (etPhone.getText().toString().trim().startsWith("0")) {
            notifyUser(getString(R.string.error_phone_start_zero));
            return false;
        }
        // A PIN needs at least 4 characters: 123 is rejected and 1234 passes.
        if (etPin.getText().toString().length() < 4) {
            notifyUser(R.string.error_max_pin);
            return false;
        }
        // Trimmed length is used here, so a name like " Al " counts as 2 characters and is
        // rejected even though the earlier emptiness check passed.
        if (etFullName.getText().toString().trim().length() < 4) {
            notifyUser(R.string.error_fullname_length);
            return false;
        }


        return true;
    }

    /**
     * Matches only when the whole string is one or more ASCII letters or spaces; an empty string,
     * digits or accented letters give false.
     */
    public boolean isAlpha(String name) {
        return name.matches("[a-zA-Z ]+");
    }

    /**
     * Handles both list kinds: a null list is ignored, and the first element's listType decides
     * whether the whole list is treated as countries or states. A listType that is neither leaves
     * everything unchanged.
     */
    @Subscribe
    public void onGetCountryList(ArrayList<LocationDetailsList> countryList) {
            if (countryList!=null) {
                if (!countryList.isEmpty()) {
                    if (countryList.get(0).listType.equalsIgnoreCase("country")) {
                        // Names and codes are inserted at the same index in one pass, so the
                        // parallel lists stay aligned.
                        for (int i = 0; i < countryList.size(); i++) {
                            countryNameList.add(i, countryList.get(i).Name);
                            countryCodeList.add(i, countryList.get(i).Code);
                        }
                        // The adapter wraps countryNameList itself, so the dropdown shows exactly
                        // the names getCountryCode searches.
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, countryNameList);
                        etCountry.setAdapter(arrayAdapter);
                        etCountry.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_blue_text_color));
                    } else if (countryList.get(0).listType.equalsIgnoreCase("state")) {
                        // Replace the states of any previously selected country
                        stateList.clear();
                        for (int i = 0; i < countryList.size(); i++) {
                            stateList.add(i, countryList.get(i).Name);
                        }
                        ArrayAdapter arrayAdapter = new ArrayAdapter(getActivity(), android.R.layout.select_dialog_item, stateList);
                        etState.setAdapter(arrayAdapter);
                        // The arrow appears as soon as states exist; the input type switches to
                        // pick-only on the next tap or focus change.
                        etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_down, 0);
                        etState.setTextColor(ContextCompat.getColor(getActivity(), R.color.new_blue_text_color));
                    }
                }else{
                    // An empty list of either kind is treated as a country without states: the
                    // typed state is cleared, and because stateList is now empty the field reverts
                    // to free text.
                    etState.setText("");
                    etState.setAdapter(null);
                    stateList.clear();
                    etState.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            }


    }

    @Override
    public void onPause() {
        super.onPause();
        // Check if no view has focus:
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getActivity().getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (view == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
