/*
 * Writes a message to android.util.Log under the fixed tag "LaundryBoss", choosing the Log call by
 * severity level; the one-argument form uses DEBUG.
 */
package com.bridera.laundry.utilities;

import android.util.Log;

public class Logger {

    enum Level {TRACE, DEBUG, INFO, WARN, ERROR};

    private void logMessage(String message)
    {
        logMessage(Level.DEBUG, message);
    }

    /**
     * Each level maps to its matching Log call; a null level matches no branch, so the message is
     * dropped without error.
     */
    private void logMessage(Level level, String message)
    {
        if(Level.TRACE.equals(level)){
            Log.v("LaundryBoss", message);
        }
        else if(Level.DEBUG.equals(level)){
            Log.d("LaundryBoss", message);
        }
        else if(Level.INFO.equals(level)){
            Log.i("LaundryBoss", message);
        }
        else if(Level.WARN.equals(level)){
            Log.w("LaundryBoss", message);
        }
        else if(Level.ERROR.equals(level)){
            Log.e("LaundryBoss", message);
        }
    }
}
