/*
 * Backs a spinner of machines, each row showing the machine type and number joined by "#", so a
 * type "Dryer" with number 4 shows "Dryer#4".
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.Machine;

import java.util.ArrayList;

/**
 * Adapter used to view and select machine
 */
public class MachineStatusAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    ArrayList<Machine> mMachineStatusList;

    public MachineStatusAdapter(Context context, ArrayList<Machine> machinelist) {
        this.mContext = context;
        this.mMachineStatusList = machinelist;
        mInflater = (LayoutInflater.from(context));
    }

    @Override
    public int getCount() {
        return mMachineStatusList.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The recycled view passed in is replaced, so every call inflates a new row; getCount
        // follows the list size, so the list given to the constructor must not be null.
        view = mInflater.inflate(R.layout.custom_spinner_items, null);
        TextView spinnername = (TextView) view.findViewById(R.id.tvMachineNumber);

        spinnername.setText(mMachineStatusList.get(i).MachineType + "#" +
            mMachineStatusList.get(i).MachineNumber);

        return view;
    }
}
