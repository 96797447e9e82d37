/*
 * Handles the alarm broadcast. If the marker PendingIntent for the feed alarm is absent, it queues
 * MyService_Noite to schedule the daily alarms; otherwise it queues Feed_Noite to post the evening
 * notification.
 */
package com.peldario.imagensparamanicure4.noite;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class MyBroadCastReceiver_Noite extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("Script","-> MyBroadCastReceiver_Noite.java");

        Intent it = new Intent("ALARME_FEED_NOITE_imagensparamanicure4");
        // FLAG_NO_CREATE returns null instead of creating, so this only checks for the marker.
        boolean alarmMissing = PendingIntent.getBroadcast(context, 0, it, PendingIntent.FLAG_NO_CREATE) == null;


        if(alarmMissing){
            MyService_Noite.launchService(context,new Intent());
        }else{
            Feed_Noite.launchFeed(context,new Intent());
        }
    }
}
