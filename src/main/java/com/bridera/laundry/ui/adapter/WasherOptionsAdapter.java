/*
 * Shows a list of priced options whose selection lives in each PricingInfo's isSelected flag.
 * getView reads that flag to pick the background and text colours, and the price text depends on a
 * free-vend switch. changeSelected toggles one option and allows several to be selected, while
 * changeSelect leaves only the chosen position selected. Both, like setVendFree, call
 * notifyDataSetChanged so the visible rows rebind.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.PricingInfo;
import com.bridera.laundry.utilities.StringFormatter;
import com.bridera.laundry.utilities.Strings;

import java.util.List;

public class WasherOptionsAdapter extends BaseAdapter {

    private Context context;
    private List<PricingInfo> options;

    /**
     * When true every row shows ($0.00) instead of the option's own price.
     */
    private boolean isVendFree = false;


    public WasherOptionsAdapter(Context context, List<PricingInfo> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public PricingInfo getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so each branch below sets the background and both text colours to
        // overwrite whatever a previous option left on the view.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.vend_options_row, null);

        }

        TextView txtTypeName = (TextView) convertView.findViewById(R.id.txt_type_name);
        TextView txtTypePrice = (TextView) convertView.findViewById(R.id.txt_type_price);

        PricingInfo info = getItem(position);

        txtTypeName.setText(Strings.neverNull(info.name));

        String price = StringFormatter.formatDoubleAsPrice(info.getPrice());
        String priceText = "($" + (isVendFree ? "0.00" : price) + ")";
        txtTypePrice.setText(priceText);

        if (info.isSelected) {
            convertView.setBackgroundResource(R.drawable.vend_option_selected_background);
            txtTypeName.setTextColor(Color.parseColor("#FFFFFF"));
            txtTypePrice.setTextColor(Color.parseColor("#FFFFFF"));

        } else {

            convertView.setBackgroundResource(R.drawable.vend_option_background);
            txtTypePrice.setTextColor(context.getResources().getColor(R.color.new_blue_text_color));
            txtTypeName.setTextColor(context.getResources().getColor(R.color.new_blue_text_color));
        }


        return convertView;
    }

    public void changeSelected(int position) {
        options.get(position).isSelected = !options.get(position).isSelected;
        notifyDataSetChanged();
    }

    public void changeSelect(int position) {
        for (int j = 0; j < options.size(); j++) {
            // Sets true only where j equals position, so a position outside the list clears every
            // option.
            options.get(j).isSelected = j == position;
        }
        notifyDataSetChanged();
    }

    public void setVendFree(boolean isFree) {
        this.isVendFree = isFree;
        notifyDataSetChanged();
    }
}
