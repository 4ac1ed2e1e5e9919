/*
 * Row showing a loyalty customer as "name (location)" and either a dollar balance or dryer
 * minutes, with an optional divider. onFinishInflate binds the child views, so setLoyaltyBalance
 * must be called only after inflation.
 */
package com.bridera.laundry.ui.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.Loyalty;
import com.bridera.laundry.utilities.StringFormatter;

import java.text.DecimalFormat;

/**
 * Loyalty Launderette and dry cleaner  row
 */
public class LoyaltyCustomerRow extends RelativeLayout {

    private TextView titlename;
    private TextView amount;

    private View vwDivider;
    public LoyaltyCustomerRow(Context context) {
        super(context);
    }

    public LoyaltyCustomerRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoyaltyBalance(Loyalty loyalty,Boolean isBalanceAmount, Boolean hideDivider) {

        String customerName = loyalty.customername+" ("+loyalty.locname+")";
        titlename.setText(customerName);
        // This is parsed on every call, even when the dollar balance is shown, so
        // balance_dryer_minutes must be an integer string; only values above 1 get " mins", so "1"
        // and "0" read " min" and "5" reads "5 mins".
        String minutesText = Integer.parseInt(loyalty.balance_dryer_minutes) > 1 ? " mins" : " min";
        // isBalanceAmount is a Boolean that is unboxed here, so a null value throws
        // NullPointerException.
        if (isBalanceAmount) {
            amount.setText("$"+StringFormatter.formatDoubleAsPrice(Double.parseDouble(loyalty.balance)));
        }else {
            amount.setText(loyalty.balance_dryer_minutes + minutesText);
        }
            if (hideDivider) {
                vwDivider.setVisibility(GONE);
            } else {
                vwDivider.setVisibility(VISIBLE);
            }
        }

    @Override
    protected void onFinishInflate() {
        titlename = (TextView) findViewById(R.id.cut_name);
        amount = (TextView) findViewById(R.id.loyalty_amount);

        vwDivider = findViewById(R.id.vw_divider);

        super.onFinishInflate();
    }

    /**
     * Two-decimal formatter for numeric strings, for example "3.456" becomes "3.46".
     */
    public static String priceFormat(String price){

        DecimalFormat decimalFormat=new DecimalFormat("0.00");

        return decimalFormat.format(Double.parseDouble(price));
    }


}
