/*
 * Handles incoming Firebase Cloud Messaging messages. Each message is logged and checked for a
 * vending transaction, then shown as a notification that opens the splash screen. When the data
 * map carries a transactionUID, that value travels with the item and price in a broadcast intent
 * before the notification is posted. The notification's body text is the data map's "message"
 * value.
 */
package com.bridera.laundry.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.bridera.laundry.R;
import com.bridera.laundry.ui.activity.SplashScreenActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Random;

import org.json.JSONObject;

public class FirebaseMessageService extends FirebaseMessagingService {

    Random random = new Random();

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.e("onMessageReceived", remoteMessage.toString());
        Log.d("Msg", "Message received [" + remoteMessage + "]");

        // Null when the data map has no "message" key; the value is still passed on as the
        // notification's big text.
        String message = remoteMessage.getData().get("message");

        JSONObject jsonObject;
        try {
            // The nested "notification" object is read only for logging. Any exception from
            // parsing or from a missing key is swallowed, so the transaction check and the
            // notification below still run.
            jsonObject = new JSONObject(remoteMessage.getData().toString()).getJSONObject("notification");

            Log.e("contentdata", jsonObject.getString("contentdata"));
            Log.e("category", jsonObject.getString("category"));

        } catch (Exception ignore) {
        }

        // A vending result goes to the vending setup screen that waits for it.
        if (remoteMessage.getData().containsKey("transactionUID")) {
            updateMyActivity(this, remoteMessage.getData().get("transactionUID"),
                    remoteMessage.getData().get("item"), remoteMessage.getData().get("price"));
        }

        // Tapping the notification always starts the splash screen, whatever the message
        // contained.
        Intent i = new Intent(this, SplashScreenActivity.class);
        PendingIntent pIntent = PendingIntent.getActivity(getBaseContext(), 0, i, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(FirebaseMessageService.this)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentIntent(pIntent);

        builder.getNotification().flags |= Notification.FLAG_AUTO_CANCEL;

        NotificationManager notif = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 0 makes each new message replace the previous notification rather than add
        // another.
        notif.notify(0, builder.build());
    }


    /**
     * Delivered to receivers registered for the "unique_name" action; the transaction UID goes
     * under the "transactionUID" key.
     */
    void updateMyActivity(Context context, String transactionUid, String item, String price) {

        Intent intent = new Intent("unique_name");
        intent.putExtra("transactionUID", transactionUid);
        intent.putExtra("item", item);
        intent.putExtra("price", price);
        //send broadcast
        context.sendBroadcast(intent);

    }

}
