/*
 * Binds a list of credit cards to grid rows showing the card logo, last four digits and a check
 * image, with at most one card selected at a time. The selection is a single index, -1 for none;
 * tapping a row stores its position and redraws every row so only that one shows the checked
 * image. Replacing the list resets the selection.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

public class BasketCreditCardAdapter extends BaseAdapter {
    private Context mContext;
    private List<CreditCard> creditCards = new ArrayList<>();
    /**
     * -1 means no card is selected; any other value is a position in creditCards.
     */
    private int selected_position = -1;

    public BasketCreditCardAdapter(Context context, List<CreditCard> creditCards) {
        mContext = context;
        this.creditCards = creditCards;
    }

    /**
     * Resetting to -1 keeps an old index from pointing at a different card, or past the end, in
     * the new list, e.g. index 2 selected and a new list of one card.
     */
    public void setCreditCards(List<CreditCard> creditCards) {this.selected_position = -1; this.creditCards = creditCards; notifyDataSetChanged();};

    public int getSelectedCardPosition(){
        return selected_position;
    }

    /**
     * Does not redraw; callers must call notifyDataSetChanged for the check image to move.
     */
    public void setSelectedCardPosition(int selected_position) {
        this.selected_position = selected_position;
    }

    @Override
    public int getCount() {
        return creditCards.size();
    }

    @Override
    public Object getItem(int position) {
        return creditCards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private class ViewHolder {
        public RelativeLayout rlContainerCard;
        public ImageView ccImage;
        public TextView last4Digits;
        public ImageView selectCard;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        final CreditCard currentCard = creditCards.get(position);
        // Rows are recycled through the tag, so the check image and click listener below are reset
        // on every call rather than only when inflating.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.grid_basket_cards_row, null);
            viewHolder.rlContainerCard = (RelativeLayout) convertView.findViewById(R.id.rlContainerCard);
            viewHolder.ccImage = (ImageView) convertView.findViewById(R.id.img_credit_card_logo);
            viewHolder.last4Digits = (TextView) convertView.findViewById(R.id.txt_credit_card_last4);
            viewHolder.selectCard = (ImageView) convertView.findViewById(R.id.checkboxSelectCard);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if(selected_position == position){
            viewHolder.selectCard.setImageResource(R.drawable.ic_agree);
        }
        else{
            viewHolder.selectCard.setImageResource(R.drawable.ic_not_agree);
        }

        viewHolder.rlContainerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Tapping row 2 while row 0 is selected sets the index to 2; the redraw then gives
                // row 0 ic_not_agree and row 2 ic_agree.
                setSelectedCardPosition(position);
                notifyDataSetChanged();
            }
        });

        viewHolder.ccImage.setImageResource(currentCard.getCreditCardImageForType(currentCard.getCardType()));
        viewHolder.last4Digits.setText(Strings.neverNull(currentCard.lastFourDigits));

        return convertView;
    }
}
