/*
 * Request body listing network SSIDs; the constructor starts the list empty so callers can add to
 * it directly.
 */
package com.bridera.laundry.entity.request;

import java.util.ArrayList;

public class NetworkSSIDRequest {
    public ArrayList<String> NetworkSSIDList;

    public NetworkSSIDRequest() {
        NetworkSSIDList = new ArrayList<>();
    }
}
