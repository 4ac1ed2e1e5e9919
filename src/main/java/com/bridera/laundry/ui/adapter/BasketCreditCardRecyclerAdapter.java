/*
 * RecyclerView form of the basket card list: each card row shows its logo, last four digits and a
 * check image, and a single stored position marks the chosen card. A tap stores the row's position
 * and refreshes the whole list, and setting a new card list clears the choice back to -1.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.CreditCard;
import com.bridera.laundry.utilities.Strings;

import java.util.ArrayList;
import java.util.List;

public class BasketCreditCardRecyclerAdapter extends RecyclerView.Adapter<BasketCreditCardRecyclerAdapter.ViewHolder> {
    private LayoutInflater mInflater;
    private List<CreditCard> creditCards = new ArrayList<>();
    /**
     * -1 means nothing chosen; getSelectedCardPosition returns it as is, so callers must test for
     * -1 before indexing creditCards.
     */
    private int selected_position = -1;

    public BasketCreditCardRecyclerAdapter(Context context, List<CreditCard> creditCards) {
        this.mInflater = LayoutInflater.from(context);
        this.creditCards = creditCards;
    }

    public void setCreditCards(List<CreditCard> creditCards) {this.selected_position = -1; this.creditCards = creditCards; notifyDataSetChanged();};

    public int getSelectedCardPosition(){
        return selected_position;
    }

    public void setSelectedCardPosition(int selected_position) {
        // No refresh happens here; the tap listener calls notifyDataSetChanged right after.
        this.selected_position = selected_position;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.grid_basket_cards_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position){
        final CreditCard currentCard = creditCards.get(position);

        // Every bind sets the check image explicitly, since a recycled holder may still show the
        // image of the card it held before.
        if(selected_position == position){
            holder.selectCard.setImageResource(R.drawable.ic_agree);
        }
        else{
            holder.selectCard.setImageResource(R.drawable.ic_not_agree);
        }

        holder.rlContainerCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time; the full refresh that follows rebinds
                // every holder, so each listener gets its current position again.
                setSelectedCardPosition(position);
                notifyDataSetChanged();
            }
        });

        holder.ccImage.setImageResource(currentCard.getCreditCardImageForType(currentCard.getCardType()));
        holder.last4Digits.setText(Strings.neverNull(currentCard.lastFourDigits));
    }

    @Override
    public int getItemCount() {
        return creditCards.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public RelativeLayout rlContainerCard;
        public ImageView ccImage;
        public TextView last4Digits;
        public ImageView selectCard;

        ViewHolder(View itemView) {
            super(itemView);
            // The four views are looked up once per holder, when it is created, and reused on
            // every later bind.
            rlContainerCard = (RelativeLayout) itemView.findViewById(R.id.rlContainerCard);
            ccImage = (ImageView) itemView.findViewById(R.id.img_credit_card_logo);
            last4Digits = (TextView) itemView.findViewById(R.id.txt_credit_card_last4);
            selectCard = (ImageView) itemView.findViewById(R.id.checkboxSelectCard);
        }
    }
}
