/*
 * Supplies a list view with four fixed demo product cards built once in the constructor, each with
 * a name, a price label and a drawable resource. getView inflates a cell only when no recycled
 * view is offered, keeps its child views in a ViewHolder stored as the view tag, and binds the
 * card at the requested position. Tapping a row flips its checkbox, and the checked state is held
 * only by the CheckBox widget, not in the card list.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.DemoCard;

import java.util.ArrayList;

/**
 * Adapter listing demo laundry products
 */

public class DemoCardAdapter extends BaseAdapter {
    /**
     * Context used by getView to inflate each new cell layout.
     */
    Context mContext;

    /**
     * Cards in display order; getView reads the requested position straight from this list, so
     * valid positions run 0 to 3.
     */
    ArrayList<DemoCard> mItem = new ArrayList<>();

    public DemoCardAdapter(Context context) {
        mContext = context;
        getDemoList();
    }

    /**
     * Each loop pass builds one card, and the switch picks its text and image by index 0 to 3,
     * appending in that order so list position matches the case number.
     */
    private void getDemoList() {
        for (int i = 0; i < 4; i++) {
            DemoCard demoCard = new DemoCard();

            switch (i) {
                case 0:
                    demoCard.vendName = "Surf Sparkling Ocean Detergent Powder";
                    demoCard.vendPrice = "Price : $0.75";
                    demoCard.vendImage = R.drawable.ic_surf;
                    break;
                case 1:
                    demoCard.vendName = "Oxiclean Stain Remove\n";
                    demoCard.vendPrice = "Price : $0.75";
                    demoCard.vendImage = R.drawable.ic_oxiclean;
                    break;
                case 2:
                    demoCard.vendName = "Twice as Fresh Dry Chlorine Bleach";
                    demoCard.vendPrice = "Price : $0.75";
                    demoCard.vendImage = R.drawable.ic_twicefresh;
                    break;
                case 3:
                    demoCard.vendName = "Snuggle Fabric Softener Sheets";
                    demoCard.vendPrice = "Price : $0.75";
                    demoCard.vendImage = R.drawable.ic_smuggle;
                    break;
            }

            mItem.add(demoCard);
        }
    }

    @Override
    public int getCount() {
        return mItem == null ? 0 : mItem.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        // A null view means nothing can be recycled, so the cell is inflated and its children are
        // looked up once and kept on the tag, letting later reuse skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();
            view = View.inflate(mContext, R.layout.demo_cell, null);

            viewHolder.imgPowder = (ImageView) view.findViewById(R.id.img_powder);
            viewHolder.txtPrice = (TextView) view.findViewById(R.id.txt_powder_price);
            viewHolder.txtPowderName = (TextView) view.findViewById(R.id.txt_powder_name);
            viewHolder.checkboxWashPowder =
                (CheckBox) view.findViewById(R.id.checkboxWashPowder);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        viewHolder.txtPrice.setText(mItem.get(position).vendPrice);
        viewHolder.txtPowderName.setText(mItem.get(position).vendName);
        viewHolder.imgPowder.setImageResource(mItem.get(position).vendImage);
        // The listener is attached on every bind because the anonymous class needs a final
        // reference, and it replaces any listener left on this view by an earlier bind.
        final ViewHolder holder = viewHolder;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!holder.checkboxWashPowder.isChecked()) {
                    holder.checkboxWashPowder.setChecked(true);
                } else {
                    holder.checkboxWashPowder.setChecked(false);
                }

            }
        });
        return view;
    }

    private class ViewHolder {
        public ImageView imgPowder;
        public TextView txtPowderName;
        public TextView txtPrice;
        public CheckBox checkboxWashPowder;
    }

}
