/*
 * Row showing a wallet holder's name and balance in dollars, with an optional divider below.
 * onFinishInflate binds the child views using the same ids as the loyalty row, so setWalletBalance
 * must run after inflation.
 */
package com.bridera.laundry.ui.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.UserWallet;
import com.bridera.laundry.utilities.StringFormatter;

import java.text.DecimalFormat;

/**
 * Wallet balance row
 */
public class WalletCustomerRow extends RelativeLayout {

    private TextView titlename;
    private TextView amount;

    private View vwDivider;
    public WalletCustomerRow(Context context) {
        super(context);
    }

    public WalletCustomerRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWalletBalance(UserWallet userWallet, boolean hideDivider) {

        titlename.setText(userWallet.customerName);
        // balanceAmount must parse as a double or Double.parseDouble throws; the formatted value
        // is prefixed with "$".
        amount.setText("$"+StringFormatter.formatDoubleAsPrice(Double.parseDouble(userWallet.balanceAmount)));


            // GONE removes the divider from layout for rows that ask to hide it, and VISIBLE
            // restores it when the row is bound again without hiding.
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
     * Formats a numeric string to two decimals, as "7" becomes "7.00".
     */
    public static String priceFormat(String price){

        DecimalFormat decimalFormat=new DecimalFormat("0.00");

        return decimalFormat.format(Double.parseDouble(price));
    }


}
