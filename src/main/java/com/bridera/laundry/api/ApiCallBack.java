/*
 * Gives Retrofit callbacks one shared failure path, while subclasses still implement success.
 */
package com.bridera.laundry.api;

import com.bridera.laundry.bus.ApplicationBus;
import com.bridera.laundry.entity.ServerResponse;

import retrofit.Callback;
import retrofit.RetrofitError;

public abstract class ApiCallBack implements Callback {
    @Override
    public void failure(RetrofitError error) {
        // A failed call becomes an unsuccessful ServerResponse that carries the error's message
        // and is posted on the application bus.
        ServerResponse response = new ServerResponse();
        response.status = false;
        response.message = error.getMessage();
        ApplicationBus.getInstance().post(response);
    }
}
