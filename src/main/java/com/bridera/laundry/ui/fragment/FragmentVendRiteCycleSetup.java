/*
 * Shows a 60-second countdown with a progress bar and a tick-tock sound while it waits for a
 * broadcast with action "unique_name" that carries price, item and transactionUID extras. The
 * receiver is registered in onResume and removed in onPause or when the countdown ends. On a
 * broadcast, the result goes into the basket, the basket tab is shown, the host's scan controls
 * are restored, and this screen is popped. On timeout, the timeout panel and re-scan button
 * appear; re-scan restores the same host controls and pops. The caller supplies the machine, the
 * location, the host buttons and the scan panel through the setters; onCreateView, addToBasket and
 * the re-scan button read them.
 */
package com.bridera.laundry.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridera.laundry.R;
import com.bridera.laundry.entity.LocationInfo;
import com.bridera.laundry.entity.MachineInfo;
import com.bridera.laundry.ui.activity.LaundryBossPagerActivity;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class FragmentVendRiteCycleSetup extends BaseFragment {

    Button btnScan;
    Button btnSubmit;
    public LocationInfo locationInfo;
    public MachineInfo machineInfo;
    ProgressBar pbTimer;
    TextView tvTime;
    TextView tvAlertMessage;
    TextView tvInfo;
    Button btnReScan;
    RelativeLayout rlSessionTimeOutError;
    View vFragmentVendRiteCycleSetup;
    RelativeLayout rlMachineScan;
    /**
     * Created in onCreateView and released in onDestroyView; under 20 seconds left it starts
     * playing.
     */
    private MediaPlayer mMediaPlayer;
    private CountDownTimer mCountDownTimer;
    /**
     * Handles the vend result. The timer and sound stop first, then the item goes into the basket;
     * addToBasket also shows the basket and pops this screen. Missing extras arrive as null.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTimer();
            setBtnScanVisible(btnScan);
            setBtnSubmitVisible(btnSubmit);
            addToBasket(intent.getStringExtra("price"), intent.getStringExtra("item"),intent.getStringExtra("transactionUID"));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) without the scan page's views and
        // machine: go back to the scan page.
        if (machineInfo == null) {
            getParentFragmentManager().popBackStack();
            return null;
        }
        // Order matters: views are found first, and the player exists before the posted countdown
        // can tick.
        vFragmentVendRiteCycleSetup = inflater.inflate(R.layout.fragment_fragment_vend_rite_cycle_setup, container, false);
        initView(vFragmentVendRiteCycleSetup);
        machineSetUp();
        setAudioTimer();
        setOnClickListener();
        return vFragmentVendRiteCycleSetup;
    }

    private void initView(View view) {
        pbTimer = (ProgressBar) view.findViewById(R.id.pbTimer);
        tvTime = (TextView) view.findViewById(R.id.tvTime);
        tvInfo = (TextView) view.findViewById(R.id.tvInfo);
        btnReScan = (Button) view.findViewById(R.id.btnReScan);
        tvAlertMessage = (TextView) view.findViewById(R.id.tvAlertMessage);
        rlSessionTimeOutError = (RelativeLayout) view.findViewById(R.id.rlSessionTimeOutError);


    }

    private void setOnClickListener() {
        btnReScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setBtnScanVisible(btnScan);
                setBtnSubmitVisible(btnSubmit);
                // Puts the host's scan panel back to the visibility recorded by
                // setMachineInVisible.
                setMachineVisible(rlMachineScan);
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

    }

    private void machineSetUp() {
        // A delay of 0 still queues the runnable until after onCreateView returns.
        tvAlertMessage.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvAlertMessage.setVisibility(View.GONE);
                tvInfo.setVisibility(View.VISIBLE);
                pbTimer.setVisibility(View.VISIBLE);
                tvTime.setVisibility(View.VISIBLE);
                startCountDownTimer();
            }
        }, 0);
    }

    private void startCountDownTimer() {
        // The bar counts elapsed seconds: it starts full and each tick sets it to 60 minus the
        // seconds left.
        pbTimer.setMax(60);
        pbTimer.setProgress(60);
        // 60000 ms in total, ticking once every 1000 ms.
        mCountDownTimer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTimerTick(millisUntilFinished);

            }

            @Override
            public void onFinish() {
                if (mMessageReceiver != null) {
                    try {
                        // Unregistering twice throws, so any exception is ignored here and in
                        // onPause.
                        getContext().unregisterReceiver(mMessageReceiver);
                    } catch (Exception e) {

                    }
                }
                // Shows the timeout state: the re-scan button and the timeout panel.
                stopTimer();
            }
        };
        mCountDownTimer.start();
    }

    /**
     * Shows whole seconds left. For example, millisUntilFinished = 59000 shows "59" and sets
     * progress to 60 - 59 = 1.
     */
    private void onTimerTick(long millisUntilFinished) {
        String time = String.format(Locale.getDefault(), "%02d", TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished));
        pbTimer.setProgress(pbTimer.getMax() - ((int) (millisUntilFinished / 1000)));
        // The seconds text is parsed back to an int; the isPlaying check keeps the sound from
        // restarting on every tick once it has begun, and the bar turns red at the same moment.
        if (Integer.parseInt(time) < 20 && !mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            pbTimer.getProgressDrawable().setColorFilter(Color.RED, PorterDuff.Mode.SRC_IN);
        }
        tvTime.setText(time);
    }

    private void stopTimer() {
        // Runs on a vend result as well, so the timeout panel also appears there just before
        // addToBasket pops the screen.
        mMediaPlayer.stop();
        tvTime.setText("");
        tvInfo.setVisibility(View.GONE);
        btnReScan.setVisibility(View.VISIBLE);
        pbTimer.setVisibility(View.INVISIBLE);
        rlSessionTimeOutError.setVisibility(View.VISIBLE);
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
    }

    private void setAudioTimer() {
        // MediaPlayer.create returns an already-prepared player, so start() can be called without
        // prepare().
        mMediaPlayer = MediaPlayer.create(getContext(), R.raw.tick_tock);
    }

    /**
     * Each setter stores the host's button and sets its visibility, so later calls can restore it.
     */
    public void setBtnScanInVisible(Button btnScan) {
        this.btnScan = btnScan;
        this.btnScan.setVisibility(View.INVISIBLE);
    }

    public void setBtnScanVisible(Button btnScan) {
        this.btnScan = btnScan;
        this.btnScan.setVisibility(View.VISIBLE);
    }

    public void setBtnSubmitInVisible(Button btnSubmit) {
        this.btnSubmit = btnSubmit;
        this.btnSubmit.setVisibility(View.INVISIBLE);
    }

    public void setBtnSubmitVisible(Button btnSubmit) {
        this.btnSubmit = btnSubmit;
        this.btnSubmit.setVisibility(View.VISIBLE);
    }

    public void setMachineInVisible(RelativeLayout rLMachineScan) {
        this.rlMachineScan = rLMachineScan;
        // Records the panel's visibility before hiding it, so setMachineVisible can restore that
        // state.
        machineScanVisibility = rLMachineScan.getVisibility();
        this.rlMachineScan.setVisibility(View.INVISIBLE);
    }

    /**
     * Restores the visibility the panel had before this screen hid it.
     */
    public void setMachineVisible(RelativeLayout rLMachineScan) {
        this.rlMachineScan = rLMachineScan;
        this.rlMachineScan.setVisibility(machineScanVisibility);
    }

    /**
     * The default that setMachineVisible uses when setMachineInVisible was never called.
     */
    private int machineScanVisibility = View.VISIBLE;

    public void setMachineInfo(MachineInfo machineInfo) {
        this.machineInfo = machineInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    /**
     * Adds the entry without checking whether the basket already holds this machine id; any extra
     * missing from the broadcast is stored as null.
     */
    private void addToBasket(String price, String item, String transactionUID) {
        MachineInfo data = new MachineInfo();
        data.machineId = machineInfo.machineId;
        data.machineNumber = machineInfo.machineNumber;
        data.machineCode = machineInfo.machineCode;
        data.locationCode = machineInfo.locationCode;
        data.customerCode = machineInfo.customerCode;
        data.price = price;
        data.model = machineInfo.model;
        data.machineType = machineInfo.machineType;
        data.item=item;
        data.transactionUID=transactionUID;
        setBasketItem(data);
        setLocation(locationInfo.name);
        ((LaundryBossPagerActivity) getActivity()).selectPage(LaundryBossPagerActivity.BASKET_TAB);
        BasketFragment basketFragment = (BasketFragment) ((LaundryBossPagerActivity) getActivity()).mViewPager
                .getAdapter().instantiateItem(
                        ((LaundryBossPagerActivity) getActivity()).mViewPager, LaundryBossPagerActivity.BASKET_TAB);
        basketFragment.updateBasket(getBasketItem());
        ((LaundryBossPagerActivity) getActivity())
                .updateBackIcon(true, 0);
        setBtnScanVisible(btnScan);
        setBtnSubmitVisible(btnSubmit);
        setMachineVisible(rlMachineScan);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    public boolean checkMid(String mid) {
        // Matches machine ids ignoring case and returns false for an empty basket; a null mid
        // throws.
        for (int j = 0; j < getBasketItem().size(); j++) {
            if (mid.equalsIgnoreCase(getBasketItem().get(j).machineId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMessageReceiver != null) {
            try {
                // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app and the
                // system; the receiver is registered again on every resume.
                ContextCompat.registerReceiver(getContext(), mMessageReceiver, new IntentFilter("unique_name"),
                        ContextCompat.RECEIVER_NOT_EXPORTED);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Leaving the screen ends the countdown and frees the player.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mCountDownTimer != null)
            mCountDownTimer.cancel();
        // The player is released whether the screen ended by result, by timeout or by navigation.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Only the receiver is removed, so the countdown keeps running while the screen is
            // paused.
            getContext().unregisterReceiver(mMessageReceiver);
        } catch (Exception e) {
        }
    }
}
