/*
 * Lists machines with a started-or-failed radio choice per row, writing the choice straight into
 * the shared MachineInfo objects. The constructor marks each machine as not started before any row
 * appears. Each getView call builds a fresh row, wires both radio buttons to update machineStarted
 * at that position, composes the title text, then checks the button that matches the stored flag.
 * getTransaction hands back the same list so the caller can read the user's choices.
 */
package com.bridera.laundry.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.utilities.StringFormatter;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Adapter used show status of the machine
 */
public class FailureMachineAdapter extends ArrayAdapter<String> {
    ArrayList<MachineInfo> mTransactionList;
    Context mContext;
    View vMachine;


    /**
     * textViewResourceId goes to ArrayAdapter but no items do; getCount is overridden to use the
     * machine list, which is kept by reference.
     */
    public FailureMachineAdapter(Context context, int textViewResourceId, ArrayList<MachineInfo> history) {
        super(context, textViewResourceId);
        this.mTransactionList = history;
        mContext = context;
        // Every machine starts as failed, as its row shows until the user picks otherwise.
        for (MachineInfo machine : history) {
            machine.machineStarted = false;
        }
    }

    /**
     * Returns the adapter's own list, so flags set by the radio buttons are visible to the caller.
     */
    public ArrayList<MachineInfo> getTransaction() {
        return mTransactionList;
    }

    @Override
    public int getCount() {
        return mTransactionList.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and convertView is never reused, so listeners and
        // checked state always start fresh; vMachine only holds the most recently built row.
        vMachine = vi.inflate(R.layout.listview_failure_machine, parent, false);
        RadioGroup rgOption = (RadioGroup) vMachine.findViewById(R.id.rbOptions);
        RadioButton rbStarted = (RadioButton) vMachine.findViewById(R.id.rbStarted);
        RadioButton rbFailed = (RadioButton) vMachine.findViewById(R.id.rbFailed);
        TextView tvMachine = (TextView) vMachine.findViewById(R.id.tvTitle);

        // Each listener writes only when its button becomes checked, so an unchecking event never
        // changes the flag.
        rbStarted.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTransactionList.get(position).machineStarted = true;
                }
            }
        });

        rbFailed.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mTransactionList.get(position).machineStarted = false;
                }
            }
        });

        // The title uses the first vend option, which must exist and whose price must parse as a
        // double; for example machine 3, model M and option Wash give "Machine #3 - M[Wash($"
        // followed by the formatted price and ")".
        StringBuilder dispStr = new StringBuilder("Machine #" +
            mTransactionList.get(position).machineNumber + " - " +
            mTransactionList.get(position).model + "[" +
            mTransactionList.get(position).vendOption.get(0).name + "(" + "$" +
            StringFormatter.formatDoubleAsPrice(
            Double.parseDouble(mTransactionList.get(position).vendOption.get(0).price)) +
            ")");

        // With no modifiers the bracket closes and the option's minutes follow when present, as in
        // ")]30 min"; with modifiers each adds " , name($price)" before the closing bracket and no
        // minutes are shown.
        if (mTransactionList.get(position).modifiers.isEmpty()) {
            if (mTransactionList.get(position).vendOption.get(0).minutes != null)
                tvMachine.setText(dispStr + "]" +
                    mTransactionList.get(position).vendOption.get(0).minutes + " min");
            else
                tvMachine.setText(dispStr + "]");
        } else {
            for (int i = 0; i < mTransactionList.get(position).modifiers.size(); i++) {
                dispStr.append(" , ");
                dispStr.append(mTransactionList.get(position).modifiers.get(i).name);
                dispStr.append("(");
                dispStr.append("$");
                dispStr.append(StringFormatter.formatDoubleAsPrice(Double.parseDouble(
                    mTransactionList.get(position).modifiers.get(i).price)));
                dispStr.append(")");
            }
            tvMachine.setText(dispStr + "]");
        }
        // The row shows the choice kept in the list, so a rebuilt row keeps the user's pick.
        (mTransactionList.get(position).machineStarted ? rbStarted : rbFailed).setChecked(true);

        return vMachine;
    }

    /**
     * Formats a numeric string with exactly two decimals, so "2.5" becomes "2.50"; a non-numeric
     * string makes Double.parseDouble throw NumberFormatException.
     */
    public static String priceFormat(String price) {

        DecimalFormat decimalFormat = new DecimalFormat("0.00");

        return decimalFormat.format(Double.parseDouble(price));
    }

}
