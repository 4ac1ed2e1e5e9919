/*
 * Lists strings as rows with a tick beside the selected one, tracking the choice as both an index
 * and its text. Each draw inflates a fresh row, re-syncs the stored text from the stored index and
 * shows the tick only on that index; a tap updates both and redraws the list.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridera.laundry.R;

import java.util.ArrayList;

public class CustomAdapter extends ArrayAdapter<String> {
    ArrayList<String> mLanguageList;
    Context mContext;
    /**
     * Empty until the first row is drawn; each draw then sets it to the entry at selectIndex.
     */
    String selectItem = "";
    int selectIndex = 0;
    View vLanguage;

    public CustomAdapter(Context context, int resource,ArrayList<String> list,int selectedIndex) {
        // The list is not handed to the ArrayAdapter superclass; getCount and getView read
        // mLanguageList directly.
        super(context, resource);
        mLanguageList = list;
        mContext = context;
        selectIndex = selectedIndex;
    }

    public ArrayList<String> getLanguage() {
        return mLanguageList;
    }

    @Override
    public int getCount() {
        return mLanguageList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        vLanguage = inflater.inflate(R.layout.item_select_options,parent,
                false);
        ImageView ivTick = (ImageView) vLanguage.findViewById(R.id.ivItemSelect);
        final TextView tvItemContent = (TextView) vLanguage.findViewById(R.id.tvItemContent);

        RelativeLayout llItem = (RelativeLayout)vLanguage.findViewById(R.id.rlItem);


        String curItem = mLanguageList.get(position);
        // selectedIndex from the constructor must be a valid position in the list, or this lookup
        // throws on the first draw.
        setSelectedItem(mLanguageList.get(getSelectedIndex()));
        tvItemContent.setText(curItem);


        if(getSelectedIndex() == position)
        {
            ivTick.setVisibility(View.VISIBLE);
        }else
        {
            ivTick.setVisibility(View.INVISIBLE);
        }

        llItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With entries ["a", "b", "c"] and index 0, tapping "c" stores "c" and 2, and the
                // redraw moves the tick from row 0 to row 2.
                setSelectedItem(tvItemContent.getText().toString());
                setSelectedIndex(position);
                notifyDataSetChanged();
            }
        });

        return vLanguage;
    }

    public String getSelectedItem() {
        return selectItem;
    }

    private void setSelectedItem(String selectItem) {
        this.selectItem = selectItem;
    }

    private int getSelectedIndex() {
        return selectIndex;
    }

    private void setSelectedIndex(int selectIndex) {
        this.selectIndex = selectIndex;
    }
}
