/*
 * Reports whether the device has an active network that is both available and connected, using the
 * system ConnectivityManager.
 */
package com.bridera.laundry.utilities;

import android.content.Context;
import android.net.ConnectivityManager;

public class NetworkConnection {

	public static boolean isNetworkAvailable(Context cxt) {

		ConnectivityManager conMgr = (ConnectivityManager) cxt
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// The null check comes first so the later calls never dereference null.
		if ((conMgr.getActiveNetworkInfo() != null)
				&& (conMgr.getActiveNetworkInfo().isAvailable())
				&& (conMgr.getActiveNetworkInfo().isConnected()))
			return true;
		else
			return false;
	}

}
