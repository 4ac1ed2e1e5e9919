/*
 * Sign-up tests on LoginActivity's sign-up form. Countries and their states load into the
 * auto-complete fields, and a filled form creates an account and opens the pager. Both links in
 * the terms text open the web page activity, and each validation rule shows its own toast. FIELDS
 * orders the inputs the way the value arrays do, so value i is typed into FIELDS[i].
 */
package com.bridera.laundry;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridera.laundry.entity.request.Address;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.activity.TermAndConditionPrivacyAndPolicyActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SignUpTest extends LaundryTestCase {

    /**
     * Field order shared with the form, valid and cases arrays below: index 4 is the email, index
     * 5 the country.
     */
    private static final int[] FIELDS = {R.id.etPhone, R.id.etPin, R.id.etConfirmPin, R.id.etFullName, R.id.etEmail,
            R.id.etCountry, R.id.etAddressOne, R.id.etCity, R.id.etState, R.id.etZipCode};

    private static LoginActivity openSignUp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login.findViewById(R.id.rlSignUp));
        return login;
    }

    /**
     * The text of every adapter item, in adapter order.
     */
    private static List<String> items(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) out.add(adapter.getItem(i).toString());
        return out;
    }

    @Test
    public void countryPicksItsStatesAndTheFormCreatesAnAccount() {
        LoginActivity login = openSignUp();
        AutoCompleteTextView country = login.findViewById(R.id.etCountry);
        AutoCompleteTextView state = login.findViewById(R.id.etState);
        // The country list arrives from the server after the form opens.
        waitFor(() -> country.getAdapter() != null);
        assertEquals(List.of("United States", "Canada", "Mexico"), items(country.getAdapter()));
        click(country);
        // Clicking the field opens its drop-down; entry 2 of that list is Mexico.
        ListView list = shadowOf(app).getLatestListPopupWindow().getListView();
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertEquals("Mexico", country.getText().toString());
        // Picking a country loads its states, so the state adapter is waited for again.
        waitFor(() -> state.getAdapter() != null);
        assertEquals(List.of("Jalisco", "Nuevo Leon"), items(state.getAdapter()));
        // The email is left empty, which the form accepts; the state is the first of Mexico's,
        // Jalisco.
        String[] form = {"5559876543", "4321", "4321", "Sam Lee", "", "Mexico", "1 Calle Sol", "Guadalajara",
                state.getAdapter().getItem(0).toString(), "44100"};
        for (int i = 0; i < FIELDS.length; i++) type(login, FIELDS[i], form[i]);
        click(login.findViewById(R.id.btnSignup));
        next(LaundryBossPagerActivity.class);
        assertEquals("Sam Lee", app.getProfile().name);
        Address address = app.getProfile().address;
        // The app sends the country as its code.
        assertEquals("MX", address.CountryCode);
        assertEquals("Jalisco", address.State);
    }

    @Test
    public void termsAndPrivacyLinksOpenTheirPage() {
        TextView terms = openSignUp().findViewById(R.id.txtTermsPrivacy);
        Spanned text = (Spanned) terms.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        Set<String> links = new HashSet<>();
        // Each span is clicked in turn; next() gives the activity it started, and both open the
        // same URL in the web view.
        for (ClickableSpan span : spans) {
            links.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
            span.onClick(terms);
            TermAndConditionPrivacyAndPolicyActivity page = next(TermAndConditionPrivacyAndPolicyActivity.class);
            String url = page.getIntent().getStringExtra("Url");
            assertEquals("https://www.google.co.in", url);
            WebView web = page.findViewById(R.id.webvwTermAndCondition);
            assertEquals(url, shadowOf(web).getLastLoadedUrl());
        }
        assertEquals(Set.of("Terms of Usage", "Privacy and Policies"), links);
    }

    @Test
    public void signUpShowsTheFirstFailedRule() {
        LoginActivity login = openSignUp();
        waitFor(() -> ((AutoCompleteTextView) login.findViewById(R.id.etCountry)).getAdapter() != null);
        // A form that passes every rule; each case below changes one field of it, with the email
        // again left empty.
        String[] valid = {"5559876543", "4321", "4321", "Sam Lee", "", "Canada", "1 King St", "Toronto", "Ontario", "M5H"};
        Object[][] cases = {
                {0, "", R.string.error_phone_missing}, {0, "abc", R.string.error_phone_wrong},
                {1, "", R.string.error_password_missing}, {2, "", R.string.error_repeatpassword_missing},
                {3, "", R.string.error_fullname_missing}, {4, "sam@", R.string.error_email_wrong},
                {5, "Atlantis", R.string.error_country_missing}, {6, "", R.string.error_addressOne_missing},
                {5, "", R.string.error_country_missing},
                {7, "", R.string.error_city_missing}, {8, "", R.string.error_state_missing},
                {9, "", R.string.error_zipcode_missing}, {2, "4322", R.string.error_password_mismatch},
                {0, "0000000000", R.string.error_phone_all_zero}, {0, "0559876543", R.string.error_phone_start_zero},
                {3, "Sam", R.string.error_fullname_length}};
        // Every pass types the whole form anew, so only the case's field is wrong; the bad value
        // is the assertion message that tells failing cases apart.
        for (Object[] c : cases) {
            for (int i = 0; i < FIELDS.length; i++) type(login, FIELDS[i], i == (int) c[0] ? (String) c[1] : valid[i]);
            click(login.findViewById(R.id.btnSignup));
            assertEquals(c[1].toString(), app.getString((int) c[2]), toast());
        }
        // PIN and confirmation match at 123, so the error comes from the PIN itself rather than a
        // mismatch.
        for (int i = 0; i < FIELDS.length; i++) type(login, FIELDS[i], i == 1 || i == 2 ? "123" : valid[i]);
        click(login.findViewById(R.id.btnSignup));
        assertEquals(app.getString(R.string.error_max_pin), toast());
    }
}
