package com.bridera.laundry.service;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

public class FireIDService extends FirebaseMessageService {


    public String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }


    /**
     * The token is read back from FirebaseInstanceId instead of using s, and is kept only on this
     * service instance.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        deviceToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("token", " " + (deviceToken != null ? "received" : "null"));

    }
}
