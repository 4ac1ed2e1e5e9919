/*
 * Builds one basket row per MachineInfo, filling the model, a price and a second label by the
 * machine's type. Washers show the first vend option's price and name and then append one sub-row
 * per modifier with its own price; dryers show the first vend option's price and minutes; vending
 * items show their own price and item text. Types other than these three leave the inflated row at
 * its layout defaults.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.utilities.StringFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BasketItemAdapter extends BaseAdapter {
    private List<MachineInfo> basketItems;
    private Context context;

    public BasketItemAdapter (Context context, ArrayList<MachineInfo> basketItems) {
        this.context = context;
        this.basketItems = basketItems;
    }

    /**
     * Only swaps the list; the caller must call notifyDataSetChanged for the ListView to show it.
     */
    public void setBasketItems(List<MachineInfo> basketItems) {
        this.basketItems = basketItems;
    }

    @Override
    public int getCount() {
        return basketItems.size();
    }

    @Override
    public Object getItem(int position) {
        return basketItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean isEmpty() {
        return basketItems.isEmpty();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View mView;
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh row is inflated on every call and convertView is never used, so modifier rows
        // added to ll_basket below never stack on top of ones from an earlier bind.
        mView = layoutInflater.inflate(R.layout.list_basket_items, parent, false);
        final LinearLayout ll_basket = (LinearLayout)mView.findViewById(R.id.ll_basket);

        // Type names match case-insensitively, so "Washer" and "WASHER" both take this branch.
        if (basketItems.get(position).machineType.equalsIgnoreCase("washer")) {
            ImageView img_list_delete = (ImageView) mView.findViewById(R.id.img_list_delete);
            img_list_delete.setImageResource(R.drawable.ic_trash);
            TextView txt_list_machine_model = (TextView) mView.findViewById(R.id.txt_list_machine_model);
            txt_list_machine_model.setText(basketItems.get(position).model);

            TextView btn_list_price = (TextView) mView.findViewById(R.id.btn_list_price);
            // Prices are numeric strings; Double.parseDouble throws NumberFormatException on text
            // such as "abc", and an empty vendOption list makes get(0) throw.
            btn_list_price.setText("$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(basketItems.get(position).vendOption.get(0).price)));

            TextView btn_list_minutes = (TextView) mView.findViewById(R.id.btn_list_minutes);
            btn_list_minutes.setText(basketItems.get(position).vendOption.get(0).name);

            if(!basketItems.get(position).modifiers.isEmpty()) {
                // Each modifier adds one name and price sub-row to ll_basket in list order, so two
                // modifiers give two extra rows.
                for(int i=0;i<basketItems.get(position).modifiers.size();i++) {
                    View mModifierRow = layoutInflater.inflate(R.layout.modifier_row_basket, parent, false);
                    TextView txtvwModifierName  = (TextView)mModifierRow.findViewById(R.id.txtvwModifierName);
                    TextView txtvwModifierPrice = (TextView)mModifierRow.findViewById(R.id.txtvwModifierPrice);
                    txtvwModifierName.setText(basketItems.get(position).modifiers.get(i).name);
                    txtvwModifierPrice.setText("$"+StringFormatter.formatDoubleAsPrice(Double.parseDouble(basketItems.get(position).modifiers.get(i).price)));
                    ll_basket.addView(mModifierRow);
                }
            }
        } else if (basketItems.get(position).machineType.equalsIgnoreCase("dryer")) {
            ImageView img_list_delete = (ImageView) mView.findViewById(R.id.img_list_delete);
            img_list_delete.setImageResource(R.drawable.ic_trash);
            TextView txt_list_machine_model = (TextView) mView.findViewById(R.id.txt_list_machine_model);
            txt_list_machine_model.setText(basketItems.get(position).model);

            TextView btn_list_price = (TextView) mView.findViewById(R.id.btn_list_price);
            btn_list_price.setText("$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(basketItems.get(position).vendOption.get(0).price)));

            TextView btn_list_minutes = (TextView) mView.findViewById(R.id.btn_list_minutes);
            // Dryers label the line with the first vend option's minutes, e.g. 30 gives "30
            // Minutes", where washers use the option's name.
            btn_list_minutes.setText(basketItems.get(position).vendOption.get(0).minutes + " Minutes");
        } else if (basketItems.get(position).machineType.equalsIgnoreCase("vending")) {
            ImageView img_list_delete = (ImageView) mView.findViewById(R.id.img_list_delete);
            img_list_delete.setImageResource(R.drawable.ic_trash);
            TextView txt_list_machine_model = (TextView) mView.findViewById(R.id.txt_list_machine_model);
            txt_list_machine_model.setText(basketItems.get(position).model);

            TextView btn_list_price = (TextView) mView.findViewById(R.id.btn_list_price);
            // Vending items carry their price and item text on the MachineInfo itself rather than
            // in vendOption.
            btn_list_price.setText("$" + StringFormatter.formatDoubleAsPrice(Double.parseDouble(basketItems.get(position).price)));

            TextView btn_list_minutes = (TextView) mView.findViewById(R.id.btn_list_minutes);
            btn_list_minutes.setText(basketItems.get(position).item);
        }

        return mView;
    }

    /**
     * Rounds to two decimals with DecimalFormat's default HALF_EVEN mode and the default locale's
     * symbols: "3.456" gives "3.46", "3.5" gives "3.50". A non-numeric string throws
     * NumberFormatException.
     */
    public static String priceFormat(String price) {
        DecimalFormat formatter = new DecimalFormat("0.00");
        return formatter.format(Double.parseDouble(price));
    }
}
