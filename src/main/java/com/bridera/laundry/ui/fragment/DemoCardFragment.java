/*
 * Shows a demo machine screen with fixed location and model labels and a grid filled by
 * DemoCardAdapter, and closes itself five seconds after the pay or basket button is tapped.
 * setBtnScan must be called before the view is built: it stores and hides the scan button.
 * removeFragment then dismisses the loading dialog, removes the fragment through the activity's
 * fragment manager and shows that button again. The pending close lives on the shared handler,
 * which onStop empties and onStart fills again while the dialog is still showing.
 */
package com.bridera.laundry.ui.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.bridera.laundry.R;
import com.bridera.laundry.ui.adapter.DemoCardAdapter;
import com.bridera.laundry.ui.custom_view.ExpandableGridView;

public class DemoCardFragment extends BaseFragment {
    private ExpandableGridView gridDemoOptions;
    View v;
    Button btnScan;
    /**
     * Non-cancelable loading dialog built in initView; onStart checks whether it is showing to
     * tell that a close was pending.
     */
    ProgressDialog dialog;
    /**
     * Holds the pending close. It is dropped when the screen stops and set again when it starts,
     * so it never runs on a stopped or detached fragment.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Recreated by the system (rotation, process restore) without the scan page's button: go
        // back to the scan page.
        if (btnScan == null) {
            getParentFragmentManager().popBackStack();
            return null;
        }
        v = inflater.inflate(R.layout.demo_setup, container, false);
        initView(v);
        return v;
    }

    private void initView(View view) {
        gridDemoOptions = (ExpandableGridView) view.findViewById(R.id.grid_demo_options);
        Button btnPay = (Button) view.findViewById(R.id.btn_pay);
        Button btnAddBasket = (Button) view.findViewById(R.id.btn_add_basket);
        TextView txtLocationName = (TextView) view.findViewById(R.id.txt_location_name);
        TextView txtMachineModel = (TextView) view.findViewById(R.id.txt_machine_model);
        dialog = new ProgressDialog(getContext());
        dialog.setMessage(getContext().getString(R.string.txt_loading));
        dialog.setCancelable(false);
        txtLocationName.setText("Vend-Rite");
        txtMachineModel.setText("SOAP CENTER");

        btnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // simulated processing delay before closing the demo
                // 5000 ms, so the fragment closes 5 seconds after the tap.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFragment(DemoCardFragment.this);
                    }
                }, 5000);
            }
        });

        btnAddBasket.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // simulated processing delay before closing the demo
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        removeFragment(DemoCardFragment.this);
                    }
                }, 5000);
            }
        });

        loadDemoCard();
    }

    private void loadDemoCard() {
        DemoCardAdapter adapter = new DemoCardAdapter(getActivity());
        gridDemoOptions.setAdapter(adapter);
    }

    /**
     * Scan stays hidden while the demo shows; removeFragment makes it visible again.
     */
    public void setBtnScan(Button btnScan) {
        this.btnScan = btnScan;
        this.btnScan.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The dialog stays up across a stop while its close is removed in onStop, so a showing
        // dialog marks a close still to come. It is posted for a full 5000 ms, not the time left:
        // a tap 3 s before leaving closes 5 s after coming back.
        if (dialog != null && dialog.isShowing()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    removeFragment(DemoCardFragment.this);
                }
            }, 5000);
        }
    }

    @Override
    public void onStop() {
        // A null token clears every callback and message on this handler, covering closes posted
        // by both buttons and by onStart.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    /**
     * Acts on the fragment passed in, but the dialog and scan button it touches belong to this
     * fragment; the dialog is dismissed before the removal so it does not outlive the screen.
     */
    public void removeFragment(Fragment fragment) {
        dialog.dismiss();
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTx = fragmentManager.beginTransaction();
        fragmentTx.remove(fragment);
        fragmentTx.commit();
        btnScan.setVisibility(View.VISIBLE);
    }
}
