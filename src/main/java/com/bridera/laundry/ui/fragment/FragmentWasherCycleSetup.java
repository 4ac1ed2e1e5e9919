/*
 * Shows a scanned washer's vend options and modifiers in two grids and copies the selected ones
 * into a basket entry. The host sets the machine, the location and the scan and submit buttons
 * through the public setters before the view is created. onCreateView pops back when no machine is
 * set; otherwise initView binds the header text and listeners, and setUpVendOptions builds both
 * adapters with the first cycle selected. Both buttons run addToBasket, which skips machines whose
 * id is already in the basket, then push the basket list to the pager's BasketFragment; the right
 * button also switches to the basket tab.
 */
package com.bridera.laundry.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.PricingInfo;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;
import com.bridera.laundry.ui.adapter.WasherOptionsAdapter;
import com.bridera.laundry.ui.custom_view.ExpandableGridView;

import java.util.ArrayList;

public class FragmentWasherCycleSetup extends BaseFragment {

    /**
     * The first grid lists the machine's vend options (cycles), the second its extra modifiers;
     * both use WasherOptionsAdapter.
     */
    private ExpandableGridView washerOptionsGrid, washerModifiers;
    public TextView locationNameTxt, machineNumberTxt, machineModelTxt;
    public MachineInfo machineInfo;
    WasherOptionsAdapter washerOptionsAdapter;
    WasherOptionsAdapter washerModifiersAdapter;
    public LocationInfo locationInfo;
    public Button btnScan,btnSubmit;
    /**
     * The root view is kept so setUpVendOptions can reach the modifier label after inflation.
     */
    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) without the scan page's views and
        // machine: go back to the scan page.
        if (machineInfo == null) {
            getParentFragmentManager().popBackStack();
            return null;
        }
        v = inflater.inflate(R.layout.washer_cycle_setup, container, false);
        initView(v);
        return v;
    }

    private void initView(View v) {
        if (getActivity() != null) {
            ((LaundryBossPagerActivity) getActivity()).setBackIconVisibility(true);
        }
        washerOptionsGrid = v.findViewById(R.id.grid_washer_options);
        washerModifiers = v.findViewById(R.id.grid_washer_options_extra);
        Button btnLeft = v.findViewById(R.id.btn_washer_left);
        Button btnRight = v.findViewById(R.id.btn_washer_right);
        locationNameTxt = v.findViewById(R.id.txt_location_name);
        machineModelTxt = v.findViewById(R.id.txt_machine_model);
        machineNumberTxt = v.findViewById(R.id.txt_machine_number);

        // locationInfo is used without a null check, so it must be set before the view is created;
        // only machineInfo is checked.
        locationNameTxt.setText(locationInfo.name);
        machineModelTxt.setText(machineInfo.model);
        machineNumberTxt.setText(machineInfo.machineType + ": " + machineInfo.machineNumber);

        washerOptionsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                washerOptionsAdapter.changeSelect(i);
                // Picking a cycle priced 0 marks the modifier adapter vend-free, and picking a
                // paid one clears it again.
                washerModifiersAdapter.setVendFree(washerOptionsAdapter.getItem(i).getPrice() == 0 ? true : false);
            }
        });

        washerModifiers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                washerModifiersAdapter.changeSelected(i);
            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToBasket();
                // Gets the basket tab's fragment through the pager adapter so its list can be
                // refreshed while this page stays in view.
                BasketFragment basketFragment = (BasketFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity) getActivity()).mViewPager, LaundryBossPagerActivity.BASKET_TAB);
                // The whole basket list is passed, so the basket refreshes even when addToBasket
                // rejected a duplicate.
                basketFragment.updateBasket(getBasketItem());
                ((LaundryBossPagerActivity) getActivity()).updateBasketSize();
                ((LaundryBossPagerActivity) getActivity()).updateBackIcon(true, 0);
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addToBasket();
                ((LaundryBossPagerActivity) getActivity()).selectPage(LaundryBossPagerActivity.BASKET_TAB);
                BasketFragment basketFragment = (BasketFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager.getAdapter().instantiateItem(((LaundryBossPagerActivity) getActivity()).mViewPager, LaundryBossPagerActivity.BASKET_TAB);
                basketFragment.updateBasket(getBasketItem());
                ((LaundryBossPagerActivity) getActivity()).updateBackIcon(true, 0);
            }
        });
        setUpVendOptions(machineInfo);
        setLocation(locationInfo.name);
    }

    private void addToBasket() {
        // The scan and submit buttons hidden by the setters reappear on every add attempt,
        // duplicates included.
        btnScan.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.VISIBLE);
        // Machine ids are compared ignoring case, so "ab12" and "AB12" count as the same machine.
        if (!checkMid(machineInfo.machineId)) {
            // The basket entry is a new MachineInfo, but its option lists hold the same
            // PricingInfo objects as the scanned machine.
            MachineInfo basketMachineInfo = new MachineInfo();
            basketMachineInfo.machineId = machineInfo.machineId;
            basketMachineInfo.machineNumber = machineInfo.machineNumber;
            basketMachineInfo.machineCode = machineInfo.machineCode;
            basketMachineInfo.locationCode = machineInfo.locationCode;
            basketMachineInfo.customerCode = machineInfo.customerCode;
            basketMachineInfo.model = machineInfo.model;
            basketMachineInfo.machineType = machineInfo.machineType;
            basketMachineInfo.pricingId = machineInfo.pricingId;

            for (int i = 0; i < machineInfo.vendOption.size(); i++) {
                if (machineInfo.vendOption.get(i).isSelected) {
                    basketMachineInfo.vendOption.add(machineInfo.vendOption.get(i));
                }
            }
            for (int i = 0; i < machineInfo.modifiers.size(); i++) {
                if (machineInfo.modifiers.get(i).isSelected) {
                    // Reads the first selected cycle; when its price is 0, each selected
                    // modifier's price string is set to "0" on the shared object, so the scanned
                    // machine's modifier changes too.
                    if(basketMachineInfo.vendOption.get(0).getPrice()==0){
                        machineInfo.modifiers.get(i).price=String.valueOf(0);
                    }
                    basketMachineInfo.modifiers.add(machineInfo.modifiers.get(i));
                }
            }
            setBasketItem(basketMachineInfo);
            ((LaundryBossPagerActivity) getActivity()).updateBackIcon(false, 0);
        } else {
            // A machine already in the basket gets a message and no new entry.
            notifyUser(R.string.txt_item_already_added);
        }
    }

    public void setMachineInfo(MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public void setBtnScan(Button btnScan) {
        this.btnScan = btnScan;
        // The scan button stays hidden while this setup screen is showing.
        this.btnScan.setVisibility(View.INVISIBLE);
    }

    public void setBtnSubmitInVisible(Button btnSubmit){
        this.btnSubmit=btnSubmit;
        // The submit button is hidden the same way until something is added.
        this.btnSubmit.setVisibility(View.INVISIBLE);
    }

    private void setUpVendOptions(MachineInfo machineInfo) {
        ArrayList<PricingInfo> vendOptions = machineInfo.vendOption;
        ArrayList<PricingInfo> modifiers = machineInfo.modifiers;

        washerOptionsAdapter = new WasherOptionsAdapter(getActivity(), vendOptions);
        washerOptionsGrid.setAdapter(washerOptionsAdapter);
        // The first cycle is preselected, which gives the vend-free check below and the click
        // handler a starting item.
        washerOptionsAdapter.changeSelect(0);

        washerModifiersAdapter = new WasherOptionsAdapter(getActivity(), modifiers);
        // The modifier grid only gets an adapter when modifiers exist; otherwise the label is set
        // INVISIBLE, which keeps its space in the layout.
        if (modifiers.size() != 0) {
            washerModifiers.setAdapter(washerModifiersAdapter);
            // Mirrors the cycle click handler: if the preselected first cycle costs 0, modifiers
            // start out vend-free.
            washerModifiersAdapter.setVendFree(washerOptionsAdapter.getItem(0).getPrice() == 0 ? true : false);
            v.findViewById(R.id.txtMod).setVisibility(View.VISIBLE);
        } else {
            v.findViewById(R.id.txtMod).setVisibility(View.INVISIBLE);
        }
    }

    //Check for MID of the Machine already exists in the list or not
    public boolean checkMid(String MID) {
        boolean exists = false;

        // Scans the basket in order and stops at the first machine id that matches; an empty
        // basket returns false.
        for (int i = 0; i < getBasketItem().size(); i++) {
            if (MID.equalsIgnoreCase(getBasketItem().get(i).machineId)) {
                exists = true;
                break;
            }
        }
        return exists;
    }
}
