/*
 * Drives the laundry scan screen: it finds the user's location from nearby Wi-Fi networks, lists
 * that location's machines, and turns a QR scan or a spinner choice into a machine lookup. A Wi-Fi
 * scan starts when the view is built, and the broadcast receiver registered in onResume hands the
 * SSIDs to a location-details request. The Otto @Subscribe handlers then chain the replies: the
 * location reply stores the customer and location codes and requests the machine list, and the
 * machine-list reply fills the spinner. A scan reply opens a washer, dryer or vending setup
 * fragment in the R.id.fragment_scan_home container, or shows an error. Any handler whose server
 * reply carries code "401" clears the basket and restarts at the login screen.
 */
package com.bridera.laundry.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.CurrentCustomerBalance;
import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.Machine;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.entity.ServerResponse;
import com.bridera.laundry.entity.request.NetworkSSIDRequest;
import com.bridera.laundry.entity.response.LocationDetailsResponse;
import com.bridera.laundry.entity.response.MachinesStatusList;
import com.bridera.laundry.entity.response.ScanResponse;
import com.bridera.laundry.model.UserManager;
import com.bridera.laundry.ui.activity.LoginActivity;
import com.bridera.laundry.ui.adapter.MachineStatusAdapter;
import com.bridera.laundry.utilities.PermissionCheck.PermissionResult;
import com.bridera.laundry.utilities.QRScanHelper.FullScannerActivity;
import com.bridera.laundry.utilities.StringFormatter;
import com.bridera.laundry.utilities.Strings;
import com.bridera.laundry.utilities.Util;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ScanFragment extends BaseFragment implements AdapterView.OnItemSelectedListener {

    private static final int REQUEST_CAMERA_PERMISSIONS = 2;
    private static final String QR_FRAGMENT_NAME = "qrscan";
    /**
     * Request code for the scanner activity; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SCANNER_REQUEST = 101;
    UserManager userManager;
    Button btnScan;
    Button btnSubmit;
    TextView tvAbout;
    Spinner spSelectMachines;
    RelativeLayout rlMachineStatus;
    /**
     * Machine-type constants are compared with equalsIgnoreCase, so "Washer" or "WASHER" from the
     * server also match.
     */
    private static String MACHINE_TYPE_WASHER = "washer";
    private static String MACHINE_TYPE_DRYER = "dryer";
    private static String MACHINE_TYPE_VENDING = "vending";
    /**
     * Filled by onLocationDetailsSuccess and onItemSelected; the submit button joins all three
     * into a scan-style code, so they stay null until both have run.
     */
    String mCustomerCode;
    String mLocationCode;
    Integer mMachineNumber;

    WifiManager wifiManager;
    ArrayList<Machine> mMachinesList = new ArrayList<>();
    /**
     * Otto is not involved here; Android delivers SCAN_RESULTS_AVAILABLE_ACTION to this receiver
     * only while it is registered between onResume and onPause.
     */
    BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            Log.e("onReceive","onReceive");
            // When EXTRA_RESULTS_UPDATED is false, the results on hand are from an earlier scan,
            // so the failure path records them but makes no location request.
            boolean success = intent.getBooleanExtra(
                    WifiManager.EXTRA_RESULTS_UPDATED, false);
            if (success) {
                scanSuccess();
            } else {
                // scan failure handling
                scanFailure();
            }
        }
    };

    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View mainView = inflater.inflate(R.layout.fragment_scan_home, container, false);

        initView(mainView);
        // The scan only starts here; its results come back later through wifiScanReceiver, which
        // onResume registers after this method returns.
        startWifiScan();
        return mainView;
    }

    private void initView(View mainView) {

        userManager = new UserManager(getActivity());
        wifiManager = (WifiManager) getContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        spSelectMachines = mainView.findViewById(R.id.spSelectMachines);

        spSelectMachines.setOnItemSelectedListener(this);

        btnScan = (Button) mainView.findViewById(R.id.btn_scan);
        btnScan.setVisibility(View.VISIBLE);

        tvAbout = (TextView) mainView.findViewById(R.id.tvAbout);
        rlMachineStatus = mainView.findViewById(R.id.rlMachineStatus);

        btnSubmit = (Button) mainView.findViewById(R.id.btnSubmit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds the same "customer:location:machine" shape a QR code carries, so
                // scanQrCode gets the same three-element array either way. For example, "ABC",
                // "12" and 7 give "ABC:12:7", which splits to ["ABC","12","7"].
                String mergedCode = mCustomerCode + ":" + mLocationCode + ":" + mMachineNumber;
                String[] scanResults = mergedCode.split(":");
                // The customer and location ids are stored through the base class before the
                // request is sent, in the same way as the QR path.
                setCustId(scanResults[0]);
                setLocId(scanResults[1]);
                userManager.scanQrCode(scanResults, getContext(), getUserSessionToken());
            }
        });

        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera permission is checked first. If granted, the scanner opens. If
                // denied, a dialog offers the settings screen. If denied forever, nothing happens
                // and no message is shown.
                askCompactPermission(Manifest.permission.CAMERA,
                        new PermissionResult() {
                            @Override
                            public void permissionGranted() {
                                startScan();
                            }

                            @Override
                            public void permissionDenied() {
                                retryDialog();
                            }

                            @Override
                            public void permissionForeverDenied() {
                            }
                        });
            }
        });

    }

    /**
     * The reply comes back asynchronously as a MachinesStatusList event in
     * onMachineStatusListSuccess.
     */
    private void apiCallGetMachineStatusList(String customerCode, String locationCode) {
        userManager.getMachineStatusList(getContext(), getUserSessionToken(), customerCode, locationCode);
    }

    private void setMachineStatusAdapter(ArrayList<Machine> availableMachines) {
        MachineStatusAdapter machineStatusAdapter = new MachineStatusAdapter(getActivity(), availableMachines);
        spSelectMachines.setAdapter(machineStatusAdapter);
    }

    /**
     * Sends every SSID collected by the last Wi-Fi scan, so the server can match the user to a
     * location; the reply arrives in onLocationDetailsSuccess.
     */
    private void apiCallGetLocationDetails() {
        NetworkSSIDRequest networkSSIDRequest = new NetworkSSIDRequest();
        networkSSIDRequest.NetworkSSIDList = getWifiDeviceList();
        userManager.getLocationDetails(getContext(), getUserSessionToken(), networkSSIDRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case SCANNER_REQUEST:
                if (resultCode == Activity.RESULT_OK) {
                    // The scanner returns its text under "SCAN_RESULT". An empty or missing result
                    // is ignored without a message.
                    String result = data.getStringExtra("SCAN_RESULT");
                    Log.e("stringExtra", result);
                    if (!Strings.isEmpty(result)) {
                        String[] scanResults = result.split(":");
                        // A code needs at least three colon-separated parts. "C1:L2" splits to two
                        // parts and is rejected as incomplete; extra parts beyond the third are
                        // passed through.
                        if (scanResults.length < 3) {
                            notifyUser(R.string.scan_incomplete);
                        } else {
                            // The lookup is sent with the whole array, and the first two parts are
                            // then stored as customer and location ids.
                            receiveScanResults(scanResults);
                            setCustId(scanResults[0]);
                            setLocId(scanResults[1]);
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    notifyUser(R.string.error_scan_cancelled);
                }
                break;
        }
    }

    public void startScan() {
        // The result is delivered to onActivityResult under SCANNER_REQUEST.
        startActivityForResult(new Intent(getActivity(), FullScannerActivity.class), SCANNER_REQUEST);
    }

    public void showDemoCard() {
        DemoCardFragment demoCardFragment = new DemoCardFragment();
        // The demo card gets the scan button so it can change its visibility. The card replaces
        // this screen's container and goes on the back stack, so Back returns here.
        demoCardFragment.setBtnScan(btnScan);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_scan_home, demoCardFragment);
        transaction.addToBackStack(null);
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state, at the cost of it being lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }


    public void receiveScanResults(String[] scanResults) {
        userManager.scanQrCode(scanResults, getContext(), getUserSessionToken());
    }

    /**
     * Otto event for a successful scan lookup. A null response is ignored, so the fee total is
     * only set when machine and location info arrived.
     */
    @Subscribe
    public void onScanResult(ScanResponse scanResponse) {

        if (scanResponse != null) {
            receiveMachineAndLocationInfoFromScan(scanResponse.machineInfo, scanResponse.locationInfo);
            setCreditCardFeeTotal(scanResponse);
        }

    }

    /**
     * Otto event; result must be non-null, since its loyalty value is read directly.
     */
    @Subscribe
    public void loyaltyBalance(CurrentCustomerBalance currentCustomerBalance) {
        Log.e("Loyaltybalance" , new Gson().toJson(currentCustomerBalance));
        setCurrentCustomerLoyalty(currentCustomerBalance.result.loyalty);
    }

    public void removeFragment(Fragment f) {
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.remove(f);
        // A plain commit throws IllegalStateException if it runs after the activity has saved its
        // state, unlike the other transactions here.
        transaction.commit();
    }

    /**
     * A non-empty vendOption marks a washer or dryer, which may not join a basket that already
     * holds vending items. Otherwise the machine must be a vending one that is not yet in a basket
     * without washers or dryers. In both branches a machine that is not ready is rejected first.
     */
    public void receiveMachineAndLocationInfoFromScan(MachineInfo machineInfo, LocationInfo locationInfo) {

        if (machineInfo != null && locationInfo != null && !machineInfo.vendOption.isEmpty()) {
            if (!machineInfo.isMachineReady) {
                notifyUser(R.string.error_machine_not_ready);
                return;
            }
            if (isContainVending()) {
                notifyUser(R.string.error_dryer_washer_vending);
                return;
            }

            // In this branch a type other than washer or dryer opens no screen and shows no
            // message.
            if (machineInfo.machineType.equalsIgnoreCase(MACHINE_TYPE_WASHER)) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentWasherCycleSetup fragmentWasherCycleSetup = new FragmentWasherCycleSetup();
                // The setup fragment receives this screen's buttons so it can show or hide them
                // itself; the info objects are passed before the transaction, so they are set
                // before the fragment's views exist.
                fragmentWasherCycleSetup.setBtnScan(btnScan);
                fragmentWasherCycleSetup.setBtnSubmitInVisible(btnSubmit);
                fragmentWasherCycleSetup.setMachineInfo(machineInfo);
                fragmentWasherCycleSetup.setLocationInfo(locationInfo);
                transaction.replace(R.id.fragment_scan_home, fragmentWasherCycleSetup);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

            } else if (machineInfo.machineType.equalsIgnoreCase(MACHINE_TYPE_DRYER)) {
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                FragmentDryerCycleSetup fragmentDryerCycleSetup = new FragmentDryerCycleSetup();
                fragmentDryerCycleSetup.setBtnScan(btnScan);
                fragmentDryerCycleSetup.setBtnSubmitInVisible(btnSubmit);
                fragmentDryerCycleSetup.setMachineInfo(machineInfo);
                fragmentDryerCycleSetup.setLocationInfo(locationInfo);
                transaction.replace(R.id.fragment_scan_home, fragmentDryerCycleSetup);
                transaction.addToBackStack(null);
                transaction.commitAllowingStateLoss();

            }
        } else if (machineInfo != null && locationInfo != null) {
            if (!machineInfo.isMachineReady) {
                notifyUser(R.string.error_machine_not_ready);
                return;
            }
            if (isContainWasherDryer()) {
                notifyUser(R.string.error_dryer_washer_vending);
                return;
            }
            if (machineInfo.machineType.equalsIgnoreCase(MACHINE_TYPE_VENDING)) {
                // checkMid stops the same vending machine from being added to the basket twice.
                if (!checkMid(machineInfo.machineId)) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    FragmentVendRiteCycleSetup fragmentVendRiteCycleSetup = new FragmentVendRiteCycleSetup();
                    // Unlike the washer and dryer setups, the vending setup also receives the
                    // machine status panel, which it uses to hide it.
                    fragmentVendRiteCycleSetup.setBtnScanInVisible(btnScan);
                    fragmentVendRiteCycleSetup.setBtnSubmitInVisible(btnSubmit);
                    fragmentVendRiteCycleSetup.setMachineInVisible(rlMachineStatus);
                    fragmentVendRiteCycleSetup.setMachineInfo(machineInfo);
                    fragmentVendRiteCycleSetup.setLocationInfo(locationInfo);
                    transaction.replace(R.id.fragment_scan_home, fragmentVendRiteCycleSetup);
                    transaction.addToBackStack(null);
                    transaction.commitAllowingStateLoss();
                } else {
                    notifyUser(R.string.txt_item_already_added);
                }
            } else {
                notifyUser(R.string.error_machine_not_found);
            }
        }
    }

    /**
     * Compares ids without regard to case against every basket item and returns true on any match;
     * an empty basket gives false.
     */
    public boolean checkMid(String mid) {
        boolean flag = false;
        for (int i = 0; i < getBasketItem().size(); i++) {
            if (mid.equalsIgnoreCase(getBasketItem().get(i).machineId)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True if any basket item is a washer or a dryer. It is used to keep vending machines out of
     * such a basket.
     */
    boolean isContainWasherDryer() {
        boolean flag = false;
        for (int i = 0; i < getBasketItem().size(); i++) {
            if (MACHINE_TYPE_DRYER.equalsIgnoreCase(getBasketItem().get(i).machineType)) {
                flag = true;
            } else if (MACHINE_TYPE_WASHER.equalsIgnoreCase(getBasketItem().get(i).machineType)) {
                flag = true;
            }
        }
        return flag;
    }

    /**
     * True if any basket item is a vending machine. It is used to keep washers and dryers out of
     * such a basket.
     */
    boolean isContainVending() {
        boolean flag = false;
        for (int i = 0; i < getBasketItem().size(); i++) {
            if (MACHINE_TYPE_VENDING.equalsIgnoreCase(getBasketItem().get(i).machineType)) {
                flag = true;
            }
        }
        return flag;
    }


    /**
     * Restores both buttons, for child fragments that hid them.
     */
    public void setBtnScan() {
        btnScan.setVisibility(View.VISIBLE);
        btnSubmit.setVisibility(View.VISIBLE);
    }

    public void setBtnScanHide() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        btnScan.setVisibility(View.INVISIBLE);
    }

    public void retryDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        alertDialog.setTitle(getResources().getString(R.string.permission_denied_title));
        alertDialog.setMessage(getResources().getString(R.string.permission_content));
        // The positive button only closes the dialog. The negative "retry" button opens the app's
        // settings, where the camera permission can be granted by hand.
        alertDialog.setPositiveButton(getResources().getString(R.string.permission_iamsure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.permission_retry),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        openSettingsApp(getActivity());
                    }
                });

        alertDialog.show();
    }

    private void startWifiScan() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wifiManager.startScan();
        } else {
            wifiManager.startScan();
        }
    }

    private void scanSuccess() {
        // SSIDs are added as reported, with no removal of repeats, so several access points on one
        // network add the same name more than once.
        List<ScanResult> wifiScanList = wifiManager.getScanResults();
        ArrayList<String> networks = new ArrayList<>();
        for (ScanResult result : wifiScanList) {
            networks.add(result.SSID);
        }
        setWifiDeviceList(networks);
        // Only a fresh scan triggers the location lookup; the log line runs after the request is
        // queued.
        apiCallGetLocationDetails();
        Log.e("scanSuccess", "" + networks.size());
    }

    private void scanFailure() {
        List<ScanResult> wifiScanList = wifiManager.getScanResults();
        ArrayList<String> networks = new ArrayList<>();
        for (ScanResult result : wifiScanList) {
            networks.add(result.SSID);
        }
        setWifiDeviceList(networks);
        Log.e("scanFailure", "" + networks.size());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregisterReceiver in onPause, so scan broadcasts only reach
        // the fragment while it is in the foreground.
        if (wifiScanReceiver != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
            getContext().registerReceiver(wifiScanReceiver, intentFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the catch absorbs that.
            getContext().unregisterReceiver(wifiScanReceiver);
        } catch (Exception ex) {

        }
    }

    @Subscribe
    @Override
    public void onFailureResponse(ServerResponse serverResponse) {
        // Only replies with status false are handled. A "401" code also finishes the activity,
        // empties the basket and starts LoginActivity.
        if (!serverResponse.status) {
            notifyUser(serverResponse.getError());
            if (serverResponse.code.equalsIgnoreCase("401")) {
                getActivity().finish();
                clearBasketItem();
                Intent i = new Intent(getContext(), LoginActivity.class);
                // These flags start login in a new task and clear the old one, so Back cannot
                // return to screens that belonged to the ended session.
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    @Subscribe
    public void onMachineStatusListSuccess(MachinesStatusList machinesStatusList) {
        if (machinesStatusList.status) {
            // The list kept for onItemSelected and the adapter's list both come from
            // getAvailableMachines(), so spinner positions are expected to index mMachinesList.
            mMachinesList = machinesStatusList.getAvailableMachines();
            setMachineStatusAdapter(machinesStatusList.getAvailableMachines());
        } else {
            notifyUser(machinesStatusList.getError());
            if (machinesStatusList.code.equalsIgnoreCase("401")) {

                getActivity().finish();
                clearBasketItem();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }
    }

    @Subscribe
    public void onLocationDetailsSuccess(LocationDetailsResponse locationDetailsResponse) {
        if (locationDetailsResponse.status) {
            // An empty location list means no match for the nearby networks, so the machine panel
            // is hidden and the codes from any earlier reply are left unchanged.
            if (!locationDetailsResponse.Locations.isEmpty()) {
                rlMachineStatus.setVisibility(View.VISIBLE);
                String customerCodeColor = "#179D51";
                // Only the first location is used. Its customer code is upper-cased and coloured
                // for the greeting, while the stored code below keeps its original case.
                String customerName = Util.getColoredSpanned(locationDetailsResponse.Locations.get(0).CustomerCode.toUpperCase(), customerCodeColor);
                String loyaltyColor = "#000000";
                // Balances are shown with a "$" prefix after StringFormatter formats them as
                // prices, and each is wrapped in its own colour span.
                String coloredLoyaltyPrice = Util.getColoredSpanned("$" + StringFormatter.formatDoubleAsPrice(getLoyaltyBalance()), loyaltyColor);
                String walletColor = "#000000";
                String coloredWalletPrice = Util.getColoredSpanned("$" + StringFormatter.formatDoubleAsPrice(getUserWalletBalance()), walletColor);
                // The greeting is put together as HTML from string resources and spans, then
                // parsed with Html.fromHtml so the bold and colour tags take effect.
                tvAbout.setText(Html.fromHtml(getString(R.string.label_welcome_to) + "<b>" + customerName + "</b>" + getString(R.string.label_you_have) + "<b>" + coloredLoyaltyPrice + "</b>" + getString(R.string.label_loyalty_dollars) + "<b>" + coloredWalletPrice + "</b>" + getString(R.string.label_in_your_wallet)));

                mCustomerCode = locationDetailsResponse.Locations.get(0).CustomerCode;
                mLocationCode = locationDetailsResponse.Locations.get(0).LocationCode;
                // Chains into the machine-list request using the codes just stored; submit needs
                // these codes plus a spinner choice.
                apiCallGetMachineStatusList(locationDetailsResponse.Locations.get(0).CustomerCode, locationDetailsResponse.Locations.get(0).LocationCode);
            } else {
                rlMachineStatus.setVisibility(View.GONE);
            }

        } else {
            notifyUser(locationDetailsResponse.getError());
            if (locationDetailsResponse.code.equalsIgnoreCase("401")) {

                getActivity().finish();
                clearBasketItem();
                Intent i = new Intent(getContext(), LoginActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                        Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(i);
            }
        }

    }

    /**
     * Formats a numeric string to two decimals, e.g. "3.5" gives "3.50" and "7" gives "7.00". Text
     * that is not a number throws NumberFormatException.
     */
    public static String priceFormat(String value) {
        DecimalFormat valueDecimalFormat = new DecimalFormat("0.00");
        return valueDecimalFormat.format(Double.parseDouble(value));
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        // The spinner position indexes mMachinesList directly, so the list and the adapter must
        // hold the same machines in the same order.
        mMachineNumber = mMachinesList.get(i).MachineNumber;
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
