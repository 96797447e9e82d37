/*
 * Robolectric tests of the evening path: launching EntryActivity enqueues job 111, and running it
 * must leave exactly two daily RTC_WAKEUP alarms at 21:00 local time, one aimed at
 * MyBroadCastReceiver_Noite and one carrying a broadcast action. When the receiver is called
 * directly it enqueues 111, and once the alarms fire job 222 is pending instead. The feed posts
 * its notification at hour 21 and not at 22. The RunApp helpers fix the local hour, run pending
 * jobs and fire alarms.
 */
package com.peldario.imagensparamanicure4.noite;

import static com.peldario.imagensparamanicure4.noite.RunApp.*;
import static org.junit.Assert.*;
import static java.util.Calendar.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.job.JobScheduler;
import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.peldario.imagensparamanicure4.figurinhas.EntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NoiteTest {

    /** As in a new process: Robolectric keeps statics, here a former app's enqueuers. */
    @Before
    public void newProcess() throws Exception {
        // getDeclaredField reaches the private static map by name and throws NoSuchFieldException
        // if the androidx field is renamed; clearing it drops enqueuers bound to an earlier test's
        // application, so enqueue calls go to this test's JobScheduler, the one pending() queries.
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
    }

    private static boolean pending(int jobId) {
        // getPendingJob returns null when no job with that id waits, so this is false both before
        // enqueueing and after runJobs has cancelled the job.
        return context().getSystemService(JobScheduler.class).getPendingJob(jobId) != null;
    }

    /** Gives the first trigger's day. */
    private static int launchAt(int hour) throws Exception {
        setHour(hour);
        Robolectric.buildActivity(EntryActivity.class).setup();
        assertTrue(pending(111));
        runJobs();
        assertEquals(2, alarms().size());
        Calendar trigger = getInstance();
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
            trigger.setTimeInMillis(alarm.triggerAtTime);
            // Minutes since midnight must equal 1260 (21 * 60), which checks hour 21 and minute 0
            // together in the default zone that setHour installed.
            assertEquals(21 * 60, trigger.get(HOUR_OF_DAY) * 60 + trigger.get(MINUTE));
        }
        return trigger.get(DAY_OF_YEAR);
    }

    private static Intent target(int alarm) {
        return shadowOf(alarms().get(alarm).operation).getSavedIntent();
    }

    @Test
    public void launchSetsTwoDailyAlarmsAt21Once() throws Exception {
        // At hour 10, 21:00 is still ahead, so the first trigger must fall on today's date.
        int day = launchAt(10);
        assertEquals(getInstance().get(DAY_OF_YEAR), day);
        assertEquals(MyBroadCastReceiver_Noite.class.getName(), target(0).getComponent().getClassName());
        assertEquals("ALARME_FEED_NOITE_imagensparamanicure4", target(1).getAction());
        Robolectric.buildActivity(EntryActivity.class).setup();
        runJobs();
        assertEquals(2, alarms().size());
    }

    @Test
    public void at21TheFirstAlarmIsTomorrow() throws Exception {
        // With the local hour at 21, today's 21:00 is not later than now, so the first trigger
        // moves to the next day.
        int day = launchAt(21);
        Calendar tomorrow = getInstance();
        tomorrow.add(DAY_OF_MONTH, 1);
        assertEquals(tomorrow.get(DAY_OF_YEAR), day);
    }

    @Test
    public void receiverSchedulesUntilTheAlarmsExistThenFeeds() throws Exception {
        new MyBroadCastReceiver_Noite().onReceive(context(), new Intent());
        assertTrue(pending(111));
        runJobs();
        deliverAlarms();
        // Since runJobs cancelled 111, its absence shows that nothing enqueued it again once the
        // alarms existed.
        assertTrue(pending(222));
        assertFalse(pending(111));
    }

    @Test
    public void feedPostsOnlyInTheEvening() throws Exception {
        // At hour 22 the feed job must post nothing under id 200.
        setHour(22);
        Feed_Noite.launchFeed(context(), new Intent());
        runJobs();
        assertNull(notification());

        setHour(21);
        Feed_Noite.launchFeed(context(), new Intent());
        runJobs();
        Notification n = notification();
        assertEquals("myChannel", n.getChannelId());
        assertEquals("Boa Noite!!!", n.extras.get(Notification.EXTRA_TITLE));
        assertEquals("Surpreenda com estas figurinhas\uD83D\uDE0D", n.extras.get(Notification.EXTRA_TEXT));
        assertEquals("Surpreenda com estas figurinhas\uD83D\uDE0D ...", n.extras.get(Notification.EXTRA_BIG_TEXT));
        assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(EntryActivity.class.getName(), tapTarget(n));
    }
}
