package com.devmarvel.creditcardentry.library;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.devmarvel.creditcardentry.internal.CreditCardUtil;

import java.util.Calendar;

/**
 * Stand-in for the credit-card entry library's form view (not served here): inputs for the card
 * number, the expiry as MM/YY, the security code and the ZIP code, in that order.
 */
public class CreditCardForm extends LinearLayout {

    private final EditText number;
    private final EditText expiry;
    private final EditText securityCode;
    private final EditText zipCode;

    public CreditCardForm(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        number = addField("Card number", InputType.TYPE_CLASS_NUMBER);
        expiry = addField("MM/YY", InputType.TYPE_CLASS_DATETIME);
        securityCode = addField("CVV", InputType.TYPE_CLASS_NUMBER);
        zipCode = addField("ZIP", InputType.TYPE_CLASS_NUMBER);
    }

    private EditText addField(String hint, int inputType) {
        EditText field = new EditText(getContext());
        field.setHint(hint);
        field.setInputType(inputType);
        addView(field, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return field;
    }

    public CreditCard getCreditCard() {
        return new CreditCard(number.getText().toString(), expiry.getText().toString(),
                securityCode.getText().toString(), zipCode.getText().toString());
    }

    /**
     * The number passes the Luhn check and has a known brand, and the expiry is a month that has
     * not passed.
     */
    public boolean isCreditCardValid() {
        CreditCard card = getCreditCard();
        Integer month = card.getExpMonth();
        Integer year = card.getExpYear();
        if (month == null || month < 1 || month > 12
                || CreditCardUtil.findCardType(card.getCardNumber()) == CardType.INVALID
                || !CreditCardUtil.passesLuhn(card.getCardNumber())) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int expires = (2000 + year) * 12 + month;
        return expires >= now.get(Calendar.YEAR) * 12 + now.get(Calendar.MONTH) + 1;
    }
}
