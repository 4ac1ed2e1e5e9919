/*
 * Row view for a saved card showing a card-type image, the last four digits and the holder name in
 * upper case. Child views are found in onFinishInflate, so setCreditCard works only after the row
 * has been inflated from a layout; before that its fields are null.
 */
package com.bridera.laundry.ui.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.utilities.Strings;

/**
 * Row showing a saved credit card
 */
public class CreditCardRow extends RelativeLayout {
    private ImageView ccImage;
    private TextView last4Digits;
    private TextView tvHolderName;

    public CreditCardRow(Context context) {
        super(context);
    }

    public CreditCardRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCreditCard(CreditCard card) {
        // The image resource comes from the card itself, chosen by the card's own type.
        ccImage.setImageResource(card.getCreditCardImageForType(card.getCardType()));

        last4Digits.setText(Strings.neverNull(card.lastFourDigits));
        tvHolderName.setText(Strings.neverNull(card.holderName).toUpperCase());
    }

    @Override
    protected void onFinishInflate() {
        ccImage = (ImageView) findViewById(R.id.img_credit_card);
        last4Digits = (TextView) findViewById(R.id.txt_credit_card_last);
        tvHolderName = (TextView) findViewById(R.id.tvHolderName);
    }
}
