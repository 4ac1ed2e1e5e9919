/*
 * Lets the user step a dryer's run time and price up and down from the machine's initial values,
 * then stores a copy of the machine in the shared basket. setMachineInfo takes the first vend
 * option as the step size. setVendOptions seeds currentMinute and currentAmount from initialMinute
 * and initialAmount. onClick moves both values by one step per tap and redraws them. The two
 * basket buttons call addToBasket, then refresh the basket tab's fragment, so basket contents come
 * from the BaseFragment basket that checkMid also reads.
 */
package com.bridera.laundry.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.PricingInfo;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.utilities.StringFormatter;

import java.text.DecimalFormat;

/**
 * Screen for picking the dryer minutes and price before adding the machine to the basket.
 * setLocationInfo and setMachineInfo must be called before the view is created, because initView
 * reads both. setBtnScan and setBtnSubmitInVisible must also be called before either action button
 * is tapped.
 */
public class FragmentDryerCycleSetup extends BaseFragment implements View.OnClickListener {
    public LocationInfo locationInfo;
    public TextView locationNameTxt;
    public TextView machineModelTxt;
    public TextView machineNumberTxt;
    public TextView priceTxt;
    public TextView minutesTxt;
    public MachineInfo machineInfo;
    Button btnScan;
    Button btnSubmit;
    private Button decrementBtn;
    private int incrementDryerMinuteCount;
    PricingInfo pricingInfo;
    /**
     * Price shown and stored in the basket; it starts at initialAmount, moves by changeAmount per
     * tap, and never drops below 0.
     */
    private double currentAmount;
    /**
     * Minutes shown and stored in the basket; it starts at initialMinute and moves by changeMinute
     * per tap.
     */
    private int currentMinute;
    private double changeAmount;
    private int changeMinute;
    /**
     * Lower bound for minutes; a decrement tap made while currentMinute equals it disables the
     * decrement button instead of changing anything.
     */
    private int defaultMinute;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) without the scan page's views and
        // machine: go back to the scan page.
        if (machineInfo == null) {
            getParentFragmentManager().popBackStack();
            return null;
        }
        View fragmentView = inflater.inflate(R.layout.dryer_cycle_setup, container,
                false);
        initView(fragmentView);

        return fragmentView;
    }

    private void initView(View view) {
        // Only the back icon is guarded; the click handlers below cast getActivity() without a
        // null check.
        if (getActivity() != null) {
            ((LaundryBossPagerActivity) getActivity()).setBackIconVisibility(true);
        }
        this.locationNameTxt = (TextView) view.findViewById(R.id.txt_location_name);
        this.machineModelTxt = (TextView) view.findViewById(R.id.txt_machine_model);
        this.machineNumberTxt = (TextView) view.findViewById(R.id.txt_machine_number);
        final Button btnLeft = (Button) view.findViewById(R.id.btn_dryer_left);
        final Button btnRight = (Button) view.findViewById(R.id.btn_dryer_right);
        this.priceTxt = (TextView) view.findViewById(R.id.txt_price);
        decrementBtn = (Button) view.findViewById(R.id.btn_decrement);
        Button incrementBtn = (Button) view.findViewById(R.id.btn_increment);
        minutesTxt = (TextView) view.findViewById(R.id.txt_minutes);
        incrementBtn.setOnClickListener(this);
        decrementBtn.setOnClickListener(this);

        this.locationNameTxt.setText(locationInfo.name);
        this.machineModelTxt.setText(machineInfo.model);
        this.machineNumberTxt.setText(machineInfo.machineType + ": "
                + machineInfo.machineNumber);
        setLocation(locationInfo.name);
        // Must run after priceTxt and minutesTxt are found above, because it writes to both.
        setVendOptions();
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The basket fragment is refreshed even when addToBasket found a duplicate and
                // added nothing; this button stays on this page, while the right button also
                // switches to the basket tab.
                addToBasket();
                // Fetches the basket tab's fragment from the pager adapter so its list can be
                // redrawn with the current basket.
                BasketFragment basketFragment = (BasketFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager
                        .getAdapter().instantiateItem(
                                ((LaundryBossPagerActivity) getActivity()).mViewPager, LaundryBossPagerActivity.BASKET_TAB);
                basketFragment.updateBasket(getBasketItem());
                ((LaundryBossPagerActivity) getActivity()).updateBasketSize();
                ((LaundryBossPagerActivity) getActivity())
                        .updateBackIcon(true, 0);
            }
        });
        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToBasket();

                ((LaundryBossPagerActivity) getActivity()).selectPage(LaundryBossPagerActivity.BASKET_TAB);
                BasketFragment basketFragment = (BasketFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager
                        .getAdapter().instantiateItem(
                                ((LaundryBossPagerActivity) getActivity()).mViewPager, LaundryBossPagerActivity.BASKET_TAB);
                basketFragment.updateBasket(getBasketItem());
                ((LaundryBossPagerActivity) getActivity())
                        .updateBackIcon(true, 0);

            }
        });

    }

    public void setMachineInfo(MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
        // Only the first vend option is used; its price and minutes become the per-tap step, and
        // an empty list makes get(0) throw.
        this.pricingInfo = machineInfo.vendOption.get(0);
    }

    /**
     * Compares machine ids ignoring case. An empty basket returns false.
     */
    public boolean checkMid(String mid) {
        for (int j = 0; j < getBasketItem().size(); j++) {
            if (mid.equalsIgnoreCase(getBasketItem().get(j).machineId)) {
                return true;
            }
        }
        return false;
    }

    private String getStartingDryerPriceText() {
        Log.d("test", "" + (pricingInfo.getStart() / pricingInfo.getPrice(machineInfo.discountAmount)));
        // Callers parse this string with Double.parseDouble, so a non-numeric initialAmount throws
        // NumberFormatException.
        return machineInfo.initialAmount;
    }

    public void setVendOptions() {
        this.priceTxt.setText("$"
                + StringFormatter.formatDoubleAsPrice(Double.parseDouble(getStartingDryerPriceText())));

        // Example: initialAmount "1.00", initialMinute 10, and a first vend option of 0.25 for 5
        // minutes give a start of 10 minutes at 1.00; one increment gives 15 minutes at 1.25.
        defaultMinute = machineInfo.initialMinute;
        currentAmount = Double.parseDouble(getStartingDryerPriceText());
        changeAmount = pricingInfo.getPrice(machineInfo.discountAmount);
        currentMinute = machineInfo.initialMinute;
        changeMinute = pricingInfo.getMinutes();
        minutesTxt.setText(String.valueOf(defaultMinute));
    }

    public static String priceFormat(String price) {
        // The "0.00" pattern always gives two decimals, e.g. "1.5" becomes "1.50"; a non-numeric
        // price throws NumberFormatException.
        final DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(Double.parseDouble(price));
    }

    private void updateDryer(int minutes, double price) {
        priceTxt.setText("$" + StringFormatter.formatDoubleAsPrice(price));
        minutesTxt.setText(String.valueOf(minutes));
    }

    private void addToBasket() {
        // Both host buttons come back into view even when the item is a duplicate, so setBtnScan
        // and setBtnSubmitInVisible must have supplied them first.
        btnScan.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.VISIBLE);
        // One basket entry per machine id, compared ignoring case.
        if (!checkMid(machineInfo.machineId)) {
            // A new object is stored rather than machineInfo itself, so the chosen price and
            // minutes travel in a fresh vend option while the scanned machine keeps its original
            // options.
            MachineInfo data = new MachineInfo();
            data.machineId = machineInfo.machineId;
            data.machineNumber = machineInfo.machineNumber;
            data.machineCode = machineInfo.machineCode;
            data.locationCode = machineInfo.locationCode;
            data.customerCode = machineInfo.customerCode;
            data.minutes = machineInfo.minutes;
            data.price = machineInfo.price;
            data.model = machineInfo.model;
            data.machineType = machineInfo.machineType;
            data.pricingId = machineInfo.pricingId;
            PricingInfo pricingInfo = new PricingInfo();
            pricingInfo.name = machineInfo.vendOption.get(0).name;
            // String.valueOf(double) writes e.g. 1.25 as "1.25" and 1.0 as "1.0".
            pricingInfo.price = String.valueOf(currentAmount);
            pricingInfo.minutes = String.valueOf(currentMinute);
            pricingInfo.id = machineInfo.vendOption.get(0).id;
            data.vendOption.add(pricingInfo);
            setBasketItem(data);
            ((LaundryBossPagerActivity) getActivity())
                    .updateBackIcon(false, 0);
        } else {
            // Duplicate path: only a notice is shown, and the basket is unchanged.
            notifyUser(R.string.txt_item_already_added);
        }
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setBtnScan(Button btnScan) {
        this.btnScan = btnScan;
        // Hidden while this screen is open; addToBasket shows it again.
        this.btnScan.setVisibility(View.INVISIBLE);
    }

    public void setBtnSubmitInVisible(Button btnSubmit) {
        this.btnSubmit = btnSubmit;
        this.btnSubmit.setVisibility(View.INVISIBLE);
    }

    public void removeFragment(Fragment fragment) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        FragmentTransaction ft = fm.beginTransaction();

        // commit() schedules the removal on the main thread rather than running it at once.
        ft.remove(fragment);

        // commit the FragmentTransaction
        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_decrement:
                // The tap that brings minutes back to the default leaves the button enabled; only
                // the next tap disables it. Example: default 10, step 5, current 15: one tap gives
                // 10, and a second tap disables the button and keeps 10.
                if (currentMinute == defaultMinute) {
                    decrementBtn.setEnabled(false);
                } else {
                    // The price moves only when hasFreeSpecial equals "false" ignoring case; null,
                    // empty or any other value keeps the price fixed while the minutes still
                    // change.
                    if (machineInfo.hasFreeSpecial != null && machineInfo.hasFreeSpecial.length() > 0 && machineInfo.hasFreeSpecial.equalsIgnoreCase("false")) {
                        currentAmount -= changeAmount;
                        currentAmount = Math.max(0, currentAmount);
                    }
                    currentMinute -= changeMinute;
                }
                break;
            case R.id.btn_increment:
                if (machineInfo.hasFreeSpecial != null && machineInfo.hasFreeSpecial.length() > 0 && machineInfo.hasFreeSpecial.equalsIgnoreCase("false"))
                    currentAmount += changeAmount;
                currentMinute += changeMinute;
                // Any increment lifts minutes above the floor, so decrement becomes usable again.
                decrementBtn.setEnabled(true);
                break;
        }
        // Runs for both buttons, including the disabled case, so the labels always match the
        // current values.
        updateDryer(currentMinute, currentAmount);
    }
}
