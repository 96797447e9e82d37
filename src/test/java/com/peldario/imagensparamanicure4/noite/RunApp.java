/*
 * Helpers that play the Android system in Robolectric tests. setHour shifts the default time zone
 * so the local hour is fixed. runJobs executes and clears whatever is pending in JobScheduler.
 * deliverAlarms fires every scheduled PendingIntent, and the remaining helpers read the scheduled
 * alarms and the posted notification. run chains these steps as one app launch followed by the
 * alarms going off, and prints the outcome.
 */
package com.peldario.imagensparamanicure4.noite;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.peldario.imagensparamanicure4.figurinhas.EntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/**
 * The app's start: mvn test -Dtest=RunApp -Dhour=H. It plays Android's part (clock, launcher,
 * JobScheduler, AlarmManager) under Robolectric; the plain test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        // Integer.getInteger reads -Dhour; without it the machine's own zone stays in place and
        // the unboxing is never reached.
        if (System.getProperty("hour") != null) setHour(Integer.getInteger("hour"));
        System.out.println("now " + new Date());
        Robolectric.buildActivity(EntryActivity.class).setup();
        runJobs();
        for (ScheduledAlarm alarm : alarms()) {
            System.out.println("alarm at " + new Date(alarm.triggerAtTime) + " every " + alarm.interval
                    + " ms: " + shadowOf(alarm.operation).getSavedIntent());
        }
        deliverAlarms();
        runJobs();
        Notification n = notification();
        System.out.println(n == null ? "no notification" : "notification " + n.extras.get(Notification.EXTRA_TITLE)
                + " / " + n.extras.get(Notification.EXTRA_TEXT) + ", tap opens " + tapTarget(n));
    }

    /** The local hour: Calendar.getInstance() reads the default time zone. */
    static void setHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset is a whole number of hours, kept between -11 and +12 by adding 35, taking %24
        // and subtracting 11, and minutes stay as in UTC. Example: wanted 21 with UTC at 10 gives
        // (21-10+35)%24-11 = 11, so UTC+11 and a local hour of 21.
        TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 35) % 24 - 11) * 3600000, "local"));
    }

    static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Runs each job enqueued with JobScheduler, as the system would, and takes it off the queue. */
    static void runJobs() throws Exception {
        JobScheduler scheduler = context().getSystemService(JobScheduler.class);
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // The job is cancelled before it runs, so a job that the work enqueues again is still
            // pending afterwards instead of being removed.
            scheduler.cancel(job.getId());
            Class<? extends Service> type = Class.forName(job.getService().getClassName()).asSubclass(Service.class);
            // getDeclaredMethod looks only at the class itself, so the service must declare
            // onHandleWork directly; setAccessible is needed because the method is protected.
            Method work = type.getDeclaredMethod("onHandleWork", Intent.class);
            work.setAccessible(true);
            // The method is invoked synchronously on a freshly created service with an empty
            // Intent, skipping JobIntentService's own work queue and any intent that was enqueued.
            work.invoke(Robolectric.buildService(type).create().get(), new Intent());
        }
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf(context().getSystemService(AlarmManager.class)).getScheduledAlarms();
    }

    /** Sends each alarm's PendingIntent, as AlarmManager does when it goes off. */
    static void deliverAlarms() throws Exception {
        for (ScheduledAlarm alarm : alarms()) alarm.operation.send();
        // Broadcasts from send() wait on the main looper; idling it runs the receivers before this
        // method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Notification notification() {
        return shadowOf(context().getSystemService(NotificationManager.class)).getNotification(200);
    }

    /** The activity that the notification's tap opens. */
    static String tapTarget(Notification n) {
        return shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName();
    }
}
