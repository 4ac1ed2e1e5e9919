/*
 * Shows the About screen by inflating its fixed layout without attaching it to the container, and
 * adds nothing beyond what BaseFragment provides.
 */
package com.bridera.laundry.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.bridera.laundry.R;

public class AboutFragment extends BaseFragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_about, container, false);
    }

}
