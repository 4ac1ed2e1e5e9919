/*
 * Reply carrying the Locations list; it has no initializer, so it stays null when the key is
 * missing.
 */
package com.bridera.laundry.entity.response;

import com.bridera.laundry.entity.Location;
import com.bridera.laundry.entity.ServerResponse;

import java.util.ArrayList;

public class LocationDetailsResponse extends ServerResponse {

    public ArrayList<Location> Locations;

}
