package com.bridera.laundry.service;

import android.util.Log;

public class FireIDService extends FirebaseMessageService {


    public String deviceToken;

    public String getDeviceToken() {
        return deviceToken;
    }


    /**
     * The new token is kept only on this service instance.
     */
    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        deviceToken = s;
        Log.d("token", " " + (deviceToken != null ? "received" : "null"));

    }
}
