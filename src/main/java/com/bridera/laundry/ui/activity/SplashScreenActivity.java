/*
 * Shows the splash layout, then either warns about the "Don't keep activities" developer setting
 * or, after a three-second wait on a background thread, routes onward. It goes to the pager screen
 * when BaseApplication holds a session token and to the login screen otherwise. onPause finishes
 * the activity, and the timer thread checks isFinishing before routing, so leaving during the wait
 * cancels the navigation.
 */
package com.bridera.laundry.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.bridera.laundry.BaseApplication;
import com.bridera.laundry.R;

public class SplashScreenActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_splash);

        // With the setting on, no timer is started, so nothing here routes to login or the pager.
        if(isAlwaysFinishActivitiesOptionEnabled())
            showDeveloperOptionsScreen();
        else {
            Thread timerThread = new Thread(){
                public void run(){
                    try {
                        // Blocks only this worker thread for 3000 ms, leaving the UI thread free
                        // to draw the splash layout.
                        sleep(3000);
                    } catch(InterruptedException e){
                        e.printStackTrace();
                    }finally{
                        // This block is in finally, so routing still happens if the sleep is
                        // interrupted, but not once the splash has finished because the user left
                        // it. Only a non-null, non-empty token counts as a session.
                        if (isFinishing()) {
                            return;
                        }
                        if( ((BaseApplication)getApplicationContext()).getUserSessionToken()!=null &&
                                !((BaseApplication)getApplicationContext()).getUserSessionToken().isEmpty() &&
                                ((BaseApplication)getApplicationContext()).getUserSessionToken().length()>0) {
                            Intent moveToLaundry = new Intent(SplashScreenActivity.this, LaundryBossPagerActivity.class);
                            // NEW_TASK with CLEAR_TASK empties the existing task so Back from the
                            // pager cannot return to earlier screens; the login route below sets
                            // no flags.
                            moveToLaundry.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(moveToLaundry);
                        } else {
                            Intent moveToLogin = new Intent(SplashScreenActivity.this, LoginActivity.class);
                            // Starting either screen pauses this activity, and onPause then
                            // finishes it, so the splash leaves the back stack.
                            startActivity(moveToLogin);
                        }
                    }
                }
            };
            timerThread.start();
        }
    }

    private boolean isAlwaysFinishActivitiesOptionEnabled() {
        int alwaysFinishActivitiesInt = 0;
        // JELLY_BEAN_MR1 is API 17; from there the key constant comes from Settings.Global, before
        // it from Settings.System, and a missing value reads as 0.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            alwaysFinishActivitiesInt = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.Global.ALWAYS_FINISH_ACTIVITIES, 0);
        } else {
            alwaysFinishActivitiesInt = Settings.System.getInt(getApplicationContext().getContentResolver(),
                    Settings.System.ALWAYS_FINISH_ACTIVITIES, 0);
        }
        boolean alwaysFinishActivitiesOptionEnabled = false;
        // Only the value 1 counts as enabled; 0 or any other number gives false.
        if (alwaysFinishActivitiesInt == 1) {
            alwaysFinishActivitiesOptionEnabled = true;
        }
        return alwaysFinishActivitiesOptionEnabled;
    }

    private void showDeveloperOptionsScreen() {
        // setCancelable(false) means neither Back nor an outside touch closes the dialog; No just
        // closes it with no further action, leaving this screen open with no timer running.
        new AlertDialog.Builder(this)
                .setTitle("Developer Options Detected!")
                .setCancelable(false)
                .setMessage("In order for \"The Laundry BOSS\" to work properly, please uncheck the \"Don't " +
                        "keep activities\" option.")
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent developerSettings=new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
                        // NO_HISTORY keeps the settings screen out of the back stack once the user
                        // leaves it; finish then closes the splash behind it.
                        developerSettings.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        startActivity(developerSettings);
                        finish();
                    }
                }).create().show();
    }

    /**
     * Any pause finishes the splash, whether the user switches away during the wait or a routed
     * screen starts on top.
     */
    @Override
    protected void onPause() {
        super.onPause();
        finish();
    }
}
