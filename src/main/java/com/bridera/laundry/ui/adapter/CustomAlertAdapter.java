/*
 * Fills a dialog list with Loyalty entries, each row titled by customer name and location id in
 * parentheses. Rows show either the dryer-minutes balance as given or, when dryerMinute is false,
 * the money balance converted through Double and trimmed by extract to two decimals. getItem
 * returns null and getItemId 0 for every position.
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
import com.bridera.laundry.entity.Loyalty;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class CustomAlertAdapter extends BaseAdapter {
    Context ctx = null;
    ArrayList<Loyalty> listarray = null;
    private LayoutInflater mInflater = null;
    /**
     * Chosen once at construction; true switches every row to the dryer-minutes balance.
     */
    private Boolean dryerMinute=false;

    public CustomAlertAdapter(Activity ctx, ArrayList<Loyalty> listarray,Boolean dryerMinute) {
        this.ctx = ctx;
        this.dryerMinute=dryerMinute;
        mInflater = ctx.getLayoutInflater();
        this.listarray = listarray;
    }

    @Override
    public int getCount() {
        return listarray.size();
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
        Loyalty info = listarray.get(position);

        // Recycled rows keep their ViewHolder in the tag, so the two TextViews are looked up only
        // when a row is first inflated.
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

        holder.titlename.setText(info.customername+" "+"("+info.locid+")");
        if (dryerMinute){
            // Dryer minutes are shown as stored, with no "$" or decimal trimming.
            holder.amount.setText(info.balance_dryer_minutes);
        } else {
            holder.amount.setText(extract(info.balance));
            String formattedBalance = "$--.--";
            // A null or empty balance shows the placeholder "$--.--", which extract returns
            // unchanged because the part after its dot is already two characters.
            if(info.balance==null || info.balance.length()==0){
                formattedBalance ="$--.--";
            } else {
                // Going through Double normalises the text, e.g. "5" becomes "$5.0", which extract
                // pads to "$5.00", and "3.456" becomes "$3.45". A non-numeric balance throws
                // NumberFormatException.
                formattedBalance = "$"+Double.valueOf(info.balance);
            }

            holder.amount.setText(extract(formattedBalance));
        }
        return convertView;
    }



    /**
     * Cuts to two decimals without rounding and pads a single decimal digit. For example, "$3.456"
     * gives "$3.45" and "$3.5" gives "$3.50". Text with no dot or with several dots is returned
     * unchanged, and so is null.
     */
    private static String extract(String amountText) {
        String amount="";
        if(amountText != null && amountText.contains(".")){
            String parts[] = amountText.split(Pattern.quote("."));
            if(parts.length==2){
                // A trailing dot, as in "$3.", splits into one part because split drops trailing
                // empty strings, so that text is returned unchanged.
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
