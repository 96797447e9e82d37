/*
 * Posts an evening notification that opens EntryActivity when tapped, but only if the queued work
 * runs between 19:00 and 21:59 local time. launchFeed queues the work on JobIntentService, then
 * onHandleWork reads the current hour and calls showNotification, which builds the notification
 * and posts it. The class keeps no state between runs.
 */
package com.peldario.imagensparamanicure4.noite;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.Log;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.peldario.imagensparamanicure4.R;
import com.peldario.imagensparamanicure4.figurinhas.EntryActivity;

import java.util.Calendar;

public class Feed_Noite extends JobIntentService {

    /**
     * Queues the given intent as background work; 222 is the fixed job id this class passes to
     * every enqueue, as JobIntentService expects one id per service class.
     */
    public static void launchFeed(Context context, Intent intent){
        JobIntentService.enqueueWork(context, Feed_Noite.class,222,intent);
        Log.i("Script","-> Feed_Noite.java");
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // Calendar.getInstance uses the device's default time zone, so the check follows local
        // wall-clock time: 21:45 gives hour 21 and notifies, while 22:00 gives 22 and does
        // nothing.
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minutos = c.get(Calendar.MINUTE);

        // Só notifica no início da noite
        if (hour>=19 && hour<=21){
            // Hours 19 to 21 pass, so the notification shows only between 19:00 and 21:59
            // local time.
            showNotification();
        }

    }

    private void showNotification() {

        // Turns the app icon drawable into a Bitmap for the large icon shown beside the text.
        Bitmap largeIcon = ((BitmapDrawable) ContextCompat.getDrawable(this,R.drawable.icon_app)).getBitmap();

        Intent it = new Intent(this,EntryActivity.class);
        // NEW_TASK is needed to start an activity from outside an activity, and CLEAR_TASK makes
        // it replace any existing task stack.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pi = PendingIntent.getActivity(this, 0,
                it, PendingIntent.FLAG_ONE_SHOT);


        NotificationCompat.Builder n;

        //VERSÃO COMPATÍVEL ANDROID API>= 26
        NotificationManager mNotificationManager =
                (NotificationManager) getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id must match the channel created below; on versions before 26 the id is
        // ignored.
        n = new NotificationCompat.Builder(getApplicationContext(),"myChannel");
        //CriaçÃO DE CANAL PARA APIS>=26
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Re-creating a channel with an existing id keeps the user's settings for it, so this
            // can run on every notification.
            mNotificationManager.createNotificationChannel(new NotificationChannel("myChannel",
                    "myChannelName", NotificationManager.IMPORTANCE_DEFAULT));
        }


        n.setTicker(getString(R.string.app_name));
        // With when set to 0 and showWhen set to false, no timestamp appears.
        n.setWhen(0L);
        n.setShowWhen(false);
        n.setContentTitle("Boa Noite!!!");
        n.setContentText("Surpreenda com estas figurinhas\uD83D\uDE0D");
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText("Surpreenda com estas figurinhas\uD83D\uDE0D ...");
        n.setStyle(style);
        n.setSmallIcon(getApplicationInfo().icon);
        n.setLargeIcon(largeIcon);
        // OnlyAlertOnce keeps a repost under the same id from alerting again, and AutoCancel
        // removes the notification when it is tapped.
        n.setOnlyAlertOnce(true);
        n.setAutoCancel(true);
        n.setContentIntent(pi);

        Notification notification = n.build();


        // Because the id is fixed at 200, each evening's notification replaces the previous one
        // instead of stacking.
        mNotificationManager.notify(200, notification);
    }

}
