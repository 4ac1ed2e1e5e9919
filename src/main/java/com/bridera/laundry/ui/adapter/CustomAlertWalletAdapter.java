/*
 * Fills a dialog list with UserWallet entries: each row shows the customer code and the wallet
 * balance, converted through Double and cut to two decimals by extract. Empty or missing balances
 * show "$--.--". getItem returns null and getItemId 0 for every position.
 */
package com.bridera.laundry.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.UserWallet;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CustomAlertWalletAdapter extends BaseAdapter {
    Context ctx = null;
    ArrayList<UserWallet> userWallets = null;
    private LayoutInflater mInflater = null;

    public CustomAlertWalletAdapter(Activity ctx, ArrayList<UserWallet> userWallets) {
        this.ctx = ctx;
        mInflater = ctx.getLayoutInflater();
        this.userWallets = userWallets;
    }

    @Override
    public int getCount() {
        return userWallets.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private class ViewHolder {
        TextView titlename;
        TextView amount;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        UserWallet userWallet = userWallets.get(position);

        // The ViewHolder stored in the tag lets a recycled row skip the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.row_loyalty_dialog,
                    null);
            holder.titlename = (TextView) convertView
                    .findViewById(R.id.cut_name);
            holder.amount = (TextView) convertView
                    .findViewById(R.id.loyalty_amount);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.titlename.setText(userWallet.customerCode);
        holder.amount.setText(extract(userWallet.balanceAmount));
        String formattedBalance = "$--.--";
        // The placeholder keeps its form through extract, since the part after its dot already has
        // two characters.
        if(userWallet.balanceAmount==null || userWallet.balanceAmount.length()==0){
            formattedBalance ="$--.--";
        } else {
            // For example "12" becomes "$12.0" and then "$12.00", and "7.125" becomes "$7.125" and
            // then "$7.12" with no rounding up. Text that Double cannot parse throws
            // NumberFormatException.
            formattedBalance = "$"+Double.valueOf(userWallet.balanceAmount);
        }

        holder.amount.setText(extract(formattedBalance));
        return convertView;
    }



    /**
     * Keeps at most two decimals by cutting, not rounding, and pads one digit to two. For example,
     * "$2.999" gives "$2.99". Strings with no dot or more than one dot, and null, pass through
     * unchanged.
     */
    private static String extract(String amountText) {
        String amount="";
        if(amountText != null && amountText.contains(".")){
            String parts[] = amountText.split(Pattern.quote("."));
            if(parts.length==2){
                // The nested ternary handles the decimal part by length: more than two characters
                // is cut to two, exactly one gets a trailing "0", and two is kept, so ".5" gives
                // ".50".
                amount = parts[0]+"."+(parts[1].length()>2?parts[1].substring(0, 2):(parts[1].length()==1)?parts[1]+"0":parts[1]);
            } else {
                amount = amountText;
            }
        }else{
            amount = amountText;
        }
        return amount;
    }

}
