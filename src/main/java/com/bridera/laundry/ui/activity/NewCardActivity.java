/*
 * Collects a card from a credit card form and a name field, gets a token for it from a web
 * service, and returns the details to the calling activity. onSave validates the input, fills card
 * and cardNumber, then calls tokenizeCard. That method posts the number, and its success callback
 * reads those same fields to build the result intent before finishing.
 */
package com.bridera.laundry.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.devmarvel.creditcardentry.internal.CreditCardUtil;
import com.devmarvel.creditcardentry.library.CreditCard;
import com.devmarvel.creditcardentry.library.CreditCardForm;
import com.bridera.laundry.R;
import com.bridera.laundry.utilities.Configurations;
import com.bridera.laundry.utilities.NetworkConnection;
import com.bridera.laundry.utilities.Strings;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * This class is used to take new cards as input manually
 *
 */

public class NewCardActivity extends BaseActivity {

    /**
     * card is filled from the form in onSave and read again in the response callback.
     */
    private CreditCardForm form;
    private EditText cardName;
    private CreditCard card;

    /**
     * Digits only, with spaces stripped in onSave; used by the request body and for the last four
     * digits.
     */
    private String cardNumber;
    String nameOnCard;
    String expirationDate;
    String last4Digits;
    String creditCardType;
    String token;
    String zipCode;
    String cvv;

    /**
     * Shown while the tokenize request runs and dismissed in both response callbacks.
     */
    ProgressDialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_card);

        // this is required to bring up the keyboard when screen opens

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        cardName = (EditText) this.findViewById(R.id.txt_card_name);
        form = (CreditCardForm) findViewById(R.id.credit_card_form);

        dialog = new ProgressDialog(this);
        dialog.setMessage(getString(R.string.adding_card));
    }


    /**
     * Each call makes a new Volley queue, stopped by whichever callback runs first.
     */
    public void tokenizeCard(String url) {
        if (!NetworkConnection.isNetworkAvailable(this)) {
            notifyUser(R.string.no_network_connection);
        } else {
            dialog.show();
            RequestQueue queue = Volley.newRequestQueue(this);
            StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    queue.stop();
                    // The response must contain data= exactly once: status=ok&data=abc123 splits
                    // into two parts and gives token abc123, while zero or two occurrences give an
                    // error.
                    String[] arr = response.split("data=");
                    if (arr.length != 2) {
                        dialog.dismiss();
                        notifyUser(R.string.card_add_error);
                        return;
                    }
                    nameOnCard = cardName.getText().toString();
                    expirationDate = card.getExpDate();
                    zipCode = card.getZipCode();
                    cvv = card.getSecurityCode();
                    creditCardType = CreditCardUtil.findCardType(form.getCreditCard().getCardNumber()).name();
                    // Keeps the first letter and lower-cases the rest, so an upper-case name such
                    // as VISA becomes Visa.
                    creditCardType = creditCardType.charAt(0)
                            + creditCardType.substring(1).toLowerCase();
                    // A valid card number has more than four digits, so the substring start is not
                    // negative.
                    last4Digits = cardNumber.substring(cardNumber.length() - 4);
                    token = arr[arr.length - 1];

                    InputMethodManager imm = (InputMethodManager) getSystemService(NewCardActivity.INPUT_METHOD_SERVICE);
                    // Hides the keyboard before finishing so it does not stay open over the
                    // calling screen.
                    if (imm.isAcceptingText()) {
                        View view = NewCardActivity.this.getCurrentFocus();
                        if (view != null) {
                            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                        }
                    }

                    // Final save
                    Intent intent = new Intent();
                    // The caller gets these extras with RESULT_OK, including the full card number,
                    // CVV and the service token.
                    intent.putExtra("NameOnCard", nameOnCard);
                    intent.putExtra("Last4Digits", last4Digits);
                    intent.putExtra("ExpirationDate", expirationDate);
                    intent.putExtra("CardNumber", cardNumber);
                    intent.putExtra("CardTypeKey", creditCardType);
                    intent.putExtra("Token", token);

                    intent.putExtra("CardZipCode", zipCode);
                    intent.putExtra("Cvv", cvv);
                    setResult(RESULT_OK, intent);
                    finish();
                    dialog.dismiss();
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                    dialog.dismiss();
                    notifyUser(R.string.card_add_error);
                }
            }) {
                // The card number goes in the form body, not in the URL.
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<>();
                    params.put("action", "CE");
                    params.put("data", cardNumber);
                    return params;
                }
            };
            queue.add(request);
            // Sets a 10000 ms timeout and Volley's default retry count and backoff.
            request.setRetryPolicy(new DefaultRetryPolicy(

                    10000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void Back(View view) {
        finish();
    }

    /**
     * Checks run in order and stop at the first failure: name, expiry, CVV, zip, then overall
     * validity.
     */
    public void onSave(View view) {
        if (form != null) {
            card = form.getCreditCard();
            if(cardName.getText()!= null && Strings.isEmpty(cardName.getText().toString())){
                notifyUser(R.string.error_enter_card_name);
            }else if(card.getExpMonth() == null && card.getExpYear() == null){
                notifyUser(R.string.error_please_enter_expiry_month_year);
            }else if (card.getSecurityCode().equals("")){
                notifyUser(R.string.error_enter_cvv);
            }else if(card.getZipCode().equals("")){
                notifyUser(R.string.error_enter_zip_code);
            }else if (!form.isCreditCardValid()){
                notifyUser(R.string.error_please_invalid_credit_card);
            }else{
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                card = form.getCreditCard();
                // Spaces from the form's formatting are removed before the number is sent or cut
                // to four digits.
                cardNumber = card.getCardNumber().replace(" ", "");
                tokenizeCard(Configurations.CARD_TOKENIZER_URL);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
