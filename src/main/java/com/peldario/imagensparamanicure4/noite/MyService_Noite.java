/*
 * Schedules two daily inexact alarms at about 21:00 local time: one aimed at
 * MyBroadCastReceiver_Noite, and one action broadcast whose PendingIntent also marks that
 * scheduling is done. The work runs only while that marker is absent, so repeated launches do not
 * stack alarms.
 */
package com.peldario.imagensparamanicure4.noite;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;

import java.util.Calendar;

public class MyService_Noite extends JobIntentService {

    public static void launchService(Context context, Intent intent){
        // Job id 111 is the fixed id for this class.
        JobIntentService.enqueueWork(context, MyService_Noite.class,111,intent);
        Log.i("Script","-> MyService_Noite.java");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Agenda os alarmes diários só se ainda não existirem
        Intent it = new Intent("ALARME_FEED_NOITE_imagensparamanicure4");
        boolean alarmMissing = PendingIntent.getBroadcast(this, 0, it, PendingIntent.FLAG_NO_CREATE) == null;
        if(alarmMissing){
            // Flags 0 creates this PendingIntent, so later FLAG_NO_CREATE lookups, here and in the
            // receiver, find it and skip rescheduling.
            PendingIntent pending = PendingIntent.getBroadcast(this,0,new Intent("ALARME_FEED_NOITE_imagensparamanicure4"),0);
            AlarmManager mgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            // An explicit intent, so the broadcast goes straight to the receiver class.
            PendingIntent pi = PendingIntent.getBroadcast(this, 0,
                    new Intent(this, MyBroadCastReceiver_Noite.class),
                    0);

            Calendar c = Calendar.getInstance();

            int hour = c.get(Calendar.HOUR_OF_DAY);
            // From 21h on the first trigger moves to tomorrow. Before 21h it is today at 21:00.
            if(hour>=21)c.add(Calendar.DAY_OF_MONTH,1);


            // MILLISECOND is not reset, so the trigger keeps the current milliseconds fraction
            // past 21:00:00.
            c.set(Calendar.HOUR_OF_DAY,21);
            c.set(Calendar.MINUTE,00);
            c.set(Calendar.SECOND,00);

            // One day in milliseconds: 1000*60*60*24 = 86,400,000, which fits in an int.
            int interval = 1000*60*60*24;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            }

            // Inexact repeating lets the system shift delivery so it can batch alarms, and
            // RTC_WAKEUP wakes the device. Feed_Noite only notifies if the receiver runs before
            // 22:00.
            mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),interval,pi);
            mgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,c.getTimeInMillis(),interval,pending);
        }


    }

}
